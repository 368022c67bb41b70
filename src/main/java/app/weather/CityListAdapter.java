package app.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The cities of a province: one row per name. */
public class CityListAdapter extends ArrayAdapter<PlaceResult> {

    public CityListAdapter(Context context, int layout, List<PlaceResult> cities) {
        super(context, layout, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getAddress());
        return row;
    }
}
