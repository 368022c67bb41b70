// Stand-in for the servers the network probes talk to: a download/upload target that reports
// Cloudflare-style cache status, a plain echo, and a UPnP internet gateway (SSDP responder on
// 127.0.0.1 plus its device description). Answers are computed from each request.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProbeEndpoints {
    private static final Set<String> cached = new HashSet<>();

    static void register(HttpServer server) {
        // GET /probe/download?bytes=N: N bytes; the first request for a size is a cache MISS, later ones HIT.
        server.createContext("/probe/download", exchange -> {
            String size = LocalServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("bytes", "0");
            long bytes = Long.parseLong(size);
            boolean hit;
            synchronized (cached) {
                hit = !cached.add(size);
            }
            exchange.getResponseHeaders().set("CF-Cache-Status", hit ? "HIT" : "MISS");
            exchange.sendResponseHeaders(200, bytes == 0 ? -1 : bytes);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[4096];
                for (long left = bytes; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(left, chunk.length));
                }
            }
        });
        // POST /probe/upload: answers the number of bytes received.
        server.createContext("/probe/upload", exchange -> {
            long count = 0;
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                count += n;
            }
            LocalServer.reply(exchange, 200, "text/plain", Long.toString(count));
        });
        // /probe/echo?status=N: answers with status N and the request body.
        server.createContext("/probe/echo", exchange -> {
            Map<String, String> params = LocalServer.params(exchange.getRequestURI().getRawQuery());
            int status = Integer.parseInt(params.getOrDefault("status", "200"));
            String body = LocalServer.body(exchange);
            if (status == 204 || body.isEmpty()) {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            } else {
                LocalServer.reply(exchange, status, "text/plain", body);
            }
        });
        // GET /probe/upnp/<ServiceName>.xml: a gateway description offering that WAN service.
        server.createContext("/probe/upnp/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String service = path.substring(path.lastIndexOf('/') + 1).replace(".xml", "");
            String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType><serviceList>"
                    + "<service><serviceType>urn:schemas-upnp-org:service:Layer3Forwarding:1</serviceType>"
                    + "<controlURL>/ctl/L3F</controlURL></service>"
                    + "<service><serviceType>urn:schemas-upnp-org:service:" + service + ":1</serviceType>"
                    + "<controlURL>ctl/" + service + "</controlURL></service>"
                    + "</serviceList></device></root>";
            LocalServer.reply(exchange, 200, "text/xml", xml);
        });
    }

    /**
     * Starts an SSDP responder on 127.0.0.1 that answers each M-SEARCH for an internet gateway
     * with a reply whose LOCATION is the given description URL, sent after the given noise
     * datagrams (stray packets a real network carries). Returns its port.
     */
    public static int startSsdpResponder(String location, String... noise) throws IOException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII);
                    if (!text.startsWith("M-SEARCH")) {
                        continue;
                    }
                    String st = "";
                    for (String line : text.split("\r\n")) {
                        if (line.toUpperCase().startsWith("ST:")) {
                            st = line.substring(3).trim();
                        }
                    }
                    // Real devices wait a random delay of up to the request's MX seconds before
                    // replying, and they also answer upnp:rootdevice searches. This stub ignores
                    // MX and MAN and answers at once. It answers only searches for
                    // InternetGatewayDevice:1 or ssdp:all.
                    String reply = st.endsWith(":InternetGatewayDevice:1") || st.equals("ssdp:all")
                            ? "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nST: " + st + "\r\nLOCATION: " + location
                                    + "\r\nUSN: uuid:local-gateway::" + st + "\r\n\r\n"
                            : "";
                    if (!reply.isEmpty()) {
                        for (String packet : noise) {
                            byte[] bytes = packet.getBytes(StandardCharsets.US_ASCII);
                            socket.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                        }
                        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }
}
