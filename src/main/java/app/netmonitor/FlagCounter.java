/*
 * Holds a three-state flag and writes or reads it under a given key of a report JSON object.
 */
package app.netmonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flag; null means unknown and is written as JSON null.
 */
public class FlagCounter
{
    public Boolean value;

    public final void writeTo(JSONObject json, String key) throws JSONException
    {
        json.put(key, value == null ? JSONObject.NULL : value);
    }

    public final void readJson(JSONObject json, String key)
    {
        // isNull is true for a missing key as well as for JSON null, so both read back as unknown.
        value = json.isNull(key) ? null : json.optBoolean(key);
    }
}
