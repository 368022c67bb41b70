/*
 * Uses ArrayAdapter's stock views, so each province string is written into the given TextView of
 * every dropdown row and of the selected row.
 */
package app.weather.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The air screen's province spinner: each row's rowTextView shows a province name. */
public class CitySpinnerAdapter extends ArrayAdapter<String> {

    public CitySpinnerAdapter(Context context, int layout, int textViewId, ArrayList<String> provinces) {
        super(context, layout, textViewId, provinces);
    }
}
