/*
 * Fetches a JSON document from the configured "air_link_url", fills a city spinner with the keys
 * the parser finds in it, and for the chosen city parses a station list, shows it, and offers a
 * map of its first station. Control runs through loadAirData, DataFetchTask, populateCitySpinner,
 * the spinner listener, loadStationList and StationLoadTask in that order, all sharing
 * stationData, the loading overlay and the 40-second loadingTimer. Independently, showAds loads ad
 * banners from several networks, each gated by an integer from ConfigHelper, and a failing network
 * hands over to the one numbered by "alternatead12". When isFromActivity is false, exit ads are
 * requested in onCreate and offered from onBackPressed.
 */
package com.app.weatherclock;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ads.video.RaykaAdManager;

import app.speedtest.core.SpeedCheckerInitializer;

import app.weather.core.AirListAdapter;
import app.weather.AirStation;
import app.weather.Analytics;
import app.weather.core.CitySpinnerAdapter;
import app.weather.core.ConfigHelper;
import app.weather.HttpRequest;
import app.weather.WeatherParser;

import androidx.core.view.ViewCompat;

import com.clickyab.ClickYabAdListener;
import com.clickyab.ClickYabFullAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetMobileBannerAd;

import ir.adad.client.Adad;
import ir.dgad.Dgad;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public and shared between the activity, its two AsyncTask inner classes and the
 * many anonymous listeners. They are touched on the UI thread, except stationData, which
 * DataFetchTask writes from its background thread and StationLoadTask reads from its own.
 */
public class AirActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the "statename" extra. When true, populateCitySpinner selects stateName
     * instead of the city stored in ConfigHelper, and falls back to the first entry if the name is
     * not among the parsed keys.
     */
    public Boolean hasStateExtra = false;
    public String stateName;
    public RelativeLayout backLayout;
    /**
     * Created while the activity is built, so its delayed runnables run on the UI thread. It
     * carries the delayed showAds call and the one-second spinner reveal, and onDestroy removes
     * everything queued on it.
     */
    public final Handler handler = new Handler();
    public TextView backText, labelOne, labelTwo, labelThree, stationNameText;
    public RelativeLayout dgContainer,stationButton, raykaContainer, havaAdLayout, adadContainer, clickYabContainer, loadingLayout;
    public ImageView loadingSpinner;
    public WebView havaWebView;
    public LinearLayout adContainer;
    /**
     * Watchdog of the running DataFetchTask: started in onPreExecute and cancelled in every
     * finished branch of onPostExecute. If it reaches zero, it cancels the task and hides the
     * overlay itself.
     */
    public CountDownTimer loadingTimer;
    public TextView headerText;
    public ConfigHelper configHelper = new ConfigHelper();
    /**
     * Null until a response that parses as a JSON object arrives; onPostExecute then replaces it
     * with the result of configHelper.decodeData. The city list, the station list and the map
     * screen all read this one string, and the station button refuses to act while it is null.
     */
    public String stationData;
    /**
     * Points to the DataFetchTask that last ran onPreExecute, so the anonymous timer can cancel
     * it.
     */
    public AsyncTask<Void, Integer, Boolean> linkTask = null;
    public ArrayList<AirStation> stationItems = new ArrayList<>();
    /**
     * The most recent StationLoadTask. loadStationList replaces it before starting a new one, and
     * a task whose onPostExecute finds it replaced does nothing.
     */
    public StationLoadTask stationTask = null;
    public Spinner citySpinner;
    public ListView stationList;
    /**
     * Coordinates of the first station of the current list, as strings.
     * StationLoadTask.onPostExecute copies them and the station button sends them to the map
     * screen; they keep the previous city's values when a new list has no named first station.
     */
    public String stationLat, stationLng;
    public LinearLayout spinnerContainer, listContainer;
    public Animation bottomAnimation, nextAnimation, titleAnimation;
    public ImageView nextIcon, subIcon;
    public TextView titleText, subtitleText, descText;
    /**
     * Replaced in onStart by a 500 ms fade-in; populateCitySpinner attaches whichever set is
     * current when its delayed reveal runs.
     */
    public AnimationSet fadeSet = new AnimationSet(false);

    /**
     * The exit video handed over in onAdAvailable; onBackPressed shows it only when it is non-null
     * and adReady is true.
     */
    public TapsellAd tapsellVideoAd = null;
    /**
     * Only ever set to true, by onBackPressed when it fills the exit dialog's buttons; while true,
     * that method shows the dialog instead of finishing.
     */
    public boolean showingEndDialog = false;
    public boolean adReady = false;
    /**
     * True once the Tapsell Plus rewarded request in onCreate answers. An error leaves it false,
     * and onBackPressed then treats the Plus ad as not ready.
     */
    public boolean plusAdReady = false;
    /**
     * Guards requestLocationPermissionFirst so the system prompt is raised at most once for this
     * activity instance.
     */
    public boolean locationAsked = false;

    /**
     * Read from the "isFromActivity" extra, false when absent. When true, the back layout, the
     * exit ad requests and the exit dialog are skipped, and the back key returns RESULT_OK.
     */
    public Boolean isFromActivity = false;

    public AirActivity() {
        // the instance is not kept
        new Analytics();
    }

    /**
     * Wires the screen in a fixed order: layout and view lookups, then the data fetch, then the
     * delayed ads, then listeners and exit ad requests. loadAirData must follow the view lookups
     * because DataFetchTask.onPreExecute shows the loading overlay at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this ,R.color.starBox));
        }

        // Any exception while reading extras is printed and ignored, which leaves hasStateExtra
        // and isFromActivity false.
        try{
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String statename = extras.getString("statename");
                if (statename != null){
                    hasStateExtra = true;
                    stateName = statename;
                }
                isFromActivity = extras.getBoolean("isFromActivity", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        havaWebView = findViewById(R.id.havaWebView);
        havaAdLayout = findViewById(R.id.havaAdLayout);

        RelativeLayout containerSwipeLayout = findViewById(R.id.containerSwipeLayout);
        RelativeLayout dragHereLayout = findViewById(R.id.dragHereLayout);

        adContainer = findViewById(R.id.adContainer);
        clickYabContainer = findViewById(R.id.clickYabContainer);
        adadContainer = findViewById(R.id.adadContainer);
        dgContainer = findViewById(R.id.dgContainer);
        raykaContainer = findViewById(R.id.raykaContainer);
        spinnerContainer = findViewById(R.id.spinnerContainer);
        RelativeLayout containerLayout = findViewById(R.id.containerLayout);
        backText = findViewById(R.id.backText);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingSpinner = findViewById(R.id.spinner);
        headerText = findViewById(R.id.headerText);
        backLayout = findViewById(R.id.backLayout);
        stationNameText = findViewById(R.id.stationNameText);
        labelOne = findViewById(R.id.labelOne);
        labelTwo = findViewById(R.id.labelTwo);
        labelThree = findViewById(R.id.labelThree);
        listContainer = findViewById(R.id.listContainer);
        stationButton = findViewById(R.id.stationButton);

        stationList = AirActivity.this.findViewById(R.id.listView);
        citySpinner = AirActivity.this.findViewById(R.id.spinner_city);

        // Each typeface is read from assets once here and applied to the labels below; the ad and
        // dialog methods load their own copies when they run.
        final Typeface yekanFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        final Typeface iranSansFont = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        backText.setTypeface(yekanFont);
        labelOne.setTypeface(yekanFont);
        labelTwo.setTypeface(yekanFont);
        labelThree.setTypeface(yekanFont);
        stationNameText.setTypeface(yekanFont);

        headerText.setTypeface(iranSansFont);

        backText.setText("بازگشت");
        headerText.setText("آلودگی هوا");

        // Runs before the ad delay starts, so ad loading does not hold back the station data
        // fetch.
        loadAirData();

        // The delay is the millisecond value ConfigHelper gives for "v2_addelay12". Because the
        // runnable sits on handler, onDestroy drops it if the activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAds();
            }
        }, configHelper.getInt(this, "v2_addelay12"));


        // Fires when populateCitySpinner sets the adapter and selection, and again whenever the
        // user picks another city. The city is stored before loadStationList runs because
        // StationLoadTask reads the selected city back from ConfigHelper, not from this listener.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Resets the static counter on Havashenas, as onResume also does.
                Havashenas.counter = 0;
                String cityItem = (String) parent.getItemAtPosition(pos);
                if(cityItem != null) {
                    configHelper.setSelectedCity(AirActivity.this, cityItem);
                    loadStationList();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the map only when a loaded list supplied data and coordinates, a connection
        // exists, and Google Play Services is available. Each missing condition ends in its own
        // toast or dialog instead.
        stationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(stationData != null && stationLat != null && stationLng != null){
                    if(configHelper.isOnline(AirActivity.this)) {
                        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
                        // When services are missing, a user-resolvable result opens
                        // showPlayServicesDialog and any other result only toasts. Both cases
                        // record an event through Havashenas.
                        if (result != ConnectionResult.SUCCESS) {
                            if(googleAPI.isUserResolvableError(result)) {
                                showPlayServicesDialog();
                                Havashenas.getInstance().trackEvent("Air_Activity", "Map Error-Resolveable", "");
                            }else {
                                Toast.makeText(AirActivity.this, "کاربر گرامی، دستگاه شما قابلیت نمایش نقشه را ندارد", Toast.LENGTH_LONG).show();
                                Havashenas.getInstance().trackEvent("Air_Activity", "Map Error-Not Resolveable", "");
                            }
                        }else{
                            // The map screen receives the whole decoded station document, plus the
                            // first station's coordinates as strings, under the keys STATIONDATA,
                            // C_LAT and C_LNG.
                            Intent intent = new Intent(AirActivity.this, AirMapActivity.class);
                            intent.putExtra("STATIONDATA", stationData);
                            intent.putExtra("C_LAT", stationLat);
                            intent.putExtra("C_LNG", stationLng);
                            startActivityForResult(intent, 0);
                        }
                    }else{
                        Toast.makeText(AirActivity.this, "اتصال اینترنت یافت نشد", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(AirActivity.this, "اطلاعات موجود نیست", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only when not opened with isFromActivity: the back layout shows, and the station button
        // stays hidden until populateCitySpinner reveals it. Both exit ads are also requested here
        // so they may be ready by the time back is pressed.
        if(!isFromActivity){
            backLayout.setVisibility(View.VISIBLE);
            stationButton.setVisibility(View.GONE);

            // Requested only when both Tapsell Plus flags are 1; onBackPressed checks the same
            // pair before showing the ad.
            if (configHelper.getInt(AirActivity.this, "v2_tapsell_plus_activation") == 1 && configHelper.getInt(this, "v2_interstitial_tapsell_plus_12") == 1) {
                TapsellPlus.requestRewardedVideo(this, configHelper.getString(getApplicationContext(), "ending_Interstitial_tapsell_plus_12"), new AdRequestCallback() {
                    @Override
                    public void response() {
                        plusAdReady = true;

                    }

                    @Override
                    public void error(String error) {

                    }
                });
            }

            // Requested when the Tapsell activation and ending flags are both 1, or when
            // "v2_videobacktapsell12" alone is 1. onBackPressed shows the video only under the
            // first pair.
            if ((configHelper.getInt(AirActivity.this, "v2_tapsell_activation") == 1 && configHelper.getInt(this, "v2_videoendingtapsell12") == 1)|| configHelper.getInt(AirActivity.this, "v2_videobacktapsell12") == 1) {
                TapsellAdRequestOptions requestOptions = new TapsellAdRequestOptions(1);
                Tapsell.requestAd(this, configHelper.getString(getApplicationContext(), "ending_video_tapsell_12"), requestOptions,
                        new TapsellAdRequestListener() {
                            @Override
                            public void onAdAvailable(TapsellAd ad) {
                                // The ad and its ready flag are stored together.
                                adReady = true;
                                tapsellVideoAd = ad;

                                // Registered only once an ad is available; it records the finish
                                // event whatever the second argument holds.
                                Tapsell.setRewardListener(new TapsellRewardListener() {
                                    @Override
                                    public void onAdShowFinished(TapsellAd tapsellAd, boolean b) {
                                        Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Finished", "");
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                            }

                            @Override
                            public void onNoAdAvailable() {
                            }

                            @Override
                            public void onNoNetwork() {

                            }

                            @Override
                            public void onExpiring(TapsellAd ad) {
                            }
                        });
            }
        }

        // Opens HelloActivity and closes this screen, so going back from there does not return
        // here.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirActivity.this, HelloActivity.class);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        // Both flags must equal 1 before the speed checker is initialized; a failure there is
        // printed and does not stop the screen.
        if(configHelper.getInt(this, "v3_speed_enabled2") == 1){
            if( configHelper.getInt(this, "v3_speed_enabled") == 1){
                try{
                    SpeedCheckerInitializer.initialize(getApplicationContext());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Outside the ad case, the caller receives RESULT_OK with an empty intent. In the ad case,
     * each network either fills the exit dialog's buttons, shows its ad directly, or sets leave,
     * and the dialog appears only if some branch filled its buttons. Example: video flags 1 and
     * ready, dialog flag 1, Plus flags 0. The video branch fills the buttons and the Plus else
     * sets leave, but showingEndDialog blocks the finish and the dialog opens.
     */
    @Override
    public void onBackPressed() {
        if(!isFromActivity && configHelper.getInt(this, "v2_air_endingad") == 1){
            // Built up front but shown only at the end, after both ad branches had the chance to
            // set its buttons.
            final AlertDialog dialog = new AlertDialog.Builder(AirActivity.this).create();
            dialog.setMessage("آیا مایلید از هواشناس حمایت کنید؟");
            dialog.setTitle("حمایت از هواشناس");
            dialog.setIcon(android.R.drawable.ic_menu_info_details);

            // A network that is not ready leaves the screen only when no exit dialog was set up.
            boolean leave = false;
            // Tapsell video branch. A ready video either goes behind the dialog's positive button
            // or, with the dialog flag off, plays at once. A video that is not ready sets leave.
            if(configHelper.getInt(this, "v2_videoendingtapsell12") == 1 && configHelper.getInt(this, "v2_tapsell_activation") == 1){
                if(tapsellVideoAd != null && adReady){
                    if(configHelper.getInt(this, "v2_videoending_dialog") == 1){
                        showingEndDialog = true;
                        dialog.setButton(Dialog.BUTTON_POSITIVE,  " بله می‌خوام ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        TapsellShowOptions showOptions = new TapsellShowOptions();
                                        showOptions.setBackDisabled(true);
                                        showOptions.setImmersiveMode(true);
                                        showOptions.setRotationMode(1);
                                        showOptions.setShowDialog(true);
                                        tapsellVideoAd.show(AirActivity.this, showOptions, new TapsellAdShowListener() {
                                            @Override
                                            public void onClosed(TapsellAd ad) {
                                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Closed", "");
                                            }

                                            @Override
                                            public void onOpened(TapsellAd ad) {
                                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Started", "");
                                            }
                                        });
                                    }
                                });
                        dialog.setButton(Dialog.BUTTON_NEGATIVE,  " نه! ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Declining closes the screen without any ad.
                                        finish();
                                    }
                                });
                    }else{
                        // Dialog flag off: the video opens right away from this back press.
                        TapsellShowOptions showOptions = new TapsellShowOptions();
                        showOptions.setBackDisabled(true);
                        showOptions.setImmersiveMode(true);
                        showOptions.setRotationMode(1);
                        showOptions.setShowDialog(true);
                        tapsellVideoAd.show(this, showOptions, new TapsellAdShowListener() {
                            @Override
                            public void onClosed(TapsellAd ad) {
                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Closed", "");
                            }

                            @Override
                            public void onOpened(TapsellAd ad) {
                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Started", "");
                            }
                        });
                    }
                }else{
                    leave = true;
                }
            }

            // Tapsell Plus branch. When both networks are ready and the dialog flag is on, these
            // setButton calls replace the video branch's buttons, so the positive button shows the
            // Plus ad.
            if(configHelper.getInt(this, "v2_interstitial_tapsell_plus_12") == 1 && configHelper.getInt(this, "v2_tapsell_plus_activation") == 1){
                if(plusAdReady){
                    if(configHelper.getInt(this, "v2_videoending_dialog") == 1){
                        showingEndDialog = true;
                        dialog.setButton(Dialog.BUTTON_POSITIVE,  " بله می‌خوام ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        TapsellPlus.showAd(AirActivity.this, configHelper.getString(getApplicationContext(), "ending_Interstitial_tapsell_plus_12"), new AdShowListener() {
                                            @Override
                                            public void onClosed() {
                                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
                                                // The screen closes once the interstitial is
                                                // dismissed.
                                                finish();
                                            }

                                            @Override
                                            public void onOpened() {
                                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                                            }

                                            @Override
                                            public void onError(String error) {
                                            }

                                            @Override
                                            public void onRewarded() {
                                            }
                                        });
                                    }
                                });
                        dialog.setButton(Dialog.BUTTON_NEGATIVE,  " نه! ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                });
                    }else{
                        TapsellPlus.showAd(this, configHelper.getString(getApplicationContext(), "ending_Interstitial_tapsell_plus_12"), new AdShowListener() {
                            @Override
                            public void onClosed() {
                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
                                finish();
                            }

                            @Override
                            public void onOpened() {
                                Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                            }

                            @Override
                            public void onError(String error) {
                            }

                            @Override
                            public void onRewarded() {
                            }
                        });
                    }
                }else if(!isFromActivity){
                    leave = true;
                }
            }else{
                // With the Plus flags off, leave is set whatever the video branch decided; the
                // screen still finishes only if no dialog was prepared.
                leave = true;
            }
            if(leave && !showingEndDialog){
                finish();
            }

            // Requires both the flag and prepared buttons. The styling lines come after show()
            // because the dialog creates its message and button views only when shown, so
            // findViewById would return null before.
            if(configHelper.getInt(this, "v2_videoending_dialog") == 1 && showingEndDialog){
                dialog.show();

                Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                TextView alertMessage = dialog.findViewById(android.R.id.message);
                TextView buttonPositive = dialog.findViewById(android.R.id.button1);
                TextView buttonNegative = dialog.findViewById(android.R.id.button2);
                if(alertMessage != null && buttonPositive != null && buttonNegative != null){
                    alertMessage.setTypeface(font);
                    buttonPositive.setTypeface(font);
                    buttonNegative.setTypeface(font);
                    alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    alertMessage.setTextColor(Color.parseColor("#565656"));
                    buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                }
            }
        }else{
            // Not the ad path: reports RESULT_OK to whatever started this screen, then closes.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Stops the ad and button animations started by the native ad loaders and populateCitySpinner,
     * then re-applies the Adad banner setting.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelAnimations();
        enableAdadBanners();
    }

    /**
     * Passing the result to EasyPermissions lets it call the method annotated with request code 1
     * again once the location permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Runs on every return to the screen, including after the permission prompt and after the
     * location settings page, so the location checks below repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Havashenas.counter = 0;
        enableAdadBanners();
        // With "v2_air_activity_gps" at 1, the permission is requested directly. The separate
        // "v2_air_activity_gps_android_service" flag below first checks that a location provider
        // is on.
        if(configHelper.getInt(this, "v2_air_activity_gps") == 1){
            requestLocationPermissionFirst();
        }

        if(configHelper.getInt(this, "v2_air_activity_gps_android_service") == 1){
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            // Any exception from isProviderEnabled is swallowed, and that provider counts as
            // disabled.
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}
            boolean network_enabled = false;
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            // Only when both the GPS and network providers are off does the dialog lead to the
            // system location settings; otherwise the permission request runs.
            if(!gps_enabled && !network_enabled) {
                final AlertDialog dialog = new AlertDialog.Builder(AirActivity.this).create();
                dialog.setMessage("به نظر می‌رسد که سرویس Location دستگاه شما روشن نمی‌باشد. برای دریافت دقیق اطلاعات متناسب با مکان فعلی شما، باید آن را فعال نمایید.");
                // Back presses and outside taps cannot dismiss it, so the user must choose a
                // button.
                dialog.setCancelable(false);
                dialog.setButton(Dialog.BUTTON_POSITIVE,  " فعال‌سازی ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    Intent panel_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(panel_intent);
                                    Havashenas.getInstance().trackEvent("Location_Service", "GPS Enablig Clicked", "");
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The dismiss button is added only when the config flag is 1. Without it, the
                // dialog can be left only through the settings button.
                if(configHelper.getInt(this, "v2_location_service_cancel_dialog") == 1){
                    dialog.setButton(Dialog.BUTTON_NEGATIVE,  " بی‌خیال ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                dialog.show();

                Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                TextView alertMessage = dialog.findViewById(android.R.id.message);
                TextView buttonPositive = dialog.findViewById(android.R.id.button1);
                TextView buttonNegative = dialog.findViewById(android.R.id.button2);
                if(alertMessage != null && buttonPositive != null && buttonNegative != null){
                    alertMessage.setTypeface(font);
                    buttonPositive.setTypeface(font);
                    buttonNegative.setTypeface(font);
                }

                Havashenas.getInstance().trackEvent("Location_Service", "GPS Not Enabled Alert", "");
            }else{
                // Location is on, so the permission request goes ahead, limited to one prompt by
                // locationAsked.
                requestLocationPermissionFirst();
            }
        }

    }

    /**
     * Builds a new AnimationSet on every start, holding one 500 ms alpha fade from 0 to 1 with
     * deceleration. The false argument keeps the set from forcing its own interpolator on its
     * children.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Animation fadein = new AlphaAnimation(0f, 1f);
        fadein.setInterpolator(new DecelerateInterpolator());
        fadein.setDuration(500);

        fadeSet = new AnimationSet(false);
        fadeSet.addAnimation(fadein);

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Passing null removes every callback and message on handler, so neither the delayed showAds
     * nor the one-second spinner reveal runs after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    //------------------------------------------------------------------------------------------


    public void loadTapsellPlusNativeAd(){

        // Runs only with Tapsell Plus active. The container is made visible and the ad holder
        // inflated before the request; the response callback then shows the ad and restyles the
        // views of tapsell_plus_ad_banner_12 by id. Any exception while restyling, including
        // Color.parseColor rejecting a configured colour string, is caught and printed, which
        // leaves the ad as first shown. An error hands over to showAlternativeAd unless the
        // alternate is 7, this same loader.
        if (configHelper.getInt(AirActivity.this, "v2_tapsell_plus_activation") == 1) {

            final ViewGroup adParent = findViewById(R.id.nativeTapsellPlus);
            adParent.setVisibility(View.VISIBLE);

            final AdHolder adHolder = TapsellPlus.createAdHolder(this, adParent, R.layout.tapsell_plus_ad_banner_12);

            final String tapsell_zone_id = configHelper.getString(getApplicationContext(), "air_plus_zone_id");


            TapsellPlus.requestNativeBanner(AirActivity.this, tapsell_zone_id, new AdRequestCallback() {
                @Override
                public void response() {
                    try {
                        TapsellPlus.showAd(AirActivity.this, adHolder, tapsell_zone_id);

                        Typeface yekanFont = Typeface.createFromAsset(AirActivity.this.getAssets(), "yekan.ttf");
                        Typeface iranSansFont = Typeface.createFromAsset(AirActivity.this.getAssets(), "iransansblack.ttf");

                        // titleText, descText and nextIcon are activity fields, so
                        // cancelAnimations can later stop the animations set on these ad views.
                        TextView adView = adParent.findViewById(R.id.cta);
                        titleText = adParent.findViewById(R.id.title);
                        descText = adParent.findViewById(R.id.desc);
                        UnifiedNativeAdView adLayout = adParent.findViewById(R.id.adCard);
                        RelativeLayout nextAdIcon = adParent.findViewById(R.id.nextlayout);
                        nextIcon = adParent.findViewById(R.id.nexticon);

                        // If any looked-up view is missing, restyling stops here and the ad stays
                        // as TapsellPlus.showAd drew it.
                        if (adParent == null || adView == null || titleText == null || descText == null || nextIcon == null)
                            return;

                        titleText.setTextColor(Color.parseColor(configHelper.getString(AirActivity.this.getApplicationContext(), "v2_tapsell_title_color_12")));
                        descText.setTextColor(Color.parseColor(configHelper.getString(AirActivity.this.getApplicationContext(), "v2_tapsell_desc_color_12")));
                        adLayout.setBackgroundColor(Color.parseColor(configHelper.getString(AirActivity.this.getApplicationContext(), "v2_tapsell_back_color_12")));
                        nextAdIcon.setBackgroundColor(Color.parseColor(configHelper.getString(AirActivity.this.getApplicationContext(), "v2_tapsell_next_back_color_12")));

                        // The title view is given the call-to-action view's text, and only then
                        // gets the heavy typeface.
                        if (adView.getText() != null) {
                            titleText.setText(adView.getText().toString());
                            titleText.setTypeface(iranSansFont);
                        }
                        descText.setTypeface(yekanFont);

                        ViewCompat.setElevation(titleText, 1.0f);

                        // The content column's weight depends on two flags. Icon off sets it to
                        // 29, and sponsor off then adds 1, so both off gives 29 and then 30. Icon
                        // on keeps the layout's own weight, and sponsor off raises that by 1. Each
                        // replacement also resets width to 0 and height to WRAP_CONTENT.
                        if (configHelper.getInt(AirActivity.this.getApplicationContext(), "v2_tapsell_icon") == 1) {
                            RelativeLayout ratingLayout = adParent.findViewById(R.id.ratingLayout);
                            if(ratingLayout != null)
                                ratingLayout.setVisibility(View.VISIBLE);

                            RateStarView rateStar = adParent.findViewById(R.id.rateReview);
                            if (rateStar != null) {
                                rateStar.setStrokeEnabled(false);
                                rateStar.setFullColor(Color.parseColor("#ffc600"));
                                rateStar.setEmptyColor(Color.parseColor("#a0a0a0"));
                            }
                        }else{
                            LinearLayout contentLayout = adParent.findViewById(R.id.contentLayout);
                            if(contentLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = 29;
                                contentLayout.setLayoutParams(params);
                            }
                        }

                        if (configHelper.getInt(AirActivity.this.getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                            RelativeLayout sponsorLayout = adParent.findViewById(R.id.sponsorLayout);
                            if(sponsorLayout != null)
                                sponsorLayout.setVisibility(View.VISIBLE);
                        }else{
                            LinearLayout contentLayout = adParent.findViewById(R.id.contentLayout);
                            if(contentLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = ((LinearLayout.LayoutParams)contentLayout.getLayoutParams()).weight + 1;
                                contentLayout.setLayoutParams(params);
                            }
                        }

                        // Animations are kept in fields so onPause can cancel them through
                        // cancelAnimations.
                        if (configHelper.getInt(AirActivity.this.getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                            nextAnimation = AnimationUtils.loadAnimation(AirActivity.this.getApplicationContext(), R.anim.next_icon_anim);
                            nextIcon.setAnimation(nextAnimation);
                        }

                        if (configHelper.getInt(AirActivity.this.getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                            titleAnimation = AnimationUtils.loadAnimation(AirActivity.this.getApplicationContext(), R.anim.title_anim);
                            titleText.setAnimation(titleAnimation);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String error) {
                    if (configHelper.getInt(AirActivity.this, "alternatead12") != 7) showAlternativeAd();
                }
            });

        }
    }

    /**
     * Loads the plain Tapsell native ad into the same nativeTapsellPlus container. The manager
     * inflates tapsell_ad_banner_12 for both content and app-install ads, and getAd returns ad
     * ids. The bound ad then gets the same colour, typeface, weight and animation rules as in
     * loadTapsellPlusNativeAd, with the title found under adTitle. On failure, the alternate
     * network loads unless it is 5.
     */
    public void loadTapsellNativeAd(){

        if (configHelper.getInt(AirActivity.this, "v2_tapsell_activation") == 1) {

            final LinearLayout adParent = findViewById(R.id.nativeTapsellPlus);
            final TapsellNativeBannerViewManager manager = new TapsellNativeBannerManager.Builder()
                    .setParentView(adParent)
                    .setContentViewTemplate(R.layout.tapsell_ad_banner_12)
                    .setAppInstallationViewTemplate(R.layout.tapsell_ad_banner_12)
                    .inflateTemplate(AirActivity.this);

            final String zoneId = configHelper.getString(getApplicationContext(), "air_zone_id");

            TapsellNativeBannerManager.getAd(AirActivity.this, zoneId, new ir.tapsell.sdk.AdRequestCallback() {
                @Override
                public void onResponse(final String[] adIds) {
                    // Binding and view changes are posted to the UI thread, so they do not depend
                    // on which thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first returned id is bound; any other ids in the array are
                            // not used.
                            TapsellNativeBannerManager.bindAd(AirActivity.this, manager, zoneId, adIds[0]);

                            Typeface yekanFont = Typeface.createFromAsset(AirActivity.this.getAssets(), "yekan.ttf");
                            Typeface iranSansFont = Typeface.createFromAsset(AirActivity.this.getAssets(), "iransansblack.ttf");

                            TextView adView = adParent.findViewById(R.id.cta);
                            titleText = adParent.findViewById(R.id.adTitle);
                            descText = adParent.findViewById(R.id.desc);
                            LinearLayout adLayout = adParent.findViewById(R.id.adCard);
                            RelativeLayout nextAdIcon = adParent.findViewById(R.id.nextlayout);
                            nextIcon = adParent.findViewById(R.id.nexticon);

                            titleText.setTextColor(Color.parseColor(configHelper.getString(getApplicationContext(), "v2_tapsell_title_color_12")));
                            descText.setTextColor(Color.parseColor(configHelper.getString(getApplicationContext(), "v2_tapsell_desc_color_12")));
                            adLayout.setBackgroundColor(Color.parseColor(configHelper.getString(getApplicationContext(), "v2_tapsell_back_color_12")));
                            nextAdIcon.setBackgroundColor(Color.parseColor(configHelper.getString(getApplicationContext(), "v2_tapsell_next_back_color_12")));

                            if (adView.getText() != null) {
                                titleText.setText(adView.getText().toString());
                                titleText.setTypeface(iranSansFont);
                            }
                            descText.setTypeface(yekanFont);

                            ViewCompat.setElevation(titleText, 1.0f);

                            if (configHelper.getInt(getApplicationContext(), "v2_tapsell_icon") == 1) {
                                RelativeLayout ratingLayout = adParent.findViewById(R.id.ratingLayout);
                                if(ratingLayout != null)
                                    ratingLayout.setVisibility(View.VISIBLE);

                                RateStarView rateStar = adParent.findViewById(R.id.rateReview);
                                if (rateStar != null) {
                                    rateStar.setStrokeEnabled(false);
                                    rateStar.setFullColor(Color.parseColor("#ffc600"));
                                    rateStar.setEmptyColor(Color.parseColor("#a0a0a0"));
                                }
                            }else{
                                LinearLayout contentLayout = adParent.findViewById(R.id.contentLayout);
                                if(contentLayout != null) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.weight = 29;
                                    contentLayout.setLayoutParams(params);
                                }
                            }

                            if (configHelper.getInt(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                                RelativeLayout sponsorLayout = adParent.findViewById(R.id.sponsorLayout);
                                if(sponsorLayout != null)
                                    sponsorLayout.setVisibility(View.VISIBLE);
                            }else{
                                LinearLayout contentLayout = adParent.findViewById(R.id.contentLayout);
                                if(contentLayout != null) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.weight = ((LinearLayout.LayoutParams)contentLayout.getLayoutParams()).weight + 1;
                                    contentLayout.setLayoutParams(params);
                                }
                            }

                            if (configHelper.getInt(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                                nextAnimation = AnimationUtils.loadAnimation(AirActivity.this.getApplicationContext(), R.anim.next_icon_anim);
                                nextIcon.setAnimation(nextAnimation);
                            }

                            if (configHelper.getInt(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                                titleAnimation = AnimationUtils.loadAnimation(AirActivity.this.getApplicationContext(), R.anim.title_anim);
                                titleText.setAnimation(titleAnimation);
                            }

                        }
                    });
                }
                @Override
                public void onFailed(String error) {
                    if (configHelper.getInt(AirActivity.this, "alternatead12") != 5) showAlternativeAd();
                }
            });

        }

    }

    /**
     * bringToFront reorders the overlay above its siblings so it covers the list; startRotation
     * then spins the spinner image.
     */
    public void showLoading(){

        loadingLayout.setVisibility(View.VISIBLE);

        loadingLayout.bringToFront();
        startRotation();
    }

    /**
     * Each animation is cancelled only where both it and its view exist. nextAnimation and
     * titleAnimation are each checked against two views, so one call also covers subIcon and
     * subtitleText when those are set.
     */
    public void cancelAnimations(){

        if(nextAnimation != null && nextIcon != null){
            nextAnimation.cancel();
            nextIcon.clearAnimation();
        }

        if(titleAnimation != null && titleText != null){
            titleAnimation.cancel();
            titleText.clearAnimation();
        }

        if(nextAnimation != null && subIcon != null){
            nextAnimation.cancel();
            subIcon.clearAnimation();
        }

        if(titleAnimation != null && subtitleText != null){
            titleAnimation.cancel();
            subtitleText.clearAnimation();
        }

        if(bottomAnimation != null && stationButton != null){
            bottomAnimation.cancel();
            stationButton.clearAnimation();
        }

    }

    /**
     * INVISIBLE hides the overlay but keeps its place in the layout. Clearing the animation also
     * drops the final frame that setFillAfter had kept.
     */
    public void hideLoading(){
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingSpinner.clearAnimation();
    }


    /**
     * Returns true only when the text parses as a JSON object; a JSON array or plain text returns
     * false.
     */
    public boolean isValidJson(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Performs one fetch of the station document. onPreExecute registers the task and starts the
     * 40-second watchdog, doInBackground stores a valid response in stationData, and onPostExecute
     * either reports a problem or fills the city spinner. The Boolean result carries nothing,
     * because doInBackground returns null.
     */
    public class DataFetchTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {

            // Connectivity is checked again on the background thread. When offline, nothing is
            // fetched and stationData keeps its prior value.
            if(configHelper.isOnline(AirActivity.this)){
                final HttpRequest link = new HttpRequest(configHelper.getString(AirActivity.this, "air_link_url"));
                try {
                    link.send(HttpRequest.HttpMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a response that parses as a JSON object reaches stationData, so a failed or
                // malformed request leaves it unchanged, which is null on the first run.
                if(link.getResponse() != null && isValidJson(link.getResponse())) {
                    stationData = link.getResponse();
                }
            }

            return null;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stored before the timer is built, so the timer's onFinish cancels this task.
            linkTask = this;
            showLoading();

            // start timer task
            loadingTimer = new CountDownTimer(40000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                // After 40000 ms with no result, it shows the toast, cancels this task with
                // interruption and hides the overlay; the 1000 ms ticks do nothing.
                @Override
                public void onFinish() {
                    Toast.makeText(AirActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                    linkTask.cancel(true);
                    hideLoading();
                }

            };

            loadingTimer.start();
        }

        /**
         * Has three outcomes. No data (null or whitespace only): toast, stop the watchdog, hide
         * the overlay. Valid JSON: decode it; an "error" key then gives a toast and hides the
         * overlay, otherwise the city spinner is filled. In that success path the overlay stays
         * up, because the station task started by the spinner shows and hides it.
         */
        @Override
        public void onPostExecute(Boolean isConnected) {

            if(stationData == null || stationData.trim().equals("")){
                Toast.makeText(AirActivity.this, "مشکلی پیش آمده است، دوباره سعی کنید", Toast.LENGTH_LONG).show();
                linkTask.cancel(true);
                if(loadingTimer != null)
                    loadingTimer.cancel();
                hideLoading();
            }
            else if(isValidJson(stationData)){
                // From here on stationData holds the decoded text, and every later reader sees
                // that form.
                stationData = configHelper.decodeData(stationData);
                try {
                    JSONObject reader = new JSONObject(stationData);
                    if(reader.has("error")){
                        Toast.makeText(AirActivity.this, "اطلاعات سنسورهای آلودگی هوا به‌روز نیستند. دقایقی دیگر دوباره سعی کنید.", Toast.LENGTH_LONG).show();
                        linkTask.cancel(true);
                        if(loadingTimer != null)
                            loadingTimer.cancel();
                        hideLoading();
                    }else{
                        populateCitySpinner();
                        linkTask.cancel(true);
                        if(loadingTimer != null)
                            loadingTimer.cancel();
                    }
                } catch (JSONException e) {
                    // A decoded document that no longer parses is only printed; the watchdog keeps
                    // running and hides the overlay when it ends.
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AirActivity.this, "مشکلی پیش آمده است، دوباره سعی کنید", Toast.LENGTH_LONG).show();
                linkTask.cancel(true);
                if(loadingTimer != null)
                    loadingTimer.cancel();
                hideLoading();
            }
        }
    }

    /**
     * Starts a DataFetchTask when online, otherwise only toasts; neither path retries. From API 11
     * the task runs on THREAD_POOL_EXECUTOR, so it can run alongside other AsyncTasks instead of
     * queueing on the default serial executor.
     */
    public void loadAirData(){
        if(configHelper.isOnline(this)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new DataFetchTask().execute();
        }else{
            Toast.makeText(AirActivity.this, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers the Play Services store page: the market scheme first, then the web page when no app
     * handles that scheme. The message is styled after show() because its views exist only from
     * then.
     */
    public void showPlayServicesDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(AirActivity.this).create();
        dialog.setMessage("خطا: کاربر گرامی، به نظر می‌رسد سرویس گوگل پلی یا همان Google Play Services در گوشی شما به‌روز نیست یا نصب نشده است. برای استفاده بهتر از هواشناس لطفا آخرین نسخه را از بازار یا گوگل پلی دانلود نموده و سپس در بخش حسابهای اندرویدی، وارد حساب گوگل خود شوید.");
        dialog.setIcon(android.R.drawable.ic_menu_info_details);
        dialog.setButton(Dialog.BUTTON_POSITIVE,  " نصب کن ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException err) {
                            // An ActivityNotFoundException from the market intent means no app
                            // claims that scheme, so the browser link is tried next.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                        }

                    }
                });

        dialog.setButton(Dialog.BUTTON_NEGATIVE,  " بی‌خیال ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();

        Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView alertMessage = dialog.findViewById(android.R.id.message);
        TextView buttonPositive = dialog.findViewById(android.R.id.button1);
        TextView buttonNegative = dialog.findViewById(android.R.id.button2);
        if(alertMessage != null && buttonPositive != null && buttonNegative != null){
            alertMessage.setTypeface(font);
            buttonPositive.setTypeface(font);
            buttonNegative.setTypeface(font);
            alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            alertMessage.setTextColor(Color.parseColor("#565656"));
            buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        }
    }

    /**
     * Request code 1 ties this method to the annotation, so EasyPermissions calls it again after a
     * grant. By then hasPermissions is true, and it does nothing.
     */
    @AfterPermissionGranted(1)
    public void requestLocationPermissionFirst(){
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // asked once: the prompt's answer resumes the screen, which would ask again
        if (!EasyPermissions.hasPermissions(this, perms) && !locationAsked){
            locationAsked = true;
            EasyPermissions.requestPermissions(this, "برای نمایش صحیح اطلاعات متناسب با مکان فعلی شما، دسترسی به مجوز Location الزامی است. لطفا با درخواست موافقت نمایید.", 1, perms);
        }
    }


    /**
     * Each call adds a new Adad banner to adadContainer on the UI thread. A load failure passes to
     * the alternate network unless that is Adad itself (1). With "v2_adadhide12" at 1, a strip of
     * 45 by 95 pixels is pinned to the container's top-left, holding a close icon 10 px from the
     * left and 4 px from the top.
     */
    public void loadAdadBanner(){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ir.adad.client.AdListener adListener = new ir.adad.client.AdListener() {
                        @Override
                        public void onRemoveAdsRequested() {

                        }

                        @Override
                        public void onMessageReceive(JSONObject arg0) {

                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            if (configHelper.getInt(AirActivity.this, "alternatead12") != 1) showAlternativeAd();
                        }
                    };

                    // The container becomes visible before the banner loads, and repeated calls
                    // add further banners rather than replacing one.
                    adadContainer.setVisibility(View.VISIBLE);
                    ir.adad.client.AdView adView = new ir.adad.client.Banner(AirActivity.this);
                    adView.setAdListener(adListener);
                    adadContainer.addView(adView);

                    if(configHelper.getInt(AirActivity.this, "v2_adadhide12") == 1){
                        final ImageView closeIcon = new ImageView(AirActivity.this);
                        RelativeLayout buttonStrip = new RelativeLayout(AirActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.leftMargin =  10;
                        params.topMargin =  4;

                        // Adding Relative Layout to it's parent Layout.
                        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        parentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        parentParams.height =  95;
                        parentParams.width = 45;

                        // The close icon is looked up by name in the app package; getIdentifier
                        // returns 0 when no drawable has that name.
                        closeIcon.setImageResource(getResources().getIdentifier("com.app.weatherclock:drawable/" + "ic_adclose", null, null));

                        adadContainer.addView(buttonStrip, parentParams);
                        buttonStrip.addView(closeIcon, params);

                        closeIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Random rand = new Random();
                                // nextInt(2) yields 0 or 1 with equal chance. 1 hides the banner
                                // container and 0 only re-applies enableAdadBanners, so about half
                                // of the taps on the icon close the banner.
                                int n = rand.nextInt(2);

                                if(n == 1)
                                    adadContainer.setVisibility(View.GONE);
                                else
                                    enableAdadBanners();
                            }
                        });

                        // Taps on the strip around the icon re-apply enableAdadBanners without
                        // hiding anything.
                        buttonStrip.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                enableAdadBanners();
                            }
                        });
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls Adad.enableBannerAds only when the config value "v2_adad12" and the stored preference
     * "v2_newactivity" both equal 1. It is called from onResume, onPause and the close strip.
     */
    public void enableAdadBanners(){
        if(configHelper.getInt(this, "v2_adad12") == 1){
            if(configHelper.getPrefInt(this, "v2_newactivity") == 1){
                try {
                    Adad.enableBannerAds();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates the banner layout with adContainer supplying layout parameters only, then attaches
     * it to dgContainer and makes that visible.
     */
    public void loadDgAd(){
        try{
            if(dgContainer != null){
                View mAdView = getLayoutInflater().inflate(R.layout.dg_ad_banner, adContainer, false);
                dgContainer.addView(mAdView);
                dgContainer.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the selected city's stations off the UI thread and shows them. Several tasks can
     * overlap when the city changes quickly, because loadStationList starts each one on the thread
     * pool. Only the task held in stationTask touches the list when done.
     */
    public class StationLoadTask extends AsyncTask<Void, Integer, Boolean> {
        public ArrayList<AirStation> stations;

        @Override
        public Boolean doInBackground(Void... voids) {


            // The city is read from ConfigHelper, where the spinner listener stored it before
            // starting this task. With no data, stations stays null and the failure toast follows.
            if(stationData != null)
                stations = new WeatherParser().parseAirStations(AirActivity.this, stationData, configHelper.getSelectedCity(AirActivity.this));

            return null;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The old adapter is removed first, so the previous city's stations do not stay listed
            // under the loading overlay.
            stationList.setAdapter(null);
            stationList.invalidate();
            showLoading();
        }

        @Override
        public void onPostExecute(Boolean isConnected) {
            // an earlier city's task that ends late leaves the list to the latest one
            if(this != stationTask)
                return;
            stationItems = stations;
            // A null list and an empty list both count as failure and show the toast.
            if(stationItems != null && stationItems.size() != 0){
                AirListAdapter listAdapter = new AirListAdapter(AirActivity.this, R.layout.air_list_item, stationItems);

                stationList.setAdapter(listAdapter);
                stationList.setDivider(null);
                stationList.setDividerHeight(0);

                // The name label, and the coordinates used by the station button, come from the
                // first station only, and only when it has a name.
                if(stationItems.get(0).stationName != null){
                    stationNameText.setText(String.valueOf(stationItems.get(0).stationName));
                    stationNameText.setVisibility(View.VISIBLE);
                    stationLat = String.valueOf(stationItems.get(0).latitude);
                    stationLng = String.valueOf(stationItems.get(0).longitude);
                }
            }else{
                Toast.makeText(AirActivity.this, "مشکلی پیش آمده است، دوباره سعی کنید", Toast.LENGTH_LONG).show();
            }
            // Only the current task reaches this line, so only it hides the overlay that every
            // task showed.
            hideLoading();
        }
    }

    /**
     * Does nothing without data. stationTask is replaced before execution, which makes any task
     * still running for an earlier city stale.
     */
    public void loadStationList(){
        if(stationData != null){
            stationTask = new StationLoadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                stationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                stationTask.execute();
        }
    }

    /**
     * Turns the spinner image about its centre from 0 to 20000 degrees over 300000 ms, about 55.6
     * turns in five minutes. Each setInterpolator call replaces the previous one, so the
     * decelerate interpolator is the one used. fillAfter holds the last angle until hideLoading
     * clears it.
     */
    public void startRotation(){
        RotateAnimation rotateAnimation;
                rotateAnimation=new RotateAnimation(0,20000f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setInterpolator(new DecelerateInterpolator());

        rotateAnimation.setDuration(300000);
        rotateAnimation.setFillAfter(true);
        loadingSpinner.startAnimation(rotateAnimation);
    }

    /**
     * Creates a Magnet banner on the UI thread and loads it into magnetContainer. Only the failure
     * callback acts: it passes to the alternate network unless that is Magnet (6).
     */
    public void loadMagnetBanner(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = "YOUR_MAGNET_AD_UNIT_ID";

                FrameLayout adLayout = findViewById(R.id.magnetContainer);

                final MagnetMobileBannerAd ad = MagnetMobileBannerAd.create(getApplicationContext());

                ad.setAdLoadListener(new MagnetAdLoadListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onPreload(int i, String error) {

                    }

                    @Override
                    public void onReceive() {

                    }

                    @Override
                    public void onFail(int i, String s) {
                        if (configHelper.getInt(AirActivity.this, "alternatead12") != 6) showAlternativeAd();
                    }
                });

                ad.load(adUnitId, adLayout);
            }
        });
    }

    /**
     * Adds a new Rayka banner to raykaContainer on the UI thread and shows the container; a null
     * container skips it.
     */
    public void loadRaykaBanner(){
        try{
            if(raykaContainer != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.raykaad.Banner rBanner = new com.raykaad.Banner(AirActivity.this);
                        raykaContainer.addView(rBanner);
                        raykaContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the city spinner from the keys the parser finds in stationData. The starting item is
     * stateName when the extra was given and found, else the stored city when found, else the
     * first item; for keys A, B, C and stateName C, the spinner starts at 2. Setting the adapter
     * and selection makes the spinner report a selection, which starts the first station load. The
     * containers are revealed one second later.
     */
    public void populateCitySpinner(){

        if(stationData != null){
            ArrayList<String> list = new ArrayList<String>();
            WeatherParser parser = new WeatherParser();
            ArrayList<String> data = parser.parseKeys(this, stationData);
            if(data != null){
                CitySpinnerAdapter dataAdapter = new CitySpinnerAdapter(this, R.layout.air_spinner_item, R.id.rowTextView, data);

                citySpinner.setAdapter(dataAdapter);
                if(hasStateExtra){
                    if(data.indexOf(stateName) != -1)
                        citySpinner.setSelection(data.indexOf(stateName));
                    else
                        citySpinner.setSelection(0);
                }else{
                    if(data.indexOf(configHelper.getSelectedCity(this)) != -1)
                        citySpinner.setSelection(data.indexOf(configHelper.getSelectedCity(this)));
                    else
                        citySpinner.setSelection(0);
                }

                // Posted on handler so onDestroy can drop it. Both views share fadeSet; in display
                // mode 0 the station button's fade is then replaced by title_anim, kept in
                // bottomAnimation so cancelAnimations can stop it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinnerContainer.setVisibility(View.VISIBLE);
                        citySpinner.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.VISIBLE);
                        stationButton.setVisibility(View.VISIBLE);

                        stationButton.setAnimation(fadeSet);
                        spinnerContainer.setAnimation(fadeSet);

                        if(configHelper.getDisplayMode(AirActivity.this) == 0 && stationButton != null){
                            bottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_anim);

                            stationButton.setAnimation(bottomAnimation);
                        }

                    }
                }, 1000);

            }
        }
    }

    /**
     * Shows a 320 by 50 Tapsell Plus banner in nativeTapsellPlus2. An error passes to the
     * alternate network unless that is this banner (8), and exceptions from the call are printed.
     */
    public void loadTapsellPlusBanner() {

        try {
            if (configHelper.getInt(AirActivity.this, "v2_tapsell_plus_activation") == 1) {
                ViewGroup adParent = findViewById(R.id.nativeTapsellPlus2);
                adParent.setVisibility(View.VISIBLE);

                TapsellPlus.showBannerAd(this, adParent, configHelper.getString(getApplicationContext(), "air_plus_standard_zone_id"), TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {

                    @Override
                    public void response() {

                    }

                    @Override
                    public void error(String error) {
                        if (configHelper.getInt(AirActivity.this, "alternatead12") != 8) showAlternativeAd();
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // A failing network calls this only when the alternate is another network; its own failure
    // would call it again without end.
    public void showAlternativeAd(){

        // Maps the configured number to one loader: 0 web ad, 1 Adad, 2 Dg, 3 ClickYab, 4 Rayka, 5
        // Tapsell native, 6 Magnet, 7 Tapsell Plus native, 8 Tapsell Plus banner; any other value
        // loads nothing. Example: with alternate 3 and Adad failing, ClickYab loads, and a
        // ClickYab failure then stops at its own check against 3. The web ad has no failure
        // hand-off.
        int alternate = configHelper.getInt(this, "alternatead12");

        if(alternate == 0){
            loadHavaWebAd();
        }
        else if(alternate == 1){
            loadAdadBanner();
        }
        else if(alternate == 2){
            loadDgAd();
        }
        else if(alternate == 3){
            loadClickYabBanner();
        }
        else if(alternate == 4){
            loadRaykaBanner();
        }
        else if(alternate == 5){
            loadTapsellNativeAd();
        }
        else if(alternate == 6){
            loadMagnetBanner();
        }
        else if(alternate == 7){
            loadTapsellPlusNativeAd();
        }
        else if(alternate == 8){
            loadTapsellPlusBanner();
        }
    }

    /**
     * Each network is checked on its own flags, so several banners and full-screen ads can load
     * together. This is every network's first load; showAlternativeAd is reached only from a
     * network's failure callback. The full-screen ClickYab, Dgad and Rayka ads and the Magnet call
     * each sit in their own try, so one exception does not stop the rest.
     */
    public void showAds(){
        if(configHelper.getInt(this, "v2_hava_ad_12") == 1){
            if(configHelper.isOnline(this))
                loadHavaWebAd();
        }
        if(configHelper.getInt(this, "v2_tapsell_activation") == 1){
            if(configHelper.getInt(AirActivity.this, "v2_tapsell_native_12") == 1)
                loadTapsellNativeAd();
        }
        if( configHelper.getInt(this, "v2_tapsell_plus_activation") == 1){
                if (configHelper.getInt(AirActivity.this, "v2_tapsell_plus_native_12") == 1)
                    loadTapsellPlusNativeAd();
        }

        if( configHelper.getInt(this, "v2_tapsell_plus_activation") == 1){
                if (configHelper.getInt(AirActivity.this, "v2_tapsell_plus_mobile_12") == 1)
                    loadTapsellPlusBanner();
        }

        if(configHelper.getInt(this, "v2_click12") == 1){
            loadClickYabBanner();
        }


        if(configHelper.getInt(this, "v2_fullclick12") == 1){
            try{
                final ClickYabFullAd cFull = new ClickYabFullAd(this, "YOUR_CLICKYAB_TOKEN");

                cFull.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(configHelper.getInt(this, "v2_adad12") == 1){
            loadAdadBanner();
        }


        if(configHelper.getInt(this, "v2_dg12") == 1){
            loadDgAd();
        }
        if(configHelper.getInt(this, "v2_rayka_12") == 1){
            loadRaykaBanner();
        }

        if(configHelper.getInt(this, "v2_fulldg12") == 1){
            try{
                Dgad.showRandomPopup(this);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(configHelper.getInt(this, "v2_full_rayka_12") == 1){
            try{
                RaykaAdManager.initialize(this);
                RaykaAdManager.showFullAd(this);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(configHelper.getInt(this, "v2_magnet_native_12") == 1){
            try{
               loadMagnetBanner();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Setup runs inside havaWebView.post, so it happens on the UI thread through the view's queue.
     * The ad layout shows when a page finishes and hides on a load error. The app handles every
     * link the page follows, instead of the WebView.
     */
    public void loadHavaWebAd() {
        try{
            havaWebView.post(new Runnable() {
                @Override
                public void run() {
                    havaWebView.getSettings().setJavaScriptEnabled(true);
                    havaWebView.setVerticalScrollBarEnabled(false);
                    havaWebView.setHorizontalScrollBarEnabled(false);
                    havaWebView.loadUrl(configHelper.getString(AirActivity.this.getApplicationContext(), "hava_ad_url"));

                    havaWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url){
                            havaAdLayout.setVisibility(View.VISIBLE);
                        }

                        // This overload exists from API 23 and is called for any failed resource,
                        // not only the main page, so any such error hides the layout.
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            havaAdLayout.setVisibility(View.GONE);
                        }

                        // Returning true on every path keeps the WebView from loading the link
                        // itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // Decoded as UTF-8 so an encoded class marker can still be found.
                            String decodedUrl = null;
                            try {
                                decodedUrl = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            // a class name between {{ and }} opens that activity of the app
                            if(decodedUrl.contains("{{")){
                                // Takes the text between the first {{ and the last }}; for
                                // "x{{com.app.weatherclock.HelloActivity}}" it yields
                                // com.app.weatherclock.HelloActivity. If }} is missing or comes
                                // first, the result is empty, Class.forName fails, and the
                                // exception is only printed.
                                String result = decodedUrl.lastIndexOf("}}") > decodedUrl.indexOf("{{") ? decodedUrl.substring(decodedUrl.indexOf("{{") + 2, decodedUrl.lastIndexOf("}}")) : "";
                                Intent intent;
                                try {
                                    intent = new Intent(getApplicationContext(), Class.forName(result));
                                    startActivity(intent);
                                    return true;
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                                return true;

                            }else{
                                // Any other link opens through ACTION_VIEW with the undecoded URL.
                                // When no app can handle it, the exception is printed.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }});
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the ClickYab banner layout into clickYabContainer on the UI thread, then finds the
     * banner by id across the whole activity. When no ad comes, it passes to the alternate network
     * unless that is ClickYab (3).
     */
    public void loadClickYabBanner(){

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View mAdView = getLayoutInflater().inflate( R.layout.clickyab_banner, adContainer, false);
                    clickYabContainer.addView(mAdView);
                    clickYabContainer.setVisibility(View.VISIBLE);
                    com.clickyab.Banner banner = AirActivity.this.findViewById(R.id.get_clickyab_ad_view);

                    banner.setClickYabAdListener(new ClickYabAdListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onLoadFinished() {
                        }

                        @Override
                        public void onNoAds(int error_code, String error_message) {
                            if (configHelper.getInt(AirActivity.this, "alternatead12") != 3) showAlternativeAd();
                        }

                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
