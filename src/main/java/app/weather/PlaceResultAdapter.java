/*
 * Shows each PlaceResult's address in a list row and sends a tap on a row to the search field's
 * item listener.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.app.weatherclock.R;

import java.util.ArrayList;

/**
 * Places found by the city picker's GPS lookup: one row per address. The lookup also makes this list the picker's
 * places, so a tapped row is chosen by the search field's own item listener at the row's index.
 */
public class PlaceResultAdapter extends ArrayAdapter<PlaceResult> {

    public PlaceResultAdapter(Context context, int layout, ArrayList<PlaceResult> places) {
        super(context, layout, places);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class inflates the layout and fills it with the item's toString, so the
        // layout's root must be a TextView; the address then replaces that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getAddress());
        // The listener is set again on every bind, so a recycled row reports its current position,
        // passed as both position and id with no parent. The screen must be an Activity that holds
        // the searchvalue field.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoCompleteTextView search = ((Activity) getContext()).findViewById(R.id.searchvalue);
                search.getOnItemClickListener().onItemClick(null, v, position, position);
            }
        });
        return row;
    }
}
