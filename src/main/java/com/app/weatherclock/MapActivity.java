/*
 * Fills the shared list layout with a fixed Persian title and one line saying that no satellite
 * image is available. It leaves the list and the action button as the layout defines them.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The satellite images item: no image source is named anywhere in the app, so the screen says so. */
public class MapActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("تصاویر ماهواره‌ای");
        ((TextView) findViewById(R.id.screenText)).setText("تصویر ماهواره‌ای در دسترس نیست.");
    }
}
