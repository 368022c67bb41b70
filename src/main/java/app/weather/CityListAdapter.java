/*
 * Binds PlaceResult cities to text rows. Each bound row gets a click listener that saves the
 * tapped city through CityRepository and starts its forecast fetch through CityListReader.
 */
package app.weather;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.weatherclock.CityActivity;

import java.util.List;

/**
 * The cities of a province: one row per name. A tapped row is saved (CityActivity's handler: 5 when it already
 * is, else 2 while its forecast is fetched, then 6 or 1 from refreshCity).
 */
public class CityListAdapter extends ArrayAdapter<PlaceResult> {

    public CityListAdapter(Context context, int layout, List<PlaceResult> cities) {
        super(context, layout, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        final PlaceResult city = getItem(position);
        row.setText(city.getAddress());
        // The listener is set on every bind, so a recycled row always acts on the city now at its
        // position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins the coordinates: lat 35.7 and lng 51.4 give "35.7and51.4", the
                // same form the repository stores.
                String key = city.getLat() + "and" + city.getLng();
                CityRepository repository = new CityRepository();
                Handler screen = CityActivity.handler;
                if (repository.isCitySaved(getContext(), key)) {
                    screen.sendEmptyMessage(5);
                    return;
                }
                repository.addCity(getContext(), key, city.getAddress());
                screen.sendEmptyMessage(2);
                // Mode 2 sends the fetch result to CityActivity's handler.
                new CityListReader().refreshCity(getContext(), key, 2);
            }
        });
        return row;
    }
}
