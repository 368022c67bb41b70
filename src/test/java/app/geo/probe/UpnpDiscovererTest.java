/*
 * Checks that UpnpDiscoverer sends its search to an SSDP responder, follows the device description
 * URL in the reply, and picks out the gateway's WAN connection service. The multicast address and
 * port are pointed at a responder on loopback. The discovery thread must end before findDevice
 * reads what it gathered. The short "OK" reply checks that a brief answer does not stop discovery.
 */
package app.geo.probe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.geofence.DeviceInfo;
import localserver.LocalServer;
import localserver.ProbeEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpnpDiscovererTest {

    @Test
    public void findsTheGatewayDeviceAndItsWanServiceEvenAfterAShortReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 127 | 1 << 24;
        Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        String base = LocalServer.start().baseUrl() + "/probe/upnp/";

        UpnpDiscoverer discoverer = new UpnpDiscoverer(context);
        // Both fields must be set before start(), since the thread reads them once it runs.
        discoverer.multicastAddress = "127.0.0.1";
        discoverer.port = ProbeEndpoints.startSsdpResponder(base + "WANPPPConnection.xml", "OK\r\n");
        discoverer.start();
        // Waits at most ten seconds, so a responder that never answers fails the assertions below
        // and does not hang the test.
        discoverer.join(10000);

        DeviceInfo gateway = discoverer.findDevice(context);
        // An empty error text shows that no step of the discovery failed.
        assertEquals("", discoverer.getErrors());
        assertEquals("urn:schemas-upnp-org:service:WANPPPConnection:1", gateway.getServiceType());
        assertEquals(base + "ctl/WANPPPConnection", gateway.getControlUrl());
    }
}
