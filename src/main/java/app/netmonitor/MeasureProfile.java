/*
 * Keeps the gateway's measurement profile current and exposes it as parsed fields. While running
 * is true, each profileTimer expiry calls fetch. fetch requests the profile on a worker thread,
 * posts the answer back through handler, and re-arms the timer, so the fields only change on the
 * creating thread. A new version replaces profile, applyProfile rebuilds the lists and maps, and
 * the subclass's updateConfig reacts. The object must be built on a thread with a Looper, since
 * new Handler() binds to that thread.
 */
package app.netmonitor;

import android.content.Context;
import android.os.Handler;

import app.util.CountdownTimer;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.UrlList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The measurement profile from the gateway: report windows per operator (exact MCC+MNC or a
 * pattern), the report interval, keys left out of reports and the active-time limit.
 * profileTimer fetches it while running; a new version is applied and updateConfig() is called.
 */
public abstract class MeasureProfile
{
    /**
     * Per-operator window settings; a profile that omits max_age or max_distance keeps the largest
     * representable values.
     */
    public static final class NetworkProfile
    {
        public long windowMs;
        public long maxAge = Long.MAX_VALUE;
        public float maxDistance = Float.MAX_VALUE;
    }

    public final Context context;
    public final MeasureConfig config;
    public final Handler handler = new Handler();
    public final CountdownTimer profileTimer;

    /**
     * Empty until a profile is applied; it is sent as the version query parameter and compared
     * with the answer's version.
     */
    public String version = "";
    public String profile = JsonUtil.EMPTY_JSON;
    public boolean running;

    /** Negative: no limit. */
    public long activeTimeLimit = -1;
    /** Report interval; negative: the configured one. */
    public long interval = -1;
    public long installTime;
    public final ArrayList<String> excludedKeys = new ArrayList<String>();
    public final HashMap<String, NetworkProfile> exactProfiles = new HashMap<String, NetworkProfile>();
    public final LinkedHashMap<String, NetworkProfile> patternProfiles = new LinkedHashMap<String, NetworkProfile>();

    /**
     * Called after a new profile is applied.
     */
    public abstract void updateConfig();

    public MeasureProfile(Context context, MeasureConfig config)
    {
        this.context = context;
        this.config = config;
        try
        {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        }
        catch(Exception e) { /* stays 0 */ }

        profileTimer = new CountdownTimer()
        {
            @Override
            public final void onFinish()
            {
                // Checked at expiry, so a timer armed before running was cleared starts no further
                // fetch.
                if(running)
                    fetch();
            }
        };
    }

    public final boolean hasInterval()
    {
        // Zero counts as no interval, the same as the -1 default.
        return interval > 0;
    }

    /**
     * Asks the gateway for the profile on a worker thread; the answer is applied on this thread
     * and the timer re-armed with the report interval.
     */
    public final void fetch()
    {
        // The URLs and the known version are read before the thread starts, so the request uses
        // the values current at call time.
        final String[] urls = config.getGatewayUrls();
        final String known = version;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final JSONObject answer = request(config, urls, "profile?version=" + known, "GET", null);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The comparison uses the version at the moment the answer arrives. No
                        // answer, or an answer with the same version, changes nothing, but the
                        // timer is still re-armed.
                        if(answer != null && !answer.optString("version").equals(version))
                        {
                            version = answer.optString("version");
                            profile = answer.optString("profile", JsonUtil.EMPTY_JSON);
                            // applyProfile clears the old lists and maps before filling them, so
                            // nothing from the previous version survives.
                            applyProfile(profile);
                            updateConfig();
                        }
                        // Re-armed with config.reportInterval, not with the profile's interval
                        // field.
                        if(running)
                            profileTimer.startWithDuration(config.reportInterval);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends one request to the first gateway that answers 200 and returns its JSON answer, or null.
     */
    public static JSONObject request(MeasureConfig config, String[] urls, String path, String method, String data)
    {
        UrlList list = new UrlList();
        list.setUrls(urls, path);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        if(config.token != null)
            headers.put("Authorization", config.token);
        // nextConnection is called until it reports no more. A non-200 status or any exception
        // moves on to the next gateway, and null means none answered 200.
        while(list.nextConnection())
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) list.connection;
                String response = HttpUtil.request(connection, config.connTimeout, config.readTimeout, method, headers, data);
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return JsonUtil.parseObject(response);
            }
            catch(Exception e) { /* next gateway */ }
        }
        return null;
    }

    /**
     * Replaces the profile settings with those of json; what it lacks is left at the defaults.
     */
    public final void applyProfile(String json)
    {
        JSONObject data = JsonUtil.parseObject(json);
        // Every call starts from scratch: a missing interval or active_time_limit becomes -1.
        interval = data.optLong("interval", -1);
        activeTimeLimit = data.optLong("active_time_limit", -1);
        excludedKeys.clear();
        exactProfiles.clear();
        patternProfiles.clear();
        JSONArray keys = data.optJSONArray("excluded_keys");
        for(int i = 0; keys != null && i < keys.length(); i++)
            excludedKeys.add(keys.optString(i));
        JSONArray networks = data.optJSONArray("networks");
        for(int i = 0; networks != null && i < networks.length(); i++)
        {
            JSONObject network = networks.optJSONObject(i);
            // Entries that are not objects, or whose window is missing, zero or negative, are
            // dropped.
            if(network == null || network.optLong("window") <= 0)
                continue;
            NetworkProfile p = new NetworkProfile();
            p.windowMs = network.optLong("window");
            p.maxAge = network.optLong("max_age", p.maxAge);
            // Read as a double and narrowed to float; without max_distance the Float.MAX_VALUE
            // default is kept.
            p.maxDistance = (float) network.optDouble("max_distance", p.maxDistance);
            // plmn wins when both keys are present, and an entry with neither is parsed but not
            // stored. A repeated key replaces the earlier entry, and a repeated pattern keeps its
            // first position in the ordered map. Example: {"plmn":"25001","window":60000} stores
            // windowMs 60000 under "25001", with maxAge Long.MAX_VALUE.
            if(network.has("plmn"))
                exactProfiles.put(network.optString("plmn"), p);
            else if(network.has("pattern"))
                patternProfiles.put(network.optString("pattern"), p);
        }
    }
}
