/*
 * Acts as the launch screen that picks where the app goes next. onCreate reads the stored
 * first-run flag and database marker. When no database is recorded, it shows a spinning splash and
 * runs LaunchTask, which installs the city database off the UI thread and then opens HelpActivity.
 * Otherwise initDatabase runs its one-time schema steps, and the screen goes to HelpActivity on a
 * first run, straight to MainActivity when the last update is missing or recent, or else shows an
 * update spinner and calls runUpdate. The static handler is shared: message 1 opens MainActivity,
 * and runUpdate only signals the service while it is non-null.
 */
package com.app.weatherclock;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.NotificationUpdater;
import app.weather.WeatherPrefs;

import app.module.core.StartupModule;
import app.speedtest.core.SpeedCheckerInitializer;

import ir.tapsell.plus.TapsellPlus;

import lib.sdk.core.startup.SdkStarter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class HelloActivity extends AppCompatActivity {
    /**
     * Replaced by runUpdate with whatever CityListReader returns, which may be null or empty; both
     * cases send the user straight to MainActivity.
     */
    public ArrayList<String> cities = new ArrayList<>();
    public ImageView spinner;
    /**
     * Zero sends onCreate's installed-database branch to HelpActivity instead of the update
     * checks.
     */
    public int firstRun;
    /**
     * Zero means no database install has been recorded, which selects the splash plus LaunchTask
     * branch in onCreate.
     */
    public int dbVersion = 0;
    public WeatherPrefs prefs = new WeatherPrefs();
    public LinearLayout background;
    public TextView loadingText;

    public RelativeLayout splashOverlay;
    public RelativeLayout splashLayout;
    /**
     * Static, so other components can post to it without holding the activity; several exit paths
     * set it to null, which also stops runUpdate from signalling the service.
     */
    public static Handler handler;
    public ImageView updateSpinner;
    public LinearLayout updateContainer;
    public LinearLayout updateContainer2;
    public TextView updatedTime;
    public TextView updatedLabel;
    public TextView greetingText;

    public HelloActivity() {
        GoogleApiAvailability.getInstance();
    }

    /**
     * Exceptions from installDatabase are printed and the result is false, so onPostExecute
     * records the install only when it worked.
     */
    public class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                CityRepository repository = new CityRepository();
                repository.installDatabase(HelloActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Adds the UI-thread follow-up to the install: onPostExecute runs after doInBackground
     * returns, with its Boolean result.
     */
    public class LaunchTask extends UpdateTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                // Storing 1 here means the next launch takes the dbVersion != 0 branch in onCreate
                // instead of installing again; after a failed install it installs again.
                if (result) prefs.setDatabase(HelloActivity.this, 1);
                // The version code 7 is stored whether or not the install succeeded, unlike the
                // database marker above.
                prefs.setVersionCode(HelloActivity.this, 7);

                Intent intent = new Intent(HelloActivity.this, HelpActivity.class);
                startActivityForResult(intent, 0);

                // HelpActivity is started before this activity finishes, and the handler is
                // dropped so queued code no longer reaches this screen.
                handler = null;
                spinner.clearAnimation();
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the intent with isFromHello=true; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing MainActivity in the task rather than stacking a new one on top.
     */
    public void openMainActivity() {
        spinner.clearAnimation();
        Bundle extras = new Bundle();
        extras.putBoolean("isFromHello", true);
        Intent intent = new Intent(HelloActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must be called on the main
     * thread, as onCreate does. Only what == 1 is acted on; other codes are ignored.
     */
    public final void createMessageHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Bundle extras = new Bundle();
                            extras.putBoolean("isFromHello", true);
                            Intent intent = new Intent(HelloActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(extras);
                            startActivityForResult(intent, 0);
                            handler = null;
                            updateSpinner.clearAnimation();
                            spinner.clearAnimation();
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Matches running services by the apiService class name; any exception, including a missing
     * ActivityManager, yields false.
     */
    public final boolean isApiServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (apiService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the city list into one comma-separated string, so ["a","b","c"] becomes "a,b,c" and a
     * single city gets no comma. With no network, a null list or an empty list, it opens
     * MainActivity at once. After a successful update it does not navigate; the activity moves on
     * only when handler receives message 1.
     */
    public void runUpdate() {
        if (prefs.isNetworkAvailable(HelloActivity.this)) {
            CityListReader cityListReader = new CityListReader();
            cities = cityListReader.readCities(HelloActivity.this);
            if (cities != null) {
                int size = cities.size();

                if (!cities.isEmpty()) {
                    String places = "";

                    for (int i = 0; i < size; i++) {
                        places = places + cities.get(i);

                        if (i != size - 1) {
                            places = places + ",";
                        }
                    }

                    NotificationUpdater updater = new NotificationUpdater();
                    updater.update(HelloActivity.this, places);

                    // The service gets message 1 only if it is running and this activity's handler
                    // still exists; errors from sending are printed and ignored.
                    if (isApiServiceRunning() && prefs != null) {
                        try {
                            if (handler != null && apiService.handler != null) {
                                try {
                                    apiService.handler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    openMainActivity();
                }
            } else {
                openMainActivity();
            }
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.hello);

        // Created before any branch below can finish the activity or start work that posts to it.
        createMessageHandler();

        spinner = findViewById(R.id.spinner);
        updateSpinner = findViewById(R.id.updateSpinner);
        splashLayout = findViewById(R.id.splashLayout);
        background = findViewById(R.id.background);
        splashOverlay = findViewById(R.id.splashOverlay);
        updateContainer = findViewById(R.id.updateContainer);
        loadingText = findViewById(R.id.loadingText);
        updateContainer2 = findViewById(R.id.updateContainer);
        updatedLabel = findViewById(R.id.updateLabel);
        updatedTime = findViewById(R.id.updatedTime);
        greetingText = findViewById(R.id.greetingTv);

        loadingText.setText("در حال به‌روزرسانی، صبر کنید...");
        greetingText.setText("سلام!");

        // The same asset font is applied to all four labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        loadingText.setTypeface(tf);
        updatedLabel.setTypeface(tf);
        updatedTime.setTypeface(tf);
        greetingText.setTypeface(tf);

        firstRun = prefs.getFirstRun(HelloActivity.this);
        dbVersion = prefs.getDatabase(HelloActivity.this);

        // Runs on every launch, before the database branch is chosen.
        SdkStarter.start(HelloActivity.this, new StartupModule());

        // The speed checker starts only when the setting equals 1; a failure is printed and
        // startup continues.
        if (prefs.getIntSetting(HelloActivity.this, "v3_speed_enabled") == 1) {
            try {
                SpeedCheckerInitializer.initialize(HelloActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Tapsell Plus starts only when its activation setting is 1, with the app key read
            // from stored settings; any exception is printed and ignored.
            if (prefs.getIntSetting(HelloActivity.this, "v2_tapsell_plus_activation") == 1) {
                prefs.setPrefInt(getApplicationContext(), "v2_tapsell_activation", 0);
                TapsellPlus.initialize(HelloActivity.this, prefs.getStringSetting(getApplicationContext(), "tapsell_app_key"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dbVersion == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(HelloActivity.this, R.color.cyan_main));
                getWindow().setStatusBarColor(ContextCompat.getColor(HelloActivity.this, R.color.cyan_main));
            }

            try {
                spinner.setVisibility(View.VISIBLE);
                splashLayout.setVisibility(View.VISIBLE);
                splashOverlay.setVisibility(View.VISIBLE);
                // RELATIVE_TO_SELF with 0.5 centres the rotation on the view. 20000 degrees over
                // 300000 ms is about 55.6 turns in five minutes.
                Animation rotate = new RotateAnimation(0, 20000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new DecelerateInterpolator());
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.setInterpolator(new DecelerateInterpolator());
                rotate.setDuration(300000);
                rotate.setFillAfter(true);
                spinner.startAnimation(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs the install on a worker thread; navigation happens later in
            // LaunchTask.onPostExecute.
            new LaunchTask().execute();
        } else {
            try {
                // Runs before any navigation so the one-time schema steps are in place for later
                // screens.
                initDatabase();

                if (firstRun == 0) {

                    prefs.setVersionCode(HelloActivity.this, 7);

                    Intent intent = new Intent(HelloActivity.this, HelpActivity.class);
                    startActivityForResult(intent, 0);
                    handler = null;
                    finish();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(HelloActivity.this, R.color.cyan_main));
                    }

                    // Zero is read as never updated, so MainActivity opens without showing the
                    // update UI.
                    if (prefs.getLastUpdateUnix(HelloActivity.this) == 0) {
                        background.setBackgroundColor(Color.parseColor("#ffffff"));
                        openMainActivity();
                        handler = null;
                        finish();
                    } else {
                        background.setBackgroundColor(Color.parseColor("#ffffff"));
                        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        long lastUpdateTimeStamp = prefs.getLastUpdateUnix(HelloActivity.this);
                        // getTimeInMillis is epoch-based whatever the time zone, so dividing by
                        // 1000 gives Unix seconds. For example, a last update at 1000 and now at
                        // 4600 differ by 3600: with v2_startup_update_time at 1800 the update
                        // runs, with 7200 MainActivity opens.
                        long currentStamp = c.getTimeInMillis() / 1000;

                        if ((currentStamp - lastUpdateTimeStamp) > (prefs.getIntSetting(HelloActivity.this, "v2_startup_update_time"))) {
                            updateContainer.setVisibility(View.VISIBLE);
                            updateContainer2.setVisibility(View.VISIBLE);
                            Animation rotate = new RotateAnimation(0, 20000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setInterpolator(new DecelerateInterpolator());
                            rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                            rotate.setInterpolator(new DecelerateInterpolator());
                            rotate.setDuration(300000);
                            rotate.setFillAfter(true);
                            updateSpinner.startAnimation(rotate);

                            String updatedTimeString = prefs.getLastUpdate(HelloActivity.this);

                            // The label is filled only when a last-update text is stored;
                            // otherwise it keeps its layout text.
                            if (updatedTimeString != null) {
                                updatedLabel.setText("آخرین زمان به‌روزرسانی شده:");
                                updatedTime.setText(updatedTimeString);
                            }

                            runUpdate();
                        } else {
                            openMainActivity();
                            handler = null;
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Havashenas.activityState = 0;
    }

    /**
     * Two one-time steps, each gated by its own stored flag. The airalert table has one int
     * column, stationid; IF NOT EXISTS makes a repeat run harmless.
     */
    public void initDatabase() {
        if (prefs.getV4Init(HelloActivity.this) == 0) {
            SQLiteDatabase db = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
            StringBuilder table = new StringBuilder();
            table.append("CREATE TABLE IF NOT EXISTS airalert(");
            table.append("stationid");
            table.append(" int);");
            try {
                db.execSQL(table.toString());
            } finally {
                db.close();
                prefs.setV4Init(HelloActivity.this, 1);
            }
        }

        // The opened database is handed to prepareDatabase and not closed here.
        if (prefs.getEqDatabase(HelloActivity.this) == 0) {
            SQLiteDatabase db = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
            CityRepository cityRepository = new CityRepository();
            cityRepository.prepareDatabase(HelloActivity.this, db);
        }
    }
}
