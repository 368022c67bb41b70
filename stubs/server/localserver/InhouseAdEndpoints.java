// Stand-in for the in-house ad server (ads.video.Api, VideoViewReporter): ad fetch, click, view and video-view
// reports, and the images and pages its ads point at. Ads are made from the request: the id from the type and the
// page, the key from the id; reports are checked against that key and kept in `reports` in arrival order.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class InhouseAdEndpoints {
    /** "view banner b123 MainActivity", one entry per accepted report. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private InhouseAdEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext("/v1/ad.php", InhouseAdEndpoints::fetch);
        server.createContext("/v1/click.php", exchange -> report(exchange, "click"));
        server.createContext("/v1/view.php", exchange -> report(exchange, "view"));
        server.createContext("/v1/video_view.php", exchange -> report(exchange, "video_view"));
        server.createContext("/v1/image.php", InhouseAdEndpoints::image);
        server.createContext("/v1/media/", InhouseAdEndpoints::page);
        server.createContext("/v1/landing.php", exchange -> LocalServer.reply(exchange, 200, "text/html",
                "<html><body><h1>Ad " + LocalServer.params(exchange.getRequestURI().getRawQuery()).get("id") + "</h1></body></html>"));
    }

    static String id(String type, String page) {
        return type.charAt(0) + Integer.toString(Math.abs((type + "/" + page).hashCode()) % 100000);
    }

    static String key(String id) {
        return Integer.toHexString(("key:" + id).hashCode());
    }

    private static void fetch(HttpExchange exchange) throws IOException {
        Map<String, String> p = LocalServer.params(LocalServer.body(exchange));
        String type = p.getOrDefault("type", "");
        String page = p.getOrDefault("page", "");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/";
        String id = type.isEmpty() ? "" : id(type, page);
        String fields = "\"id\":\"" + id + "\",\"key\":\"" + key(id) + "\",\"link\":\"" + base + "landing.php?id=" + id + "\"";
        String ad;
        if (type.equals("banner")) {
            ad = "{" + fields + ",\"image\":\"" + base + "image.php?id=" + id + "\",\"two\":\"" + page + "\"}";
        } else if (type.equals("video")) {
            ad = "{" + fields + ",\"url\":\"" + base + "media/" + id + ".mp4\"}";
        } else if (type.equals("full")) {
            ad = "{" + fields + ",\"url\":\"" + base + "media/" + id + ".html\"}";
        } else {
            ad = "";
        }
        LocalServer.reply(exchange, 200, "application/json", "{\"ad\":[" + ad + "]}");
    }

    private static void report(HttpExchange exchange, String what) throws IOException {
        Map<String, String> p = LocalServer.params(LocalServer.body(exchange));
        String id = p.getOrDefault("id", "");
        if (!key(id).equals(p.get("key")) || !id.equals(id(p.getOrDefault("type", "?"), p.getOrDefault("page", "")))) {
            LocalServer.reply(exchange, 400, "text/plain", "unknown ad");
            return;
        }
        reports.add(what + " " + p.get("type") + " " + id + " " + p.get("page"));
        LocalServer.reply(exchange, 200, "text/plain", "ok");
    }

    // A 320x50 solid image, its colour taken from the ad id.
    private static void image(HttpExchange exchange) throws IOException {
        String id = String.valueOf(LocalServer.params(exchange.getRequestURI().getRawQuery()).get("id"));
        LocalServer.replyPng(exchange, 320, 50, Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
    }

    // The ad's page: plays the video under it and talks to the app through window.Android.
    private static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/v1/media/".length());
        if (!name.endsWith(".html")) {
            LocalServer.reply(exchange, 404, "text/plain", "no such media");
            return;
        }
        String id = name.substring(0, name.length() - 5);
        LocalServer.reply(exchange, 200, "text/html", "<html><body style='color:#fff'>"
                + "<h2 onclick='Android.click(\"" + id + "\",\"\")'>Ad " + id + "</h2><p id='t'></p>"
                + "<button onclick='Android.mute(true)'>Mute</button>"
                + "<button onclick='Android.onBackPressedResult(\"1\")'>Close</button><script>"
                + "function sound(on){}"
                + "function timer(p,d){document.getElementById('t').innerText=Math.round(p/1000)+'/'+Math.round(d/1000);}"
                + "function complete(){Android.videoViewPass(\"" + id + "\",\"1\");}"
                + "Android.setOrientation(1);</script></body></html>");
    }
}
