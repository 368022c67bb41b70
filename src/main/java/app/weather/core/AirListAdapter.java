/*
 * Fills each station row itself instead of relying on ArrayAdapter's toString, writing one line
 * from the AirStation's public fields.
 */
package app.weather.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.weather.AirStation;

import java.util.ArrayList;

/** The air screen's station rows: name, air quality index and the date of the reading. */
public class AirListAdapter extends ArrayAdapter<AirStation> {
    private final int layout;

    public AirListAdapter(Context context, int layout, ArrayList<AirStation> stations) {
        super(context, layout, stations);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Otherwise the layout is inflated without being
        // attached, since the list adds the row itself, and the layout's root must be a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        AirStation station = getItem(position);
        row.setText(station.stationName + "   شاخص " + station.aqi + "   " + station.dateShamsi);
        return row;
    }
}
