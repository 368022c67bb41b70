/*
 * Plain data holder; all fields are Strings, and the date is kept as text in dateShamsi.
 */
package app.weather;

/** An air-quality station of a province, as WeatherParser.parseAirStations reads it. */
public class AirStation {
    public String stationId;
    public String stationName;
    public String aqi;
    public String dateShamsi;
    public String latitude;
    public String longitude;
}
