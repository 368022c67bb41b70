/*
 * Plain data holder: Strings for text and coordinates, a double magnitude and an int depth in
 * kilometres.
 */
package app.weather;

/** One earthquake, as WeatherParser.parseEarthquakes reads it. */
public class Earthquake {
    public String eqId;
    public String stateName;
    public String locationName;
    public String latitude;
    public String longitude;
    public String time;
    public String enDate;
    public double magnitude;
    public int depth;
}
