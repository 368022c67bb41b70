/*
 * Sums time in a Stopwatch. start begins timing, and stop rebases the stopwatch on its elapsed
 * count cast to int. The total round-trips through JSON, and reads as 0 when the key is absent.
 */
package app.netmonitor;

import app.util.Stopwatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Milliseconds that a sample was current, summed over its visits; written as VIS.
 */
public class VisCounter
{
    public final Stopwatch stopwatch = new Stopwatch();

    public final void start()
    {
        stopwatch.start();
    }

    public final void stop()
    {
        stopwatch.resetTo((int) stopwatch.getElapsed());
    }

    public final void writeTo(JSONObject json, String key) throws JSONException
    {
        json.put(key, stopwatch.getElapsed());
    }

    public final void readJson(JSONObject json, String key)
    {
        stopwatch.resetTo(json.optInt(key));
    }
}
