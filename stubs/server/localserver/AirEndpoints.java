// Stand-in for the air-quality and earthquake servers. /air/stations answers, per province of air-stations.csv,
// its stations with the air quality index of the hour (the station's base index, higher in the morning and
// evening traffic) and the hour as a Persian-calendar date; ?at=<unix seconds> asks for another hour, and an hour
// with no readings (ahead of now, or more than a day back) answers {"error":...}. /eq/list answers the quakes of
// the last three days: one every six hours, its zone (eq-zones.csv), magnitude and depth drawn from the slot.
// Like the real server, both write every non-ASCII character as a \\uXXXX escape.
package localserver;

import app.weather.DateUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AirEndpoints {
    private static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");

    private AirEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext("/air/stations", AirEndpoints::stations);
        server.createContext("/eq/list", AirEndpoints::quakes);
    }

    private static void stations(HttpExchange exchange) throws IOException {
        String at = LocalServer.params(exchange.getRequestURI().getRawQuery()).get("at");
        long now = Instant.now().getEpochSecond();
        long time = at == null ? now : Long.parseLong(at);
        if (time > now || time < now - 86400) {
            LocalServer.reply(exchange, 200, "application/json", "{\"error\":\"no readings for that hour\"}");
            return;
        }
        ZonedDateTime hour = Instant.ofEpochSecond(time - time % 3600).atZone(TEHRAN);
        int h = hour.getHour();
        double traffic = 1 + 0.3 * Math.exp(-Math.pow(h - 8, 2) / 4) + 0.25 * Math.exp(-Math.pow(h - 19, 2) / 6);
        Map<String, List<String>> provinces = new LinkedHashMap<>();
        for (String[] s : rows("air-stations.csv")) {
            int aqi = (int) Math.round(Integer.parseInt(s[5]) * traffic + Integer.parseInt(s[1]) % 7);
            provinces.computeIfAbsent(s[0], k -> new ArrayList<>()).add("{\"StationId\":\"" + s[1]
                    + "\",\"StationName_Fa\":\"" + s[2] + "\",\"AQI\":\"" + aqi + "\",\"Date_Shamsi\":\""
                    + shamsi(hour) + String.format(Locale.US, " %02d:00", h) + "\",\"Latitude\":\"" + s[3]
                    + "\",\"Longitude\":\"" + s[4] + "\"}");
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<String>> p : provinces.entrySet()) {
            json.append(json.length() == 1 ? "" : ",").append('"').append(p.getKey()).append("\":[")
                    .append(String.join(",", p.getValue())).append(']');
        }
        LocalServer.reply(exchange, 200, "application/json", escaped(json.append('}').toString()));
    }

    private static void quakes(HttpExchange exchange) throws IOException {
        List<String[]> zones = rows("eq-zones.csv");
        long slot = Instant.now().getEpochSecond() / 21600;
        StringBuilder json = new StringBuilder("[");
        for (long s = slot; s > slot - 12; s--) {
            String[] z = zones.get((int) (s % zones.size()));
            long epoch = s * 21600 + s * 7919 % 21600;
            ZonedDateTime t = Instant.ofEpochSecond(epoch).atZone(TEHRAN);
            String time = String.format(Locale.US, "%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond());
            String enDate = t.toLocalDate().toString();
            json.append(s == slot ? "" : ",").append("{\"eq_id\":\"").append(s).append("\",\"stateName\":\"")
                    .append(z[0]).append("\",\"locationName\":\"").append(z[1]).append("\",\"mag\":")
                    .append(2.5 + s % 31 / 10.0).append(",\"dep\":").append(5 + s % 17).append(",\"lat\":\"")
                    .append(z[2]).append("\",\"lon\":\"").append(z[3]).append("\",\"date\":\"").append(shamsi(t))
                    .append("\",\"time\":\"").append(time).append("\",\"en_date\":\"").append(enDate)
                    .append("\",\"en_datetime\":\"").append(enDate).append(' ').append(time)
                    .append("\",\"en_epoch\":\"").append(epoch).append("\"}");
        }
        LocalServer.reply(exchange, 200, "application/json", escaped(json.append(']').toString()));
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/localserver", file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    /** The Persian (solar hijri) date of the day, as yyyy/mm/dd. */
    static String shamsi(ZonedDateTime day) {
        int[] jalali = DateUtils.toJalali(day.getYear() + "/" + day.getMonthValue() + "/" + day.getDayOfMonth());
        return String.format(Locale.US, "%d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    private static String escaped(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
