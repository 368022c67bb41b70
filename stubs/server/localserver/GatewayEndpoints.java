// Stand-in for the measurement gateway: /profile answers the measurement profile of
// gateway-profile.json with a version computed from its content; /upload takes a JSON array of
// reports (with or without a token in the Authorization header) and counts the well-formed ones.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class GatewayEndpoints {
    /** Reports taken by /upload, oldest first. */
    public static final List<JSONObject> received = new ArrayList<>();

    static void register(HttpServer server) {
        server.createContext("/profile", GatewayEndpoints::profile);
        server.createContext("/upload", GatewayEndpoints::upload);
    }

    private static void profile(HttpExchange exchange) throws IOException {
        try {
            String profile = new String(Files.readAllBytes(Paths.get("stubs/server/localserver/gateway-profile.json")),
                    StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(profile.getBytes(StandardCharsets.UTF_8));
            StringBuilder version = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                version.append(String.format("%02x", digest[i]));
            }
            JSONObject answer = new JSONObject();
            answer.put("version", version.toString());
            // A client that has this version gets no profile text again.
            if (!version.toString().equals(LocalServer.params(exchange.getRequestURI().getRawQuery()).get("version"))) {
                answer.put("profile", profile);
            }
            LocalServer.reply(exchange, 200, "application/json", answer.toString());
        } catch (Exception e) {
            LocalServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        try {
            JSONArray reports = new JSONArray(LocalServer.body(exchange));
            int accepted = 0;
            for (int i = 0; i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                if (report.optInt("VERSION") == 10 && report.optJSONArray("SMPL_MEAS") != null) {
                    synchronized (received) {
                        received.add(report);
                    }
                    accepted++;
                }
            }
            LocalServer.reply(exchange, 200, "application/json", new JSONObject().put("accepted", accepted).toString());
        } catch (Exception e) {
            LocalServer.reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }
}
