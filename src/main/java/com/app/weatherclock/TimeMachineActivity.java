/*
 * Shows the name of the city chosen for the time machine and opens the city picker in mode 1.
 * showCity runs in onCreate and again on message 1 to the static uiHandler, which exists only
 * while the screen does.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.WeatherPrefs;

/**
 * The time machine's city: picked in NatCityActivity (city mode 1), which stores it and posts message 1 to
 * uiHandler; the screen then shows it.
 */
public class TimeMachineActivity extends AppCompatActivity {
    public static Handler uiHandler;
    public WeatherPrefs prefs = new WeatherPrefs();
    public TextView cityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("ماشین زمان");
        cityText = findViewById(R.id.screenText);
        showCity();
        Button choose = findViewById(R.id.screenAction);
        choose.setText("انتخاب شهر");
        choose.setVisibility(View.VISIBLE);
        choose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mode is stored before the picker starts, so it is already set when the
                // picker opens.
                prefs.setCityAdd(TimeMachineActivity.this, 1);
                startActivity(new Intent(TimeMachineActivity.this, NatCityActivity.class));
            }
        });
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showCity();
                }
            }
        };
    }

    public void showCity() {
        String name = prefs.getTimeCityName(this);
        // An empty stored name shows that no city has been chosen.
        cityText.setText(name.isEmpty() ? "شهری انتخاب نشده است" : "شهر: " + name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later message cannot reach this destroyed screen's views.
        uiHandler = null;
    }
}
