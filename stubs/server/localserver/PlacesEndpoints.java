// Stand-in for the city picker's geocoder and the road weather server, over the place list places.csv beside this
// file (English name, Persian name, lat, lng, type). /places/geocode?address= or ?place= answers the first place
// whose name holds the text; ?latlng=lat,lng or ?lat=&lng= answers the places within 300 km, nearest first (the
// results[] form with formatted_address, types and geometry.location). /places/route?orig_latlng=&dest_latlng=
// answers route_data: the distance and driving time, then one point about every 100 km along the straight line
// between the ends, named after the nearest listed place, with the weather server's forecast for the hour the car
// passes there. Equal or unreadable ends answer error_code and error_message.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PlacesEndpoints {
    /** Average road speed, km/h, and the road's length over the straight line. */
    private static final double SPEED = 80;
    private static final double ROAD_FACTOR = 1.25;

    private PlacesEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext("/places/geocode", PlacesEndpoints::geocode);
        server.createContext("/places/route", PlacesEndpoints::route);
    }

    private static List<String[]> places() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/localserver/places.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                list.add(line.split(","));
            }
        }
        return list;
    }

    private static String result(String[] place) {
        return "{\"formatted_address\":\"" + place[1] + "، ایران\",\"types\":[\"" + place[4] + "\",\"political\"],"
                + "\"geometry\":{\"location\":{\"lat\":" + place[2] + ",\"lng\":" + place[3] + "}}}";
    }

    private static void geocode(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange.getRequestURI().getRawQuery());
        String text = params.containsKey("address") ? params.get("address") : params.get("place");
        String latLng = params.containsKey("latlng") ? params.get("latlng") : params.get("lat") + "," + params.get("lng");
        List<String> results = new ArrayList<>();
        if (text != null) {
            String wanted = text.trim().toLowerCase(Locale.ROOT);
            for (String[] place : places()) {
                if (!wanted.isEmpty() && (place[0].toLowerCase(Locale.ROOT).contains(wanted) || place[1].contains(wanted))) {
                    results.add(result(place));
                    break;
                }
            }
        } else {
            double[] here = parse(latLng);
            if (here == null) {
                LocalServer.reply(exchange, 200, "application/json",
                        "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"latlng is required\",\"results\":[]}");
                return;
            }
            List<String[]> near = new ArrayList<>();
            for (String[] place : places()) {
                if (distance(here, point(place)) <= 300) {
                    near.add(place);
                }
            }
            near.sort(Comparator.comparingDouble(place -> distance(here, point(place))));
            for (String[] place : near) {
                results.add(result(place));
            }
        }
        LocalServer.reply(exchange, 200, "application/json", "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK")
                + "\",\"results\":[" + String.join(",", results) + "]}");
    }

    private static void route(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange.getRequestURI().getRawQuery());
        double[] from = parse(params.get("orig_latlng"));
        double[] to = parse(params.get("dest_latlng"));
        if (from == null || to == null || distance(from, to) < 1) {
            LocalServer.reply(exchange, 200, "application/json", "{\"error_code\":1,\"error_message\":\""
                    + (from == null || to == null ? "مبدا و مقصد را انتخاب کنید" : "مبدا و مقصد یکی هستند") + "\"}");
            return;
        }
        List<String[]> list = places();
        double km = distance(from, to) * ROAD_FACTOR;
        int steps = Math.max(2, (int) Math.ceil(km / 100));
        StringBuilder data = new StringBuilder(String.format(Locale.US,
                "[{\"distance_text\":\"%d کیلومتر\",\"duration_text\":\"%s\"}", Math.round(km), hours(km / SPEED)));
        Instant start = Instant.now();
        for (int i = 1; i <= steps; i++) {
            double[] at = {from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps};
            String[] nearest = list.stream().min(Comparator.comparingDouble(place -> distance(at, point(place)))).get();
            double hoursIn = km * i / steps / SPEED;
            Instant when = start.plusSeconds(Math.round(hoursIn * 3600));
            ZoneId zone = WeatherEndpoints.zoneOf(at[0], at[1]);
            String forecast = WeatherEndpoints.point(at[0], at[1], when.truncatedTo(ChronoUnit.HOURS), zone, false);
            data.append(String.format(Locale.US, ",{\"id\":%d,\"fa_name\":\"%s\",\"wrt_initial_time_fa\":\"%s\","
                            + "\"end_lat\":\"%.4f\",\"end_lng\":\"%.4f\",\"point_human_time\":\"%s\",\"weather_data\":%s}",
                    i, distance(at, point(nearest)) < 30 ? nearest[1] : "نزدیک " + nearest[1], hours(hoursIn), at[0], at[1],
                    DateTimeFormatter.ofPattern("HH:mm").format(when.atZone(zone)), weather(forecast)));
        }
        LocalServer.reply(exchange, 200, "application/json", "{\"route_data\":" + data.append(']') + "}");
    }

    /** The forecast point in the route's weather_data form. */
    private static String weather(String forecast) {
        String icon = field(forecast, "icon").replace("\"", "");
        String summary = icon.startsWith("rain") ? "بارانی" : icon.startsWith("snow") ? "برفی"
                : icon.startsWith("partly") ? "نیمه ابری" : "صاف";
        return String.format(Locale.US, "{\"w_summary_fa\":\"%s\",\"w_icon\":\"%s\",\"w_temperature\":%d,"
                        + "\"w_humidity\":%d,\"w_windSpeed\":%d}", summary, icon,
                Math.round(Double.parseDouble(field(forecast, "temperature"))),
                Math.round(100 * Double.parseDouble(field(forecast, "humidity"))),
                Math.round(Double.parseDouble(field(forecast, "windSpeed"))));
    }

    private static String field(String json, String name) {
        int start = json.indexOf("\"" + name + "\":") + name.length() + 3;
        int end = json.indexOf(',', start);
        return json.substring(start, end < 0 ? json.indexOf('}', start) : end);
    }

    private static String hours(double hours) {
        long minutes = Math.round(hours * 60);
        return minutes / 60 + " ساعت و " + minutes % 60 + " دقیقه";
    }

    private static double[] parse(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] point(String[] place) {
        return new double[]{Double.parseDouble(place[2]), Double.parseDouble(place[3])};
    }

    /** Great-circle distance in km. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
