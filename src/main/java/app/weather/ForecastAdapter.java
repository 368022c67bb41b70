/*
 * Reuses or inflates one TextView per alert subscription and shows each ForecastItem's title.
 */
package app.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The earthquake alert tab's rows: one text row per subscribed province. */
public class ForecastAdapter extends ArrayAdapter<ForecastItem> {
    private final int layout;

    public ForecastAdapter(Context context, int layout, ArrayList<ForecastItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, or the cast fails; a recycled view is kept as is
        // and only its text is replaced.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        row.setText(getItem(position).title);
        return row;
    }
}
