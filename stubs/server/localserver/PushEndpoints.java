// Stand-in for the app's push-token registration server: POST /push/register takes the device's form fields
// (regid, versioncode, osversion, googleplaystatus, androidid, and registeredmail/registeredphone when given)
// and keeps them per token; a token is required. GET /push/image?size=N answers an N x N PNG for pushes with
// an image.
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushEndpoints {
    /** The fields last registered for each token. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        server.createContext("/push/register", exchange -> {
            Map<String, String> fields = LocalServer.params(LocalServer.body(exchange));
            String token = fields.get("regid");
            if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
                LocalServer.reply(exchange, 400, "application/json", "{\"error\":\"POST with a regid is required\"}");
                return;
            }
            devices.put(token, fields);
            LocalServer.reply(exchange, 200, "application/json", "{\"registered\":" + devices.size() + "}");
        });
        server.createContext("/push/image", exchange -> {
            int size = Integer.parseInt(LocalServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("size", "64"));
            LocalServer.replyPng(exchange, size, size, 0x1e88e5);
        });
    }
}
