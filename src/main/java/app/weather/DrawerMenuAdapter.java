/*
 * Draws drawer rows by reusing or inflating the given layout. Fixed labels are shown as they are,
 * while city keys are turned into a shortened title through CityRepository and Analytics on each
 * bind.
 */
package app.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen's drawer: the fixed items, then the saved cities. A city row shows the city's name and carries
 * its key as the tag of its text view, which the drawer's click reads.
 */
public class DrawerMenuAdapter extends ArrayAdapter<String> {
    /** The fixed items before the first city. */
    private static final int FIXED_ITEMS = 14;
    private final int layout;

    public DrawerMenuAdapter(Context context, int layout, ArrayList<String> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView text = row.findViewById(2131296476);
        String item = getItem(position);
        if (position < FIXED_ITEMS) {
            // A recycled row may still carry a city key; clearing the tag keeps a fixed item from
            // being read as a city.
            text.setTag(null);
            text.setText(item);
        } else {
            String title = new CityRepository().getCityTitle(getContext(), item);
            text.setTag(item);
            // A key with no stored name is shown as the raw key itself.
            text.setText(title == null ? item : new Analytics().formatTitle(title));
        }
        return row;
    }
}
