/*
 * Converts between radio technology names and TelephonyManager network type constants in both
 * directions. Unknown names give Integer.MAX_VALUE, and unknown codes give "?".
 */
package app.netmonitor;

import android.os.Build;
import android.telephony.TelephonyManager;

public final class RadioTechCodec extends ValueBase
{
    @Override
    public final int fromName(String s) 
    {
        // Names are compared case-sensitively with equals, so "lte" returns Integer.MAX_VALUE.
        if (s != null)
        {
            if (s.equals("GPRS"))
            {
                return TelephonyManager.NETWORK_TYPE_GPRS;
            }
            if (s.equals("EDGE"))
            {
                return TelephonyManager.NETWORK_TYPE_EDGE;
            }
            if (s.equals("UMTS"))
            {
                return TelephonyManager.NETWORK_TYPE_UMTS;
            }
            if (s.equals("HSDPA"))
            {
                return TelephonyManager.NETWORK_TYPE_HSDPA;
            }
            if (s.equals("HSUPA"))
            {
                return TelephonyManager.NETWORK_TYPE_HSUPA;
            }
            if (s.equals("HSPA"))
            {
                return TelephonyManager.NETWORK_TYPE_HSPA;
            }
            // On API levels below HONEYCOMB_MR2, "HSPA+" and "LTE" are not recognized and return
            // Integer.MAX_VALUE. The check affects only fromName: toName still matches
            // NETWORK_TYPE_HSPAP and NETWORK_TYPE_LTE on any version, because they are
            // compile-time int constants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                if (s.equals("HSPA+"))
                {
                    return TelephonyManager.NETWORK_TYPE_HSPAP;
                }
                if (s.equals("LTE"))
                {
                    return TelephonyManager.NETWORK_TYPE_LTE;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public final String toName(int i) 
    {
        // Only these eight network types have names. Any other TelephonyManager type, such as a
        // CDMA type, falls through to "?".
        switch (i)
        {
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
        }
        return "?";
    }

}
