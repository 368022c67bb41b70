package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.WeatherPrefs;

/**
 * The help screen: shown on the first run (from HelloActivity, which finishes) and after an upgrade (from
 * MainActivity). Opening it marks the first run done; its button goes on to the main screen, or back to it.
 */
public class HelpActivity extends AppCompatActivity {
    public WeatherPrefs prefs = new WeatherPrefs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        prefs.setFirstRun(this, 1);
        ((TextView) findViewById(R.id.screenTitle)).setText("Help");
        ((TextView) findViewById(R.id.screenText)).setText(
                "The clock shows the time of your city, ringed by the weather of the next twelve hours.\n\n"
                        + "Tap an hour for its rain, humidity and wind. The button below the clock shows the next seven days.\n\n"
                        + "The menu at the right holds your cities, the update, air quality, earthquakes, road weather and the settings.");
        Button done = (Button) findViewById(R.id.screenAction);
        done.setText("Start");
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From the main screen it only closes; after the splash it opens the main screen.
                if (getCallingActivity() == null || !MainActivity.class.getName().equals(getCallingActivity().getClassName())) {
                    Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                    intent.putExtra("isFromHello", true);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
