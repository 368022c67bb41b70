/*
 * An OperatorInfo with nothing added; ReportBuilder writes its name field as NET_OPERATOR.
 */
package app.netmonitor;

public final class OperatorSlot extends OperatorInfo
{
}
