/*
 * Shows fixed help text and a start button. Both marks are written in onCreate, before the user
 * does anything, so leaving with the back button still counts the help as seen; the button's
 * target depends on which screen started this one.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.WeatherPrefs;

/**
 * The help screen: shown on the first run (from HelloActivity, which finishes) and after an upgrade (from
 * MainActivity). Opening it marks the first run done and stores the app's version code, so an upgrade shows it once;
 * its button goes on to the main screen, or back to it.
 */
public class HelpActivity extends AppCompatActivity {
    public WeatherPrefs prefs = new WeatherPrefs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        try {
            // If the package lookup fails, the previously stored version code stays unchanged.
            prefs.setVersionCode(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        prefs.setFirstRun(this, 1);
        ((TextView) findViewById(R.id.screenTitle)).setText("راهنما");
        ((TextView) findViewById(R.id.screenText)).setText(
                "ساعت، زمان شهر شما را نشان می‌دهد و دور تا دور آن وضعیت هوای دوازده ساعت آینده آمده است.\n\n"
                        + "با لمس هر ساعت، احتمال بارش، رطوبت و سرعت باد آن را ببینید. دکمه زیر ساعت، هفت روز آینده را نشان می‌دهد.\n\n"
                        + "در منوی سمت راست، شهرهای شما، به‌روزرسانی، آلودگی هوا، هشدار زلزله، هواشناس جاده‌ها و تنظیمات را می‌یابید.");
        Button done = findViewById(R.id.screenAction);
        done.setText("شروع");
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From the main screen it only closes; after the splash it opens the main screen.
                if (getCallingActivity() == null || !MainActivity.class.getName().equals(getCallingActivity().getClassName())) {
                    Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                    intent.putExtra("isFromHello", true);
                    startActivity(intent);
                }
                // Finishing in both cases removes the help screen from the back stack, so pressing
                // back on the main screen does not return here.
                finish();
            }
        });
    }
}
