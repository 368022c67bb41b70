/*
 * Lets a CodecBase count ClientControl.ConnectionIssue occurrences: enum names become the ints
 * used as keys, and the ints turn back into names for output.
 */
package app.netmonitor;

import obletia.session.ClientControl;

/**
 * Converts ClientControl.ConnectionIssue names to ints and back for the FB value.
 */
public final class ConnectionIssueCodec extends CodecBase
{
    /**
     * A null or unknown name, or any exception from the enum, yields Integer.MAX_VALUE. toName
     * falls back to "?" in the same way.
     */
    @Override
    public final int fromName(String s) 
    {
        try
        {
            ClientControl.ConnectionIssue t = ClientControl.ConnectionIssue.valueOf(s);
            return t.toInt();
        }
        catch(Exception e)
        {
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public final String toName(int i) 
    {
        try
        {
            // If fromInt returns null, the toString call throws inside the try, so the result is
            // also "?".
            ClientControl.ConnectionIssue t = ClientControl.ConnectionIssue.fromInt(i);
            return t.toString();
        }
        catch(Exception e)
        {
        }
        return "?";
    }
}
