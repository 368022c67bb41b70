/*
 * Lets a CodecBase count TraceEvent occurrences, storing each one by its code and printing it by
 * enum name.
 */
package app.netmonitor;

import app.valbelor.TraceEvent;

/**
 * Converts TraceEvent names to codes and back.
 */
public final class TraceEventCodec extends CodecBase
{
    /**
     * A null or unknown name makes valueOf throw. The catch turns that into Integer.MAX_VALUE, and
     * toName falls back to "?".
     */
    @Override
    public final int fromName(String s) 
    {
        try
        {
            TraceEvent t = TraceEvent.valueOf(s);
            return t.code;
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
            // If fromCode returns null, toString throws inside the try and the result is "?".
            TraceEvent t = TraceEvent.fromCode(i);
            return t.toString();
        }
        catch(Exception e)
        {
        }
        return "?";
    }

}
