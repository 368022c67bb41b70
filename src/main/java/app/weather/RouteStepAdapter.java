/*
 * Draws each RouteStep as one TextView row, with its text and a weather icon on the left.
 */
package app.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The points of a route: name and passing time, its weather icon, summary, temperature, humidity and wind. */
public class RouteStepAdapter extends ArrayAdapter<RouteStep> {

    public RouteStepAdapter(Context context, int layout, ArrayList<RouteStep> steps) {
        super(context, layout, steps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        RouteStep step = getItem(position);
        // The values are shown as stored, with fixed Fahrenheit and miles-per-hour labels; no unit
        // conversion happens here.
        row.setText(step.title + "   " + step.pointTime + "\n" + step.summary + "   " + step.temperature + " درجه فارنهایت   "
                + step.humidity + "%   " + step.windSpeed + " مایل در ساعت");
        // Icon names must become drawable names, which cannot contain hyphens. The partly-cloudy
        // cases are renamed before the general swap, and "clear-night" becomes "clear_night". A
        // null icon becomes "null".
        String icon = String.valueOf(step.icon).replace("partly-cloudy-day", "partlycloudy")
                .replace("partly-cloudy-night", "partlycloudynight").replace('-', '_');
        // getIdentifier returns 0 when no such drawable exists, and 0 leaves the row without an
        // icon.
        row.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getIdentifier(icon, "drawable",
                getContext().getPackageName()), 0, 0, 0);
        return row;
    }
}
