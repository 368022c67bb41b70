/*
 * Reads the centre and the air server's answer from the intent and parses the stations. It sorts
 * them by straight-line distance and lists each with its index, its distance in rounded kilometres
 * and its compass bearing, under a line giving the station count.
 */
package com.app.weatherclock;

import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.AirReading;
import app.weather.WeatherParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The air stations around a place: the stations of STATIONDATA (the air server's answer) with their AQI, nearest
 * first from C_LAT, C_LNG, with their distance and bearing.
 */
public class AirMapActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("ایستگاه‌های سنجش آلودگی هوا");
        // Both extras must be present as numeric strings; a missing one makes parseDouble throw,
        // and the screen fails to open.
        final double lat = Double.parseDouble(getIntent().getStringExtra("C_LAT"));
        final double lng = Double.parseDouble(getIntent().getStringExtra("C_LNG"));
        ArrayList<AirReading> stations = new WeatherParser().parseAirReadings(this, getIntent().getStringExtra("STATIONDATA"));
        Collections.sort(stations, new Comparator<AirReading>() {
            public int compare(AirReading a, AirReading b) {
                // Distances are recomputed on every comparison, and a station with a non-numeric
                // coordinate throws during the sort.
                return Float.compare(distance(lat, lng, a)[0], distance(lat, lng, b)[0]);
            }
        });
        ArrayList<String> rows = new ArrayList<String>();
        for (AirReading station : stations) {
            float[] d = distance(lat, lng, station);
            // Float rounding turns 12,600 m into 13 km, and a bearing of -90 becomes 270, since
            // distanceBetween gives bearings from -180 to 180.
            rows.add(station.stationName + "   شاخص " + station.aqi + "\n" + Math.round(d[0] / 1000) + " کیلومتر، جهت " + Math.round((d[1] + 360) % 360) + " درجه");
        }
        ((TextView) findViewById(R.id.screenText)).setText(stations.size() + " ایستگاه");
        ((ListView) findViewById(R.id.screenList)).setAdapter(new ArrayAdapter<String>(this, R.layout.frag_forecast_item, rows));
    }

    /** {metres, initial bearing in degrees} from the centre to the station. */
    public static float[] distance(double lat, double lng, AirReading station) {
        float[] result = new float[2];
        // With a two-slot array, distanceBetween writes only the distance and the initial bearing.
        Location.distanceBetween(lat, lng, Double.parseDouble(station.latitude), Double.parseDouble(station.longitude), result);
        return result;
    }
}
