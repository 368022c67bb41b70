/*
 * Holds the settings shared by MeasureProfile and MeasureTask. The gateway URLs come from a
 * preference override when one is set, and otherwise from gatewayUrls.
 */
package app.netmonitor;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings of one measurement run: gateway addresses, timeouts, the report interval and the upload
 * token.
 */
public final class MeasureConfig
{
    /**
     * Default-preferences key of a gateway base URL that replaces gatewayUrls, so a run can point
     * the gateway at another machine.
     */
    public static final String GATEWAY_URL_KEY = "measure_gateway_url";

    public final Context context;

    public String[] gatewayUrls = new String[0];
    public long reportInterval;
    public int connTimeout;
    public int readTimeout;
    /**
     * Sent unchanged as the Authorization header when not null.
     */
    public String token;

    public MeasureConfig(Context context)
    {
        this.context = context;
    }

    /**
     * The gateway base URLs in the order they are tried.
     */
    public final String[] getGatewayUrls()
    {
        // The preference is read on every call, so a changed value applies to the next request. An
        // empty string counts as unset, and the fallback is the gatewayUrls array itself, not a
        // copy.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(GATEWAY_URL_KEY, null);
        return url == null || url.isEmpty() ? gatewayUrls : new String[] { url };
    }
}
