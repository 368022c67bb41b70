/*
 * Lets the user change the temperature unit, the wind unit and the weather notification, writing
 * each change to WeatherPrefs at once. The controls are first set from the stored values.
 * Listeners attached afterwards store 1 or 0 and, for the notification, start or stop
 * NotifService.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.WeatherPrefs;

/** The settings the app reads and no other screen writes: temperature and wind units, the notification. */
public class SettingsActivity extends AppCompatActivity {
    public WeatherPrefs prefs = new WeatherPrefs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setResult(RESULT_OK);
        ((RadioButton) findViewById(prefs.getTempUnit(this) == 1 ? R.id.tempCelsius : R.id.tempFahrenheit)).setChecked(true);
        ((RadioButton) findViewById(prefs.getWindUnit(this) == 1 ? R.id.windKmh : R.id.windMph)).setChecked(true);
        CheckBox notif = findViewById(R.id.notifSwitch);
        notif.setChecked(prefs.getNotifStatus(this) == 1);
        ((RadioGroup) findViewById(R.id.tempUnitGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the Celsius button is stored as 0.
                prefs.setTempUnit(SettingsActivity.this, checkedId == R.id.tempCelsius ? 1 : 0);
            }
        });
        ((RadioGroup) findViewById(R.id.windUnitGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the km/h button is stored as 0, meaning mph.
                prefs.setWindUnit(SettingsActivity.this, checkedId == R.id.windKmh ? 1 : 0);
            }
        });
        notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setNotifStatus(SettingsActivity.this, checked ? 1 : 0);
                Intent service = new Intent(SettingsActivity.this, NotifService.class);
                if (!checked) {
                    stopService(service);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service);
                } else {
                    startService(service);
                }
            }
        });
    }
}
