/*
 * Finds UPnP Internet gateway devices on the local network. run sends one SSDP M-SEARCH to the
 * multicast group and collects, for about a second, "HTTP/1.1 200" replies that name the gateway
 * search target. It then fetches each responder's description over HTTP and keeps those whose
 * parsed description has both a service type and a control URL. findDevice then picks the kept
 * device whose host address equals the Wi-Fi DHCP gateway. Failures are appended to errors instead
 * of being thrown.
 */
package app.geo.probe;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.geofence.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;

public class UpnpDiscoverer extends Thread {
    public Context context;
    /**
     * Filled by fetchDevice while run executes; read through getDevices and findDevice.
     */
    public HashSet<DeviceInfo> devices;
    /**
     * Each failure appends "-" plus its message, so two failures read like "-a-b". It starts as an
     * empty string.
     */
    public String errors;
    public int port;
    public String multicastAddress;
    public String searchRequest;
    public static String SEARCH_TARGET = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    public static int SSDP_PORT = 1900;

    public UpnpDiscoverer(Context context) {
        super();
        this.context = context;
        devices = new HashSet<>();
        errors = "";
        port = SSDP_PORT;
        multicastAddress = "239.255.255.250";
        // MX: 1 asks devices to answer within one second, which matches the one-second receive
        // window in run.
        searchRequest = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\n"
                + "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n";
    }

    public final void fetchDevice(String address, DeviceInfo info) {
        HttpURLConnection connection = null;
        InputStream stream;
        URL url;
        String line;
        StringBuilder descriptionBuilder = new StringBuilder();
        try {
            url = new URL(address);
            connection = (HttpURLConnection)url.openConnection();
            stream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null)
                descriptionBuilder.append(line);
            // Lines are joined without separators before parsing, so the description arrives as
            // one string.
            info.parseDescription(descriptionBuilder.toString());
            if (info.getServiceType() != null && info.getControlUrl() != null)
                devices.add(info);
        } catch (Exception e) {
            // Any failure, including a malformed URL, only records the message and leaves the
            // device out.
            errors += "-" + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public HashSet<DeviceInfo> getDevices() {
        return devices;
    }

    @Override
    public void run()
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        if (wifi == null) {
            errors += "-Disabled WifiManager";
            return;
        }
        // Lets the Wi-Fi stack deliver multicast replies to this app; it is released in finally.
        WifiManager.MulticastLock lock = wifi.createMulticastLock("The Lock");
        lock.acquire();
        DatagramSocket socket = null;
        try {
            InetAddress group = InetAddress.getByName(multicastAddress);
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            // Uses the character count as the byte length, which matches because the request text
            // is ASCII.
            DatagramPacket packet = new DatagramPacket(searchRequest.getBytes(), searchRequest.length(), group, port);
            socket.send(packet);
            socket.setSoTimeout(1000);
            HashSet<DeviceInfo> deviceSearchResults = new HashSet<>();
            // Each receive waits at most one second and the loop stops after one second in total,
            // so replies are gathered for roughly one to two seconds.
            long scanFinish = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < scanFinish) {
                DatagramPacket response = new DatagramPacket(new byte[1024], 1024);
                try {
                    socket.receive(response);
                } catch (SocketTimeoutException ignore) { }
                // After a timeout the packet still reports its full 1024-byte zero buffer, which
                // fails the status check below and is skipped.
                String data = new String(response.getData(), 0, response.getLength());
                if (data.length() < 12)
                    continue;
                // The status check ignores case, so "http/1.1 200 OK" also passes.
                String responseLine = data.substring(0, 12).toUpperCase();
                if (!responseLine.equals("HTTP/1.1 200"))
                    continue;
                if (!data.contains(SEARCH_TARGET))
                    continue;
                DeviceInfo info = new DeviceInfo(response.getAddress().getHostAddress(), data);
                deviceSearchResults.add(info);
            }
            for (DeviceInfo info : deviceSearchResults) {
                fetchDevice(info.getLocationUrl(), info);
            }
        } catch (Throwable ex) {
            errors += "-" + ex.getMessage();
        } finally {
            if (lock != null) {
                lock.release();
            }
            if (socket != null) {
                socket.close();
            }
        }
    }

    public String getErrors() {
        return errors;
    }

    public DeviceInfo findDevice(Context context) {
        DeviceInfo ret = null;
        if (devices == null || devices.isEmpty()) {
            return ret;
        }
        // No device is returned when the gateway address cannot be read.
        String gatewayAddress = WifiUtils.getGatewayAddress(context);
        if (gatewayAddress == null) {
            return null;
        }
        for (DeviceInfo info : devices) {
            // Needs an exact string match of the dotted address.
            if (info.getHostAddress().contentEquals(gatewayAddress)) {
                ret = info;
                break;
            }
        }
        return ret;
    }
}
