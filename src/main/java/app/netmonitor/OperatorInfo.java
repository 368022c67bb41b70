/*
 * Carries the operator name as a single nullable public field.
 */
package app.netmonitor;

/**
 * The network operator's name; null when unknown.
 */
public class OperatorInfo
{
    public String name;
}
