/*
 * Plain data holder; every field, coordinates and index included, is a String.
 */
package app.weather;

/** One station's reading, as WeatherParser.parseAirReadings reads it. */
public class AirReading {
    public String stationName;
    public String aqi;
    public String latitude;
    public String longitude;
}
