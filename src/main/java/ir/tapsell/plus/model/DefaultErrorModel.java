/*
 * Error body fields; only name has a getter, and message is read directly.
 */
package ir.tapsell.plus.model;

/**
 * Body of an error answer (HTTP 400 and above).
 */
public class DefaultErrorModel {
    public String name;
    public String message;

    public String getName() {
        return name;
    }
}
