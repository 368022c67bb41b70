/*
 * Stateless unit and title helpers that parse numeric Strings and round to the nearest whole
 * number.
 */
package app.weather;

import android.content.Context;

/** Converts the stored units (°F, mph) for display and shortens place names to their first part. */
public class Analytics {

    public long toCelsius(String fahrenheit, Context context) {
        // Example: "50" gives (50 − 32) × 5 / 9 = 10; a non-numeric string throws
        // NumberFormatException.
        return Math.round((Double.parseDouble(fahrenheit) - 32) * 5 / 9);
    }

    public long toFahrenheit(String fahrenheit, Context context) {
        return Math.round(Double.parseDouble(fahrenheit));
    }

    public long toKmh(String mph) {
        // Example: "10" mph gives 16.09344, rounded to 16 km/h.
        return Math.round(Double.parseDouble(mph) * 1.609344);
    }

    public long toMph(String mph) {
        return Math.round(Double.parseDouble(mph));
    }

    /** "Tehran, Tehran Province, Iran" gives "Tehran"; the Persian comma separates parts too. */
    public String formatTitle(String title) {
        // A title without a comma comes back whole, only trimmed.
        return title.split("[,\u060c]")[0].trim();
    }

    public String formatPlaceName(String name) {
        return formatTitle(name);
    }
}
