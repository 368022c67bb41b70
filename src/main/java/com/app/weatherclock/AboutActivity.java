/*
 * Fills the shared list-screen layout with a title, the app name and a version line.
 */
package com.app.weatherclock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The about screen: the app's name and version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        // This is set first, so a caller waiting for a result gets RESULT_OK however the screen is
        // left.
        setResult(RESULT_OK);
        // Stays empty if the package lookup fails, leaving only the label.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.screenTitle)).setText("درباره ما");
        ((TextView) findViewById(R.id.screenText)).setText(getString(R.string.app_name) + "\nنسخه " + version);
    }
}
