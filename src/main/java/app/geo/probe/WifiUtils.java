/*
 * Static Wi-Fi helpers: channel width and center frequency from scan results (with fallbacks
 * before Android M), the DHCP gateway as a dotted address, and removal of surrounding quotes.
 */
package app.geo.probe;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Locale;

public class WifiUtils {

    /**
     * Indexed by ScanResult.channelWidth. Before M the index is 0, so the width is 20 MHz. Index 3
     * (160 MHz) and index 4 (80+80 MHz) both map to 160; index 5 is 320 MHz.
     */
    public static final int[] CHANNEL_WIDTHS = new int[] { 20, 40, 80, 160, 160, 320 };
    public static int getChannelWidth(ScanResult scanResult) {
        // channelWidth exists only from M on; earlier devices use index 0.
        int index = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? scanResult.channelWidth : 0;
        return CHANNEL_WIDTHS[index];
    }

    public static int getCenterFrequency(ScanResult scanResult) {
        int frequency = scanResult.frequency;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A non-zero centerFreq1 is preferred, then centerFreq0. When both are zero, as on a
            // plain 20 MHz channel, the primary frequency is kept.
            if (scanResult.centerFreq1 != 0) {
                frequency = scanResult.centerFreq1;
            }
            else if (scanResult.centerFreq0 != 0) {
                frequency = scanResult.centerFreq0;
            }
        }
        return frequency;
    }

    public static String getGatewayAddress(Context context) {
        try {
            int addr = ((WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).getDhcpInfo().gateway;
            return String.format(Locale.US, "%d.%d.%d.%d", (addr & 0xff), (addr >> 8 & 0xff), (addr >> 16 & 0xff), (addr >> 24 & 0xff));
        } catch (Exception e) {
            return null;
        }
    }

    public static String stripQuotes(String input) {
        // Removes at most one leading and one trailing quote: "\"Home\"" becomes "Home", and
        // unquoted input is unchanged.
        return input.replaceAll("^\"|\"$", "");
    }
}
