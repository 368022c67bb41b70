/*
 * Shows the saved current weather of the offline city and lets the user pick another city.
 * showWeather runs once in onCreate and again whenever uiHandler receives message 1, reading the
 * stored city again each time. uiHandler is static and is set only while the screen exists.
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

import app.weather.Analytics;
import app.weather.CityListReader;
import app.weather.WeatherPrefs;

import java.util.ArrayList;

/**
 * Offline weather: the stored forecast of a city, read without a connection. The city is picked in
 * NatCityActivity (city mode 3), which stores it and posts message 1 to uiHandler.
 */
public class OfflineActivity extends AppCompatActivity {
    public static Handler uiHandler;
    public WeatherPrefs prefs = new WeatherPrefs();
    public TextView weatherText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("هواشناس آفلاین");
        weatherText = findViewById(R.id.screenText);
        showWeather();
        Button choose = findViewById(R.id.screenAction);
        choose.setText("انتخاب شهر");
        choose.setVisibility(View.VISIBLE);
        choose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mode is stored before the picker starts, so it is already set when the
                // picker opens.
                prefs.setCityAdd(OfflineActivity.this, 3);
                startActivity(new Intent(OfflineActivity.this, NatCityActivity.class));
            }
        });
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showWeather();
                }
            }
        };
    }

    /** The stored current weather of the offline city, in the chosen units. */
    public void showWeather() {
        String city = prefs.getOfflineCity(this);
        // An empty city skips the reader; the empty list then falls into the no-city branch below.
        ArrayList<String> now = city.isEmpty() ? new ArrayList<String>() : new CityListReader().getCurrentWeather(this, city);
        // Fewer than three values means there is no usable stored weather, since temperature, wind
        // and humidity come from indices 0 to 2.
        if (now == null || now.size() < 3) {
            weatherText.setText(city.isEmpty() ? "شهری انتخاب نشده است" : "پیش‌بینی ذخیره‌شده‌ای برای این شهر وجود ندارد");
            return;
        }
        Analytics units = new Analytics();
        // A setting of 1 selects Celsius and km/h; any other value selects Fahrenheit and mph.
        boolean celsius = prefs.getTempUnit(this) == 1;
        boolean kmh = prefs.getWindUnit(this) == 1;
        weatherText.setText("دما: " + (celsius ? units.toCelsius(now.get(0), this) + " درجه سانتی‌گراد" : units.toFahrenheit(now.get(0), this) + " درجه فارنهایت")
                + "\nسرعت باد: " + (kmh ? units.toKmh(now.get(1)) + " کیلومتر در ساعت" : units.toMph(now.get(1)) + " مایل در ساعت")
                + "\nرطوبت هوا: " + Math.round(Double.parseDouble(now.get(2)) * 100) + "%");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later message cannot reach this destroyed screen's views.
        uiHandler = null;
    }
}
