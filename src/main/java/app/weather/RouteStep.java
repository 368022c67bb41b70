/*
 * A plain holder whose public string fields the parser fills and RouteStepAdapter reads; every
 * value stays text and is never converted.
 */
package app.weather;

/**
 * One entry of a route, as WeatherParser.parseRoute reads it. The first entry carries the totals: title is the
 * distance and subtitle the duration.
 */
public class RouteStep {
    public String title;
    public String subtitle;
    public String endLat;
    public String endLng;
    public String pointTime;
    public String summary;
    public String icon;
    public String temperature;
    public String humidity;
    public String windSpeed;
}
