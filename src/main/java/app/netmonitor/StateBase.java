/*
 * Tracks time per named state using elapsedRealtime. setValue opens a state, and switching states
 * or calling clear() adds the time since it opened to totals. writeTo adds the open state's time
 * so far without closing it, so repeated writes never double count. readJson merges saved totals
 * by adding to them, not replacing them.
 */
package app.netmonitor;

import app.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Time spent in each named state, written as {name: ms}. clear() ends only the current state;
 * the totals stay until the sample is dropped.
 */
public abstract class StateBase
{
    public final LinkedHashMap<String, Long> totals = new LinkedHashMap<String, Long>();
    public String current;
    public long since;

    /**
     * null or "" ends the current state.
     */
    public void setValue(String name)
    {
        // Setting the current name again does nothing, so since is not reset. Example: A at 1000
        // and then B at 4000 adds 3000 to A and opens B at 4000.
        if (name != null && name.equals(current))
            return;
        clear();
        if (name == null || name.isEmpty())
            return;
        current = name;
        since = TimeUtil.elapsedRealtime();
    }

    public void clear()
    {
        if (current != null)
            add(current, TimeUtil.elapsedRealtime() - since);
        current = null;
    }

    public final void add(String name, long amount)
    {
        Long total = totals.get(name);
        totals.put(name, (total == null ? 0 : total) + amount);
    }

    /**
     * Names that readJson takes back.
     */
    public boolean isKnown(String name)
    {
        return true;
    }

    /**
     * The running state is written with its time so far.
     */
    public final void writeTo(JSONObject json, String key) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Long> entry : totals.entrySet())
            out.put(entry.getKey(), (long) entry.getValue());
        if (current != null)
            out.put(current, out.optLong(current) + TimeUtil.elapsedRealtime() - since);
        json.put(key, out);
    }

    public final void readJson(JSONObject json, String key)
    {
        JSONObject in = json.optJSONObject(key);
        if (in == null)
            return;
        for (Iterator<String> names = in.keys(); names.hasNext(); )
        {
            String name = names.next();
            // isKnown lets a subclass drop names while reading; a non-numeric value adds 0.
            if (isKnown(name))
                add(name, in.optLong(name));
        }
    }
}
