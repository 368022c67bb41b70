/*
 * Turns JSON responses into values the app displays: forecast temperatures and precipitation,
 * earthquakes, air-quality stations and readings, route steps, alerts and product data. Most
 * methods append to a public list field and return that same list, so one instance accumulates
 * results across calls. The forecast methods read each entry's "time" as seconds since the epoch
 * and format it as an hour or day in the zone from WeatherPrefs.getCurrentTimezone, then match it
 * against a wanted value. The daily-temperature and hourly-forecast methods also record through
 * WeatherPrefs.setUpdateNeeded whether defaults were used. JSON errors are caught and printed, and
 * the lists keep whatever was added before the error.
 */
package app.weather;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {
    /**
     * Filled only by getDailyTemperatures and never cleared, so a second call on the same instance
     * adds after the first call's values.
     */
    public ArrayList<String> dailyValues = new ArrayList<String>();
    /**
     * Shared by parseCurrentHourly, getDailyPrecipitation and getHourlyPrecipitation. Each clears
     * it before storing its values, so the list holds the most recent values any of them stored,
     * and is returned unchanged when a call stores none.
     */
    public ArrayList<String> hourlyValues = new ArrayList<String>();
    public ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();
    public ArrayList<String> keys = new ArrayList<String>();
    public ArrayList<AirStation> airStations = new ArrayList<AirStation>();
    public ArrayList<Earthquake> earthquakes = new ArrayList<Earthquake>();
    public ArrayList<AirReading> airReadings = new ArrayList<AirReading>();
    public ArrayList<RouteStep> routeSteps = new ArrayList<RouteStep>();

    /**
     * The calendar uses the default zone, but callers only take getTime() back out. The instant is
     * therefore unchanged, and the formatter's zone alone decides the hour or day shown.
     */
    public static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Appends every top-level key of the response object to keys. A null response or a parse error
     * returns the list unchanged.
     */
    public ArrayList<String> parseKeys(Context context, String response) {
        if (response != null) {

            try {
                JSONObject extractObj = new JSONObject(response);
                Iterator<String> iter = extractObj.keys();
                if (iter != null) {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        keys.add(key);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    /**
     * Looks among the first 24 hourly entries for the one whose hour, in the configured zone, is
     * the current hour. It returns [temperature, windSpeed, humidity] from that entry, or three
     * "0" strings when the entry lacks a field.
     */
    public ArrayList<String> parseCurrentHourly(Context context, String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("hourly");
            currentJson = new JSONObject(currentJson).getString("data");
            // The calendar's zone does not change getTime(); dateHH formats the instant in the
            // configured zone. For example, 10:30 UTC in a zone three hours ahead gives
            // currentHour 13.
            Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            DateFormat dateHH = new SimpleDateFormat("HH");
            WeatherPrefs prefs = new WeatherPrefs();
            dateHH.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            int currentHour = Integer.parseInt(dateHH.format(calNow.getTime()));
            JSONArray dataArray = new JSONArray(currentJson);
            // JSONArray.isNull is also true past the end of the array, so a short array reaches
            // the placeholder branch instead of throwing.
            for (int i = 0; i < 24; i++) {
                if (!dataArray.isNull(i)) {
                    currentJson = dataArray.getJSONObject(i).getString("time");
                } else {
                    currentJson = "1302413019000";
                }
                long tmpTime = Long.parseLong(currentJson);
                // "time" is in seconds and Date takes milliseconds. A time of 7200 becomes
                // 7,200,000 ms, which is 02:00 GMT and formats as "02" in a GMT zone.
                tmpTime = tmpTime * 1000;
                int entryHour = Integer.parseInt(dateHH.format(toCalendar(new Date(tmpTime)).getTime()));
                // A complete match stops the scan. An incomplete match stores zeros and keeps
                // scanning, so a later complete entry for the same hour can still replace them.
                if (entryHour == currentHour) {
                    if (!dataArray.isNull(i)) {
                        JSONObject currData = dataArray.getJSONObject(i);
                        if (currData.has("temperature") && currData.has("windSpeed") && currData.has("humidity")) {
                            hourlyValues.clear();
                            hourlyValues.add(currData.getString("temperature"));
                            hourlyValues.add(currData.getString("windSpeed"));
                            hourlyValues.add(currData.getString("humidity"));
                            break;
                        } else {
                            hourlyValues.clear();
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                        }
                    } else {
                        hourlyValues.clear();
                        hourlyValues.add("0");
                        hourlyValues.add("0");
                        hourlyValues.add("0");
                    }
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return hourlyValues;
    }

    /**
     * Reads a JSON array of earthquake objects into Earthquake entries appended to earthquakes. A
     * missing key stops parsing, and the quakes added before it stay in the list.
     */
    public ArrayList<Earthquake> parseEarthquakes(Context context, String response) {
        if (response != null) {
            try {
                JSONArray dataArray = new JSONArray(response);

                for (int i = 0; i < dataArray.length(); i++) {
                    if (!dataArray.isNull(i)) {
                        JSONObject quake = dataArray.getJSONObject(i);
                        Earthquake eq = new Earthquake();

                        eq.eqId = quake.getString("eq_id");
                        eq.stateName = quake.getString("stateName");
                        eq.locationName = quake.getString("locationName");
                        eq.magnitude = quake.getDouble("mag");
                        eq.depth = quake.getInt("dep");
                        eq.longitude = quake.getString("lon");
                        eq.latitude = quake.getString("lat");
                        // These results are not stored, but getString still throws when a key is
                        // absent, so each of these keys must be present for the quake to be added.
                        quake.getString("date");
                        eq.time = quake.getString("time");
                        eq.enDate = quake.getString("en_date");
                        quake.getString("en_datetime");
                        quake.getString("en_epoch");

                        earthquakes.add(eq);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return earthquakes;
    }

    /**
     * Returns the number of top-level keys in the response object, or 0 when it does not parse.
     */
    public int countKeys(Context context, String response) {
        int count = 0;
        try {
            JSONObject extractObj = new JSONObject(response);
            count = extractObj.length();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Reads the array under "route_data". Element 0 becomes a step titled with the route's
     * distance and duration text, and each later element becomes a step with its point's position,
     * time and weather.
     */
    public ArrayList<RouteStep> parseRoute(Context context, String response) {
        try {
            currentJson = new JSONObject(response).getString("route_data");
            JSONArray dataArray = new JSONArray(currentJson);
            for (int i = 0; i < dataArray.length(); i++) {
                if (!dataArray.isNull(i)) {
                    if (i == 0) {
                        JSONObject step = dataArray.getJSONObject(i);
                        RouteStep firstStep = new RouteStep();

                        firstStep.title = step.get("distance_text").toString();
                        firstStep.subtitle = step.get("duration_text").toString();

                        routeSteps.add(firstStep);

                    } else {
                        JSONObject point = dataArray.getJSONObject(i);

                        RouteStep stepData = new RouteStep();
                        // The id must parse as an int, but its value is not kept.
                        Integer.parseInt(point.get("id").toString());
                        stepData.title = point.get("fa_name").toString();
                        stepData.subtitle = point.get("wrt_initial_time_fa").toString();

                        stepData.endLat = point.get("end_lat").toString();
                        stepData.endLng = point.get("end_lng").toString();
                        stepData.pointTime = point.get("point_human_time").toString();

                        stepData.summary = point.getJSONObject("weather_data").get("w_summary_fa").toString();
                        stepData.icon = point.getJSONObject("weather_data").get("w_icon").toString();
                        stepData.temperature = point.getJSONObject("weather_data").get("w_temperature").toString();
                        stepData.humidity = point.getJSONObject("weather_data").get("w_humidity").toString();
                        stepData.windSpeed = point.getJSONObject("weather_data").get("w_windSpeed").toString();

                        routeSteps.add(stepData);
                    }

                } else {
                    // A null element ends parsing with null, although the steps already appended
                    // stay in routeSteps.
                    return null;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return routeSteps;
    }

    /**
     * Asks CityRepository for the timezone of latlng and returns the "timezone" value from its
     * JSON reply. If the request throws, null is returned. If the reply does not parse or lacks
     * that key, timezone still holds the raw reply, and that string is returned.
     */
    public String fetchTimezone(Context context, String latlng) {
        String timezone = null;
        try {
            CityRepository repository = new CityRepository();
            timezone = repository.requestTimezone(context, latlng);
            if (timezone != null) {
                timezone = new JSONObject(timezone).getString("timezone");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timezone;
    }

    /**
     * Each top-level value must be an array of station objects. The readings from all keys are
     * flattened, in key-iteration order, into airReadings.
     */
    public ArrayList<AirReading> parseAirReadings(Context context, String response) {
        if (response != null) {
            try {
                JSONObject extractObj = new JSONObject(response);
                Iterator<String> iter = extractObj.keys();
                if (iter != null) {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String stationKeys = extractObj.getString(key);
                        JSONArray dataArray = new JSONArray(stationKeys);
                        for (int j = 0; j < dataArray.length(); j++) {
                            if (!dataArray.isNull(j)) {
                                JSONObject stationObj = dataArray.getJSONObject(j);
                                AirReading reading = new AirReading();
                                // Not stored, but the key must exist or getString throws and ends
                                // parsing.
                                stationObj.getString("StationId");
                                reading.stationName = stationObj.getString("StationName_Fa");
                                reading.aqi = stationObj.getString("AQI");
                                reading.latitude = stationObj.getString("Latitude");
                                reading.longitude = stationObj.getString("Longitude");
                                airReadings.add(reading);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return airReadings;
    }

    /**
     * Scratch value reused by most methods for intermediate strings. It persists between calls, so
     * a method that fails early can return text left by an earlier step or call.
     */
    public String currentJson = null;

    /**
     * Returns response.currently[key] as text. On a JSON error it returns String.valueOf of
     * whatever currentJson last held: the "currently" text when key is missing, a leftover from an
     * earlier call, or "null" if nothing was ever set.
     */
    public String getCurrentlyField(Context context, String response, String key) {
        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("currently");
            currentJson = new JSONObject(currentJson).getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(currentJson);
    }

    /**
     * Builds the daily list starting at the entry whose day of month equals currDay.
     * prefs.setUpdateNeeded records 0 after a full pass and 1 when defaults are used.
     */
    public ArrayList<String> getDailyTemperatures(Context context, String response, int currDay) {
        WeatherPrefs prefs = new WeatherPrefs();
        // -1 marks "no matching day found"; it triggers the default list below.
        int end = -1;

        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("daily");
            currentJson = new JSONObject(currentJson).getString("data");
            DateFormat df = new SimpleDateFormat("dd");
            df.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            JSONArray dataArray = new JSONArray(currentJson);

            // Overwritten by the index of the matching day; its initial value is used only if no
            // day matches, in which case it is not read.
            int start = currDay;


            //collect the next 7 days: max, min and icon per day, or a placeholder pair when the day's data is missing.
            for (int i = 0; i < 7; i++) {
                if (!dataArray.isNull(i)) {
                    currentJson = dataArray.getJSONObject(i).getString("time");
                } else {
                    currentJson = "1302413019000";
                }
                long tmpTime = Long.parseLong(currentJson);
                tmpTime = tmpTime * 1000;
                int entryDay = Integer.parseInt(df.format(toCalendar(new Date(tmpTime)).getTime()));
                // For example, with currDay 15, index 0 dated the 14th and index 1 dated the 15th,
                // start is 1 and end is 8, so indices 1 to 7 are read.
                if (entryDay == currDay) {
                    start = i;
                    end = start + 7;
                    break;
                }
            }
            if (end != -1) {
                boolean placeholderAdded = false;
                try {
                    // A complete day adds three strings (max, min, icon) and an incomplete or
                    // missing one adds two ("32", "clear-day"). The result therefore holds 14 to
                    // 21 values and has no fixed stride once placeholders appear.
                    for (int j = start; j < end; j++) {
                        if (!dataArray.isNull(j)) {
                            JSONObject currData = dataArray.getJSONObject(j);
                            if (currData.has("temperatureMin") && currData.has("temperatureMax") && currData.has("icon")) {
                                if (currData.getString("temperatureMax") != null && !currData.getString("temperatureMax").equals("")) {
                                    double degF = Double.parseDouble(currData.getString("temperatureMax"));
                                    dailyValues.add(String.valueOf(degF));
                                } else {
                                    dailyValues.add("32");
                                }
                                if (currData.getString("temperatureMin") != null && !currData.getString("temperatureMin").equals("")) {
                                    double degF = Double.parseDouble(currData.getString("temperatureMin"));
                                    dailyValues.add(String.valueOf(degF));
                                } else {
                                    dailyValues.add("32");
                                }
                                if (currData.getString("icon") != null && !currData.getString("icon").equals("")) {
                                    dailyValues.add(currData.getString("icon"));
                                } else {
                                    dailyValues.add("clear");
                                }
                            } else {
                                dailyValues.add("32");
                                dailyValues.add("clear-day");
                                placeholderAdded = true;
                            }
                        } else {
                            dailyValues.add("32");
                            dailyValues.add("clear-day");
                            placeholderAdded = true;
                        }
                    }
                } catch (JSONException e) {
                    // a failure before any placeholder day was added falls back to the defaults below
                    if (!placeholderAdded) {
                        end = -1;
                    }
                    // The rethrow skips setUpdateNeeded(0) and reaches the outer catch. If no
                    // placeholder had been added, end is -1 and the 14 defaults are appended after
                    // any days already collected.
                    throw e;
                }
                // Reached only when all seven days were collected without an exception.
                prefs.setUpdateNeeded(context, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (end == -1) {
            prefs.setUpdateNeeded(context, 1);
            // Seven "32"/"clear-day" pairs, matching the two-value form used for a missing day.
            for (int k = 0; k < 14; k++) {
                if (k % 2 == 0) {
                    dailyValues.add("32");
                } else {
                    dailyValues.add("clear-day");
                }
            }

        }
        return dailyValues;
    }

    /**
     * Both arguments must be non-null. The value under cityId must be an array of station
     * objects.
     */
    public ArrayList<AirStation> parseAirStations(Context context, String response, String cityId) {
        // If either argument is null, the list is returned unchanged. Stations are appended in
        // array order, and a station missing any key ends parsing with the earlier ones kept.
        if (response != null && cityId != null) {
            try {
                JSONObject jobj = new JSONObject(response);
                String stationsJson = jobj.getString(cityId);
                JSONArray dataArray = new JSONArray(stationsJson);
                for (int i = 0; i < dataArray.length(); i++) {
                    if (!dataArray.isNull(i)) {
                        JSONObject stationObj = dataArray.getJSONObject(i);
                        AirStation station = new AirStation();

                        station.stationId = stationObj.getString("StationId");
                        station.stationName = stationObj.getString("StationName_Fa");
                        station.aqi = stationObj.getString("AQI");
                        station.dateShamsi = stationObj.getString("Date_Shamsi");
                        station.latitude = stationObj.getString("Latitude");
                        station.longitude = stationObj.getString("Longitude");
                        airStations.add(station);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return airStations;
    }

    /**
     * Finds today's entry, by day of month in the configured zone, among the first 8 daily
     * entries. From there it scans 8 entries for the one dated currDay and returns
     * [precipProbability, windSpeed, humidity, icon] from it, or zeros with "clear-day" when none
     * matches.
     */
    public ArrayList<String> getDailyPrecipitation(Context context, String response, int currDay) {
        WeatherPrefs prefs = new WeatherPrefs();
        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("daily");
            currentJson = new JSONObject(currentJson).getString("data");
            Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            DateFormat df = new SimpleDateFormat("dd");
            df.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            // Today's day of month in the configured zone, which anchors the search; currDay
            // chooses the day whose values are returned.
            int dayOfMonth = Integer.parseInt(df.format(calNow.getTime()));
            JSONArray dataArray = new JSONArray(currentJson);
            int start = 0;
            int j = 0;
            // The label lets a match leave both loops at once; the first match ends the method's
            // search.
            outer:
            for (int i = 0; i < 8; i++) {
                if (!dataArray.isNull(i)) {
                    currentJson = dataArray.getJSONObject(i).getString("time");
                } else {
                    currentJson = "1302413019000";
                }
                long tmpTime = Long.parseLong(currentJson);
                tmpTime = tmpTime * 1000;
                int entryDay = Integer.parseInt(df.format(toCalendar(new Date(tmpTime)).getTime()));
                if (entryDay == dayOfMonth) {
                    start = i;
                    for (j = start; j < start + 8; j++) {
                        if (!dataArray.isNull(j)) {
                            JSONObject currData = dataArray.getJSONObject(j);
                            if (currData.has("time")) {
                                timeText = currData.getString("time");
                                long tmpUnixTime = Long.parseLong(timeText);
                                tmpUnixTime = tmpUnixTime * 1000;
                                int tmpDate = Integer.parseInt(df.format(toCalendar(new Date(tmpUnixTime)).getTime()));
                                // For example, when currDay is tomorrow, j = start stores the
                                // defaults and j = start + 1 replaces them with tomorrow's values
                                // before breaking out.
                                if (tmpDate == currDay) {
                                    hourlyValues.clear();
                                    hourlyValues.add(currData.getString("precipProbability"));
                                    hourlyValues.add(currData.getString("windSpeed"));
                                    hourlyValues.add(currData.getString("humidity"));
                                    hourlyValues.add(currData.getString("icon"));
                                    break outer;
                                } else {
                                    // Each entry that does not match resets the list to the
                                    // defaults, so if no entry in the window matches, the last
                                    // reset is what remains.
                                    hourlyValues.clear();
                                    hourlyValues.add("0");
                                    hourlyValues.add("0");
                                    hourlyValues.add("0");
                                    hourlyValues.add("clear-day");
                                }
                            } else {
                                hourlyValues.clear();
                                hourlyValues.add("0");
                                hourlyValues.add("0");
                                hourlyValues.add("0");
                                hourlyValues.add("clear-day");
                            }
                        } else {
                            hourlyValues.clear();
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                            hourlyValues.add("clear-day");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hourlyValues;
    }

    /**
     * Scratch copy of the entry time being compared in the precipitation methods.
     */
    public String timeText;

    /**
     * Works like getDailyPrecipitation over hourly data. It anchors on the entry for the current
     * hour among the first 24, then scans up to 24 entries from there for the one whose hour is
     * hour.
     */
    public ArrayList<String> getHourlyPrecipitation(Context context, String response, int hour) {
        WeatherPrefs prefs = new WeatherPrefs();
        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("hourly");
            currentJson = new JSONObject(currentJson).getString("data");
            Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Changing the calendar's zone leaves getTime() unchanged; only df's zone affects
            // currentHour.
            calNow.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            DateFormat df = new SimpleDateFormat("HH");
            df.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            int currentHour = Integer.parseInt(df.format(calNow.getTime()));
            JSONArray dataArray = new JSONArray(currentJson);
            int start = 0;
            int j = 0;
            outer:
            for (int i = 0; i < 24; i++) {
                if (!dataArray.isNull(i)) {
                    currentJson = dataArray.getJSONObject(i).getString("time");
                } else {
                    currentJson = "1302413019000";
                }
                long tmpTime = Long.parseLong(currentJson);
                tmpTime = tmpTime * 1000;
                int entryHour = Integer.parseInt(df.format(toCalendar(new Date(tmpTime)).getTime()));
                if (entryHour == currentHour) {
                    start = i;
                    // With one entry per hour, the 24-entry window holds each hour 0 to 23 once.
                    // So hour = currentHour + 2 matches at start + 2 when hourly entries are
                    // consecutive.
                    for (j = start; j < start + 24; j++) {
                        if (!dataArray.isNull(j)) {
                            JSONObject currData = dataArray.getJSONObject(j);
                            if (currData.has("time")) {
                                timeText = currData.getString("time");
                                long tmpUnixTime = Long.parseLong(timeText);
                                tmpUnixTime = tmpUnixTime * 1000;
                                int tmpDate = Integer.parseInt(df.format(toCalendar(new Date(tmpUnixTime)).getTime()));
                                // hour is compared with the entry's hour in the configured
                                // zone, so it is matched as a value from 0 to 23.
                                if (tmpDate == hour) {
                                    hourlyValues.clear();
                                    hourlyValues.add(currData.getString("precipProbability"));
                                    hourlyValues.add(currData.getString("windSpeed"));
                                    hourlyValues.add(currData.getString("humidity"));
                                    hourlyValues.add(currData.getString("icon"));
                                    break outer;
                                } else {
                                    hourlyValues.clear();
                                    hourlyValues.add("0");
                                    hourlyValues.add("0");
                                    hourlyValues.add("0");
                                    hourlyValues.add("clear-day");
                                }
                            } else {
                                hourlyValues.clear();
                                hourlyValues.add("0");
                                hourlyValues.add("0");
                                hourlyValues.add("0");
                                hourlyValues.add("clear-day");
                            }
                        } else {
                            hourlyValues.clear();
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                            hourlyValues.add("0");
                            hourlyValues.add("clear-day");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hourlyValues;
    }

    /**
     * Anchors on the first of the first 12 hourly entries whose hour, in the configured zone,
     * equals currHour. It then appends 12 HourlyForecast objects from there, using placeholders
     * for missing data, and falls back to 12 placeholders when nothing matches.
     */
    public ArrayList<HourlyForecast> getHourlyForecasts(Context context, String response, int currHour) {
        WeatherPrefs prefs = new WeatherPrefs();
        int end = -1;
        try {
            JSONObject jobj = new JSONObject(response);
            currentJson = jobj.getString("hourly");
            currentJson = new JSONObject(currentJson).getString("data");
            DateFormat df = new SimpleDateFormat("HH");
            df.setTimeZone(TimeZone.getTimeZone(prefs.getCurrentTimezone(context)));
            JSONArray dataArray = new JSONArray(currentJson);
            int start = 0;
            // Only the first 12 entries are searched, so a currHour more than 11 hours ahead of
            // the data's first entry finds no anchor.
            for (int i = 0; i < 12; i++) {
                if (!dataArray.isNull(i)) {
                    currentJson = dataArray.getJSONObject(i).getString("time");
                } else {
                    currentJson = "1302413019000";
                }
                long tmpTime = Long.parseLong(currentJson);
                tmpTime = tmpTime * 1000;
                int entryHour = Integer.parseInt(df.format(toCalendar(new Date(tmpTime)).getTime()));
                if (entryHour == currHour) {
                    start = i;
                    end = start + 12;
                    break;
                }
            }
            if (end != -1) {
                boolean placeholderAdded = false;
                try {
                    for (int j = start; j < end; j++) {
                        HourlyForecast forecast = new HourlyForecast();
                        if (!dataArray.isNull(j)) {
                            JSONObject currData = dataArray.getJSONObject(j);
                            // getString("time") throws when "time" is absent, so an entry without
                            // it ends collection through the catch below instead of becoming a
                            // placeholder.
                            if (currData.has("temperature") && currData.has("icon") && !currData.getString("time").equals("")) {
                                if (currData.getString("temperature") != null && !currData.getString("temperature").equals("")) {
                                    forecast.temperature = currData.getString("temperature");
                                } else {
                                    forecast.temperature = "32";
                                }
                                if (currData.getString("icon") != null && !currData.getString("icon").equals("")) {
                                    forecast.icon = currData.getString("icon");
                                } else {
                                    forecast.icon = "clear-day";
                                }
                                if (currData.getString("time") != null && !currData.getString("time").equals("")) {
                                    forecast.time = currData.getString("time");
                                } else {
                                    forecast.time = "1302413019000";
                                }
                                hourlyForecasts.add(forecast);
                            } else {
                                // Missing temperature or icon gives a placeholder hour, and the
                                // flag keeps a later exception from also appending the full
                                // default list.
                                forecast.temperature = "32";
                                forecast.icon = "clear-day";
                                forecast.time = "1302413019000";
                                hourlyForecasts.add(forecast);
                                placeholderAdded = true;
                            }

                        } else {
                            forecast.temperature = "32";
                            forecast.icon = "clear-day";
                            forecast.time = "1302413019000";
                            hourlyForecasts.add(forecast);
                            placeholderAdded = true;
                        }
                    }
                } catch (JSONException e) {
                    // a failure before any placeholder hour was added falls back to the defaults below
                    if (!placeholderAdded) {
                        end = -1;
                    }
                    throw e;
                }
                prefs.setUpdateNeeded(context, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Either no hour matched, or an exception came before any placeholder, in which case the
        // defaults follow any forecasts already added.
        if (end == -1) {
            prefs.setUpdateNeeded(context, 1);
            for (int k = 0; k < 12; k++) {
                HourlyForecast forecast = new HourlyForecast();
                forecast.temperature = "32";
                forecast.icon = "clear-day";
                forecast.time = "1302413019000";
                hourlyForecasts.add(forecast);
            }

        }
        return hourlyForecasts;
    }

    /**
     * Maps field to a key of the response object; "content" reads "description". An unrecognised
     * field or a JSON error returns the leftover currentJson text.
     */
    public String getAlertField(Context context, String response, String field) {
        try {
            JSONObject jobj = new JSONObject(response);
            if (field.equals("id")) {
                currentJson = jobj.getString("id");
            }
            if (field.equals("type")) {
                currentJson = jobj.getString("type");
            }
            if (field.equals("title")) {
                currentJson = jobj.getString("title");
            }
            if (field.equals("content")) {
                currentJson = jobj.getString("description");
            }
            if (field.equals("maxver")) {
                currentJson = jobj.getString("maxver");
            }
            if (field.equals("minver")) {
                currentJson = jobj.getString("minver");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(currentJson);
    }

    /**
     * Returns a new list on each call. For "expired" it holds only that value; for any other field
     * it holds the field's object values in the order id, sku, title, desc, type, amount, price.
     * On a JSON error it keeps the values added so far.
     */
    public ArrayList<String> parseProductInfo(Context context, String response, String field) {
        ArrayList<String> items = new ArrayList<String>();
        try {
            JSONObject jobj = new JSONObject(response);
            // Read first for every field, so the key must exist even for "expired", whose value is
            // then read again.
            currentJson = jobj.getString(field);
            if (field.equals("expired")) {
                currentJson = jobj.getString("expired");
                items.add(currentJson);
            } else {
                JSONObject dataObj = new JSONObject(currentJson);
                currentJson = dataObj.getString("id");
                items.add(currentJson);
                currentJson = dataObj.getString("sku");
                items.add(currentJson);
                currentJson = dataObj.getString("title");
                items.add(currentJson);
                currentJson = dataObj.getString("desc");
                items.add(currentJson);
                currentJson = dataObj.getString("type");
                items.add(currentJson);
                currentJson = dataObj.getString("amount");
                items.add(currentJson);
                currentJson = dataObj.getString("price");
                items.add(currentJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
