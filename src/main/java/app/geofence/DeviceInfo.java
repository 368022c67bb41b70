/*
 * Holds one UPnP gateway found over SSDP. The constructor takes the host that answered and reads
 * the description LOCATION from the raw SSDP reply. The caller then passes the description XML to
 * parseDescription, which fills serviceType and controlUrl. Construction must come first, because
 * a relative control URL is resolved against locationUrl when the XML has no URLBase. Until
 * parseDescription succeeds, the service type and control URL stay null.
 */
package app.geofence;

import java.net.URL;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UPnP gateway found by SSDP: the host that answered, the LOCATION of its description, and the
 * WAN connection service (type and control URL) read from that description.
 */
public class DeviceInfo {
    /**
     * Non-greedy and DOTALL, so each match is exactly one service block even when the XML spans
     * several lines.
     */
    private static final Pattern SERVICE = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL);

    private final String hostAddress;
    private String locationUrl;
    private String serviceType;
    private String controlUrl;

    /** Reads the LOCATION header of an SSDP reply. */
    public DeviceInfo(String hostAddress, String ssdpReply) {
        this.hostAddress = hostAddress;
        // Header names match without regard to case, and lines with no colon, or with a colon in
        // first place, are skipped. If LOCATION appears twice, the last one wins, and if it never
        // appears locationUrl stays null.
        for (String line : ssdpReply.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
                locationUrl = line.substring(colon + 1).trim();
            }
        }
    }

    /** Picks the WANIPConnection or WANPPPConnection service; its control URL is made absolute. */
    public void parseDescription(String xml) {
        Matcher service = SERVICE.matcher(xml);
        while (service.find()) {
            String type = tag(service.group(1), "serviceType");
            String control = tag(service.group(1), "controlURL");
            if (type != null && control != null && (type.contains(":WANIPConnection:") || type.contains(":WANPPPConnection:"))) {
                String base = tag(xml, "URLBase");
                try {
                    // When there is neither a URLBase nor a LOCATION, new URL(null) throws, and
                    // the method returns with both fields still null.
                    controlUrl = new URL(new URL(base != null ? base : locationUrl), control).toString();
                } catch (Exception e) {
                    return;
                }
                serviceType = type;
                return;
            }
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    /**
     * Only the host and the location are compared, so two SSDP replies from the same gateway are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && Objects.equals(hostAddress, ((DeviceInfo) o).hostAddress)
                && Objects.equals(locationUrl, ((DeviceInfo) o).locationUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostAddress, locationUrl);
    }
}
