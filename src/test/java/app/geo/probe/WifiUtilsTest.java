/*
 * Checks that WifiUtils turns Android's Wi-Fi values into readable ones. The gateway address, held
 * as an int in DhcpInfo, becomes dotted text with its lowest byte first. A ScanResult
 * channel-width constant becomes its width in MHz.
 */
package app.geo.probe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

    @Test
    public void gatewayAddressIsReadFromTheDhcpInfoInByteOrder() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = new DhcpInfo();
        // The bytes are 192, 168, 1, 254 from lowest to highest, and the text is read in that same
        // order.
        info.gateway = 192 | 168 << 8 | 1 << 16 | 254 << 24;
        Shadows.shadowOf(wifi).setDhcpInfo(info);

        assertEquals("192.168.1.254", WifiUtils.getGatewayAddress(context));
    }

    @Test
    public void channelWidthIndexFiveIs320MHz() {
        ScanResult result = new ScanResult();
        // CHANNEL_WIDTH_320MHZ is index five among the ScanResult width constants, and it must map
        // to 320.
        result.channelWidth = ScanResult.CHANNEL_WIDTH_320MHZ;

        assertEquals(320, WifiUtils.getChannelWidth(result));
    }
}
