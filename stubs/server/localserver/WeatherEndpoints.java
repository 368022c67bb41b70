// Stand-in for the weather server: /weather/forecast?lat=&lng= answers a DarkSky-style forecast (timezone,
// currently, hourly.data, daily.data; °F, mph, humidity and precipProbability 0..1) computed from the place's
// coordinates and the hour; /weather/config answers the remote config from weather-config.json beside this file,
// with {base} replaced by the address the request came to.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

final class WeatherEndpoints {
    private WeatherEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext("/weather/forecast", WeatherEndpoints::forecast);
        server.createContext("/weather/config", WeatherEndpoints::config);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/localserver/weather-config.json")),
                StandardCharsets.UTF_8);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        LocalServer.reply(exchange, 200, "application/json", json.replace("{base}", base));
    }

    private static void forecast(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange.getRequestURI().getRawQuery());
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
        } catch (RuntimeException e) {
            LocalServer.reply(exchange, 400, "application/json", "{\"error\":\"lat and lng are required\"}");
            return;
        }
        ZoneId zone = zoneOf(lat, lng);
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        StringBuilder hourly = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            hourly.append(i == 0 ? "" : ",").append(point(lat, lng, hour.plusSeconds(3600L * i), zone, false));
        }
        ZonedDateTime midnight = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.DAYS);
        StringBuilder daily = new StringBuilder();
        for (int d = 0; d < 8; d++) {
            daily.append(d == 0 ? "" : ",").append(point(lat, lng, midnight.plusDays(d).toInstant(), zone, true));
        }
        String json = "{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"timezone\":\"" + zone.getId() + "\","
                + "\"currently\":" + point(lat, lng, hour, zone, false) + ","
                + "\"hourly\":{\"data\":[" + hourly + "]},\"daily\":{\"data\":[" + daily + "]}}";
        LocalServer.reply(exchange, 200, "application/json", json);
    }

    /** Iran's zone inside its borders' box, else the whole-hour zone of the longitude. */
    static ZoneId zoneOf(double lat, double lng) {
        if (lat >= 25 && lat <= 40 && lng >= 44 && lng <= 64) {
            return ZoneId.of("Asia/Tehran");
        }
        // Etc/GMT zone names have inverted signs: a longitude of 75 gives offset 5, which becomes
        // Etc/GMT-5, meaning UTC+5. DarkSky instead returns the place's IANA zone, which follows
        // its daylight saving rules; these fixed-offset zones never observe daylight saving.
        long offset = Math.round(lng / 15);
        return ZoneId.of(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
    }

    /** One hour (or, for a day, its noon with the day's extremes): warmest at 15:00, coolest at 03:00. */
    static String point(double lat, double lng, Instant time, ZoneId zone, boolean day) {
        int localHour = day ? 12 : time.atZone(zone).getHour();
        double base = 100 - 1.1 * Math.abs(lat);
        double temperature = base + 12 * Math.sin(2 * Math.PI * (localHour - 9) / 24);
        double humidity = Math.min(1, 0.4 + 0.25 * Math.cos(2 * Math.PI * (localHour - 4) / 24) + Math.abs(lng) % 10 / 100);
        double wind = 4 + Math.abs(lat * lng) % 7 + 3 * Math.sin(2 * Math.PI * localHour / 24);
        double precip = Math.max(0, Math.sin((time.getEpochSecond() / 3600.0 + lat * lng) / 9)) * 0.8;
        boolean daylight = localHour >= 6 && localHour < 18;
        String icon = precip > 0.5 ? (temperature < 34 ? "snow" : "rain")
                : humidity > 0.55 ? (daylight ? "partly-cloudy-day" : "partly-cloudy-night")
                : daylight ? "clear-day" : "clear-night";
        String values = String.format(Locale.US, "\"time\":%d,\"icon\":\"%s\",\"precipProbability\":%.2f,"
                + "\"windSpeed\":%.2f,\"humidity\":%.2f", time.getEpochSecond(), icon, precip, wind, humidity);
        if (day) {
            return String.format(Locale.US, "{%s,\"temperatureMax\":%.2f,\"temperatureMin\":%.2f}", values,
                    base + 12, base - 12);
        }
        return String.format(Locale.US, "{%s,\"temperature\":%.2f}", values, temperature);
    }
}
