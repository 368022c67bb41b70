/*
 * Plain holder filled by CityRepository.loadForecastItems and shown by ForecastAdapter.
 */
package app.weather;

/** An earthquake alert subscription: its topic ("eq_state_N") and the province's name, or the topic. */
public class ForecastItem {
    public String topic;
    public String title;
}
