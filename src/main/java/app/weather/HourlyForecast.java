/*
 * Plain data holder; all three values are kept as Strings for callers to parse.
 */
package app.weather;

/** One hour of a stored forecast: temperature in °F, a DarkSky icon name, time in Unix seconds. */
public class HourlyForecast {
    public String temperature;
    public String icon;
    public String time;
}
