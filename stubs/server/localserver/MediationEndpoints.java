// Stand-in for the ad mediation server and the ad SDK's report endpoints, under /mediation/: the network
// list of an app ({appId}/ids), the waterfall of a zone (waterfall/{appId}/{zoneId}), view reports (view/{requestId}),
// the SDK error log, the crash store and the EU-location query. Answers are computed from the request
// and mediation.json (the networks and zone orders configured per app, "*" for any other app; the
// client addresses' countries). Reports are kept in memory for whoever started the server to read.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MediationEndpoints {
    /** Bodies received, by kind: "view/{requestId}", "sdk-error-log", "crash". */
    public static final List<String[]> received = Collections.synchronizedList(new ArrayList<>());
    /** Country of each client address; a test may add its own. */
    public static final Map<String, String> clients = new HashMap<>();

    /** Where the app's mediation calls land: RetrofitClient.serverOverride = baseUrl() + PREFIX. */
    public static final String PREFIX = "/mediation/";
    private static JsonObject data;

    private MediationEndpoints() {
    }

    static void register(HttpServer server) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/server/localserver/mediation.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("clients").entrySet()) {
            clients.put(e.getKey(), e.getValue().getAsString());
        }
        server.createContext(PREFIX, MediationEndpoints::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        String[] parts = path.split("/");
        if (path.equals("v2/location/european")) {
            location(ex);
        } else if (path.equals("v2/sdk-error-log")) {
            keep(ex, "sdk-error-log", "{}");
        } else if (path.equals("api/4/store/")) {
            keep(ex, "crash", null);
        } else if (parts.length == 2 && parts[1].equals("ids")) {
            ids(ex, parts[0]);
        } else if (parts.length == 3 && parts[0].equals("waterfall")) {
            waterfall(ex, parts[1], parts[2]);
        } else if (parts.length == 2 && parts[0].equals("view")) {
            keep(ex, "view/" + parts[1], "");
        } else {
            error(ex, 404, "NOT_FOUND", "no such endpoint: " + ex.getRequestURI().getPath());
        }
    }

    private static JsonObject app(String appId) {
        JsonObject apps = data.getAsJsonObject("apps");
        return apps.has(appId) ? apps.getAsJsonObject(appId) : apps.getAsJsonObject("*");
    }

    /** The networks configured for the app, with their app ids; a user id derived from app and device. */
    private static void ids(HttpExchange ex, String appId) throws IOException {
        JsonObject body = JsonParser.parseString(LocalServer.body(ex)).getAsJsonObject();
        JsonObject app = app(appId);
        JsonArray adNets = new JsonArray();
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("networks").entrySet()) {
            JsonObject params = new JsonObject();
            params.addProperty("id", e.getValue().getAsString());
            params.addProperty("signature", Integer.toHexString((appId + e.getKey()).hashCode()));
            JsonObject net = new JsonObject();
            net.addProperty("adNetwork", e.getKey());
            net.add("params", params);
            adNets.add(net);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("debugMode", app.get("debugMode").getAsBoolean());
        String device = body.has("androidId") ? body.get("androidId").getAsString() : String.valueOf(body.get("packageName"));
        answer.addProperty("userId", UUID.nameUUIDFromBytes((appId + "/" + device).getBytes(StandardCharsets.UTF_8)).toString());
        answer.add("adNets", adNets);
        LocalServer.reply(ex, 200, "application/json", answer.toString());
    }

    /** The zone's order and gap (or the app's defaults), keeping only networks configured for the app. */
    private static void waterfall(HttpExchange ex, String appId, String zoneId) throws IOException {
        LocalServer.body(ex);
        JsonObject app = app(appId);
        JsonObject zones = app.getAsJsonObject("zones");
        JsonArray order = zones.has(zoneId) ? zones.getAsJsonArray(zoneId) : app.getAsJsonArray("defaultZone");
        JsonObject networks = app.getAsJsonObject("networks");
        JsonObject zoneGaps = app.getAsJsonObject("zoneGapTime");
        long gapTime = (zoneGaps.has(zoneId) ? zoneGaps : app).get(zoneGaps.has(zoneId) ? zoneId : "gapTime").getAsLong();
        JsonArray steps = new JsonArray();
        for (JsonElement name : order) {
            if (!networks.has(name.getAsString())) {
                continue;
            }
            JsonObject step = new JsonObject();
            step.addProperty("name", name.getAsString());
            step.addProperty("zoneId", name.getAsString().equals("TAPSELL") ? zoneId
                    : name.getAsString().toLowerCase() + "-" + zoneId);
            step.addProperty("gapTime", gapTime);
            steps.add(step);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("requestId", UUID.randomUUID().toString());
        answer.addProperty("primaryGapTime", app.get("primaryGapTime").getAsLong());
        answer.addProperty("timeout", app.get("timeout").getAsLong());
        answer.add("waterfall", steps);
        LocalServer.reply(ex, 200, "application/json", answer.toString());
    }

    /** EU or not, from the country of the client's address. */
    private static void location(HttpExchange ex) throws IOException {
        String country = clients.get(ex.getRemoteAddress().getAddress().getHostAddress());
        boolean eu = false;
        for (JsonElement c : data.getAsJsonArray("euCountries")) {
            eu |= c.getAsString().equals(country);
        }
        LocalServer.reply(ex, 200, "application/json", "{\"result\":" + eu + "}");
    }

    /** Keeps a posted report; the crash store answers with the event's id. */
    private static void keep(HttpExchange ex, String kind, String answer) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            error(ex, 405, "METHOD_NOT_ALLOWED", "POST only");
            return;
        }
        String body = LocalServer.body(ex);
        received.add(new String[]{kind, body});
        if (answer == null) {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            answer = "{\"id\":" + new Gson().toJson(event.get("event_id")) + "}";
        }
        LocalServer.reply(ex, 200, "application/json", answer);
    }

    private static void error(HttpExchange ex, int status, String name, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", name);
        answer.addProperty("message", message);
        LocalServer.reply(ex, status, "application/json", answer.toString());
    }
}
