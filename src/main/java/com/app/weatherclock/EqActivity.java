/*
 * Builds the earthquake screen: a two-tab pager, a background job that subscribes the device to
 * earthquake push topics once, and a set of ad placements, each switched on by an integer setting
 * read through WeatherPrefs. onCreate wires the views and schedules loadAds after a configurable
 * delay. When the screen was not opened from another activity, onCreate also preloads the exit
 * video ads, whose callbacks set the ready flags that onBackPressed later reads. Each banner
 * method reports a failed load to loadAlternateAd, which picks one fallback placement from the
 * "alternatead17" setting. onResume asks for location access and, if configured, for the device's
 * location service.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.clickyab.ClickYabAdListener;
import com.clickyab.ClickYabFullAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetMobileBannerAd;

import app.speedtest.core.SpeedCheckerInitializer;

import app.weather.ChartFragment;
import app.weather.CityRepository;
import app.weather.ForecastFragment;
import app.weather.HomePagerAdapter;
import app.weather.WeatherPrefs;

import ads.video.RaykaAdManager;

import ir.adad.client.AdView;
import ir.adad.client.Adad;
import ir.adad.client.Banner;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;

public class EqActivity extends AppCompatActivity implements ForecastFragment.FragmentListener,
        ChartFragment.ChartListener {

    /**
     * Runs only the delayed loadAds call; onDestroy clears it, so a pending load never touches the
     * views of a destroyed screen.
     */
    public final Handler handler = new Handler();
    /**
     * Records each earthquake topic as it is subscribed; SubscribeTopicsTask uses it from a
     * background thread through subscribeTopic.
     */
    public CityRepository stateStore = new CityRepository();
    /**
     * Source of every feature flag, zone id, color and delay used below; the integer flags are
     * compared with 1 to mean "on".
     */
    public WeatherPrefs settings = new WeatherPrefs();
    /**
     * Set from the "isFromActivity" intent extra and false when the extra is missing. When true,
     * onCreate skips the exit-ad preloads and back simply returns RESULT_OK.
     */
    public Boolean isFromActivity = false;

    public TextView backButton;
    public TextView titleView;
    public RelativeLayout startLayout;
    public RelativeLayout skipLayout;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Animation titleAnimation;
    public TextView adTitle;
    public ImageView adIcon;
    public TextView adDescription;
    public RelativeLayout webContainer;
    /**
     * Set by the ad callbacks started in onCreate and read only by onBackPressed;
     * tapsellVideoReady and tapsellAd are set together when the video becomes available.
     */
    public boolean tapsellVideoReady = false;
    public boolean plusAdReady = false;
    /**
     * Becomes true on the first permission prompt and is never cleared, so the activity asks at
     * most once during its lifetime.
     */
    public boolean locationAsked = false;
    public TapsellAd tapsellAd = null;
    /**
     * Set when onBackPressed prepares its confirmation dialog. Nothing shown here resets it, so
     * once true it stays true for the rest of the activity.
     */
    public boolean showingEndDialog = false;

    /**
     * Passed to the ClickYab and Dg banners only as the parent used to build their layout params;
     * the banners themselves are added to their own containers.
     */
    public LinearLayout bannerParent;
    public RelativeLayout clickYabContainer;
    public RelativeLayout adadContainer;
    public RelativeLayout havaAdLayout;
    public RelativeLayout raykaContainer;

    public WebView webView;
    public Toolbar toolbar;
    /**
     * Starts as an empty AnimationSet and is replaced by the loaded "next" animation when a native
     * ad is styled with that option on.
     */
    public Animation nextAnimation = new AnimationSet(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary));
        }
        // Missing extras leave isFromActivity false; any failure while reading them is logged, and
        // the screen continues as if it was opened directly.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isFromActivity = extras.getBoolean("isFromActivity", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both speed flags must be 1 before the initializer runs. A failure is logged and does not
        // stop the screen from building.
        if (settings.getIntSetting(this, "v3_speed_enabled2") == 1 &&
                settings.getIntSetting(this, "v3_speed_enabled") == 1) {
            try {
                SpeedCheckerInitializer.initialize(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView = findViewById(R.id.eq_web);
        webContainer = findViewById(R.id.webview_container);
        RelativeLayout igapContainer = findViewById(R.id.igap_container);
        RelativeLayout ir360Container = findViewById(R.id.ir360_container);
        bannerParent = findViewById(R.id.ad_container_eq);
        clickYabContainer = findViewById(R.id.click_container);
        adadContainer = findViewById(R.id.adad_container);
        havaAdLayout = findViewById(R.id.havaad_container);
        raykaContainer = findViewById(R.id.rayka_container);
        RelativeLayout magnetContainer = findViewById(R.id.magnet_container);
        backButton = findViewById(R.id.back_button);
        startLayout = findViewById(R.id.start_button);
        skipLayout = findViewById(R.id.skip_button);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Typeface iransansFont = Typeface.createFromAsset(getAssets(),
                "iransansblack.ttf");
        Typeface yekanFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        titleView = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The adapter must be set before setupWithViewPager, because the tabs are created from its
        // pages; the loop below then replaces each tab's default view.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        backButton.setTypeface(yekanFont);
        titleView.setTypeface(iransansFont);
        titleView.setText("هشدار زلزله");
        backButton.setText("بازگشت");
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 gets the first label and every later index gets the second one, however many pages
        // the adapter reports.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView customTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            Typeface yekanFont2 = Typeface.createFromAsset(getAssets(), "yekan.ttf");
            customTab.setTypeface(yekanFont2);
            if (i == 0) {
                customTab.setText("هشدار زلزله");
            } else {
                customTab.setText("لیست زلزله‌ها");
            }
            tab.setCustomView(customTab);
        }
        // Opens on the second page, index 1, instead of the first.
        viewPager.setCurrentItem(1);
        // The delay in milliseconds comes from "v2_addelay17". The runnable goes through handler,
        // so it runs on the main thread and is dropped if onDestroy runs first.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadAds();
            }
        }, settings.getIntSetting(this, "v2_addelay17"));
        try {
            // A stored value of 0 means the topic subscription has not run yet. The task sets it
            // to 1 at its end, so later launches skip this block. The block also needs Google Play
            // services to report SUCCESS.
            if (settings.getEqInitialAlerts(this) == 0) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                        .getInstance();
                int resultCode = googleApiAvailability
                        .isGooglePlayServicesAvailable(this);
                if (resultCode == ConnectionResult.SUCCESS) {
                    // From Honeycomb on, executeOnExecutor puts the task on the shared thread pool
                    // rather than the serial executor that plain execute uses on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new SubscribeTopicsTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new SubscribeTopicsTask().execute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a screen opened directly shows the start button, hides skip, and preloads the exit
        // ads that onBackPressed may play.
        if (!isFromActivity) {
            startLayout.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
            if (settings.getIntSetting(this,
                    "v2_tapsell_plus_activation") == 1) {
                if (settings.getIntSetting(this,
                        "v2_interstitial_tapsell_plus_17") == 1) {
                    // The zone id comes from "ending_Interstitial_tapsell_plus_17". Only a
                    // successful response sets plusAdReady; on error the flag stays false, and
                    // back then leaves without that ad.
                    TapsellPlus.requestRewardedVideo(this,
                            settings.getStringSetting(getApplicationContext(),
                                    "ending_Interstitial_tapsell_plus_17"), new AdRequestCallback() {
                                @Override
                                public void response() {
                                    plusAdReady = true;
                                }

                                @Override
                                public void error(String message) {

                                }

                            });
                }
            }
            // Java groups && before ||, so this reads as (activation and ending video) or the
            // back-video flag; the request is made when either side holds.
            if (settings.getIntSetting(this, "v2_tapsell_activation") == 1 && settings.getIntSetting(this, "v2_videoendingtapsell17") == 1 ||
                    settings.getIntSetting(this, "v2_videobacktapsell17") == 1) {
                TapsellAdRequestOptions requestOptions =
                        new TapsellAdRequestOptions(1);
                Tapsell.requestAd(this, settings.getStringSetting(getApplicationContext(),
                        "ending_video_tapsell_17"), requestOptions,
                        new TapsellAdRequestListener() {
                            @Override
                            public void onAdAvailable(TapsellAd ad) {
                                // Stores the ad for onBackPressed and registers a reward listener
                                // through the static Tapsell.setRewardListener. That listener only
                                // records an event when a video finishes.
                                tapsellVideoReady = true;
                                tapsellAd = ad;
                                Tapsell.setRewardListener(new TapsellRewardListener() {
                                    @Override
                                    public void onAdShowFinished(TapsellAd tapsellAd,
                                                                 boolean b) {
                                        Havashenas.getInstance().sendEvent("Advertisement",
                                                "Tapsell Video Finished", "");
                                    }
                                });
                            }

                            // A missing ad, lack of network, error or expiry changes no field, so
                            // back treats the video as unavailable only if it never arrived.
                            @Override
                            public void onNoAdAvailable() {

                            }

                            @Override
                            public void onNoNetwork() {

                            }

                            @Override
                            public void onError(String message) {

                            }

                            @Override
                            public void onExpiring(TapsellAd tapsellAd) {

                            }
                        }
                );
            }
        }

        // Opens HelloActivity and finishes this screen at once, so it does not remain under the
        // new one on the back stack.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EqActivity.this, HelloActivity.class);
                startActivityForResult(i, 0);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including a
        // delayed loadAds that has not fired yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwarding to EasyPermissions lets it call methods annotated @AfterPermissionGranted
        // with a matching code (here 1) once the grant arrives.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This flag and the service check below work independently. With both on and the service
        // enabled, requestLocationPermissionFirst is called twice in one resume, and locationAsked
        // keeps the second call from prompting again.
        if (settings.getIntSetting(this, "v2_air_activity_gps") == 1) {
            requestLocationPermissionFirst();
        }

        if (settings.getIntSetting(this, "v2_air_activity_gps_android_service") == 1) {
            // Each provider is checked in its own try, so a failure on one counts as disabled
            // without skipping the other check.
            LocationManager lm = (LocationManager) getSystemService(
                    this.LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            boolean network_enabled = false;
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // The dialog appears only when both GPS and network location are off. It cannot be
            // cancelled by back or an outside tap, so the user must press one of its buttons.
            if (!gps_enabled && !network_enabled) {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("به نظر می‌رسد که سرویس Location دستگاه شما روشن نمی‌باشد. برای دریافت دقیق اطلاعات متناسب با مکان فعلی شما، باید آن را فعال نمایید.");
                dialog.setCancelable(false);
                // The positive button opens the system location settings. Failure to start that
                // screen is logged instead of crashing.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, " فعال‌سازی ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                            Havashenas.getInstance().sendEvent("Location_Service",
                                    "GPS Enablig Clicked", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The dismiss button, whose listener does nothing but close the dialog, exists
                // only when this setting is 1. Otherwise the settings button is the only way out.
                if (settings.getIntSetting(this,
                        "v2_location_service_cancel_dialog") == 1) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                // The dialog's message and button views exist only after show(), so fonts are
                // applied afterwards, and only when all three views are found.
                dialog.show();
                Typeface yekanFont = Typeface.createFromAsset(getAssets(),
                        "yekan.ttf");
                TextView messageText = dialog.findViewById(android.R.id.message);
                TextView positive = dialog.findViewById(android.R.id.button1);
                TextView negative = dialog.findViewById(android.R.id.button2);
                if (messageText != null && positive != null && negative != null) {
                    messageText.setTypeface(yekanFont);
                    positive.setTypeface(yekanFont);
                    negative.setTypeface(yekanFont);
                }
                Havashenas.getInstance().sendEvent("Location_Service",
                        "GPS Not Enabled Alert", "");
            } else {
                // Location services are on, so the next step is the permission prompt.
                requestLocationPermissionFirst();
            }
        }
    }

    /**
     * Each placement has its own flag and is tried in this fixed order; several may appear at
     * once. The native and Plus placements also need their network's activation flag. Only the
     * full-screen ones and Magnet are wrapped here, so their failures are logged without stopping
     * later placements.
     */
    public void loadAds() {

        if (settings.getIntSetting(this,
                "v2_hava_ad_17") == 1) {
            // The web ad loads only while a network is available; otherwise it is skipped with no
            // fallback.
            if (settings.isNetworkAvailable(this)) {
                loadHavaAd();
            }
        }

        if (settings.getIntSetting(this,
                "v2_tapsell_native_17") == 1) {
            if (settings.getIntSetting(this, "v2_tapsell_activation") == 1) {
                showTapsellNative();
            }
        }

        if (settings.getIntSetting(this,
                "v2_tapsell_plus_native_17") == 1) {
            if (settings.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
                showTapsellPlusNative();
            }
        }

        if (settings.getIntSetting(this,
                "v2_tapsell_plus_mobile_17") == 1) {
            if (settings.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
                showTapsellPlusBanner();
            }
        }

        if (settings.getIntSetting(this,
                "v2_click17") == 1) {
            showClickYabBanner();
        }

        if (settings.getIntSetting(this,
                "v2_fullclick17") == 1) {
            try {
                ClickYabFullAd mFullAd;
                String API_KEY = "YOUR_CLICKYAB_API_KEY";
                mFullAd = new ClickYabFullAd(this, API_KEY);
                mFullAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (settings.getIntSetting(this,
                "v2_adad17") == 1) {
            showAdadBanner();
        }

        if (settings.getIntSetting(this,
                "v2_dg17") == 1) {
            showDgBanner();
        }

        if (settings.getIntSetting(this,
                "v2_rayka_17") == 1) {
            showRaykaBanner();
        }

        if (settings.getIntSetting(this,
                "v2_fulldg17") == 1) {
            try {
                // Shows a full-screen popup. Any exception is logged so the remaining placements
                // still run.
                Dgad.showRandomPopup(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (settings.getIntSetting(this,
                "v2_full_rayka_17") == 1) {
            try {
                // init must run before showFull; both are in one try, so a failed init skips the
                // show.
                RaykaAdManager.init(this);
                RaykaAdManager.showFull(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (settings.getIntSetting(this,
                "v2_magnet_native_17") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Used both as a direct placement and as fallback 0. All WebView calls are posted to the
     * view's own thread, so callers on other threads can use it. The page address comes from the
     * "hava_ad_url" setting.
     */
    public void loadHavaAd() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.loadUrl(settings.getStringSetting(
                            getApplicationContext(), "hava_ad_url"));
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The container is shown only after a page finishes and hidden on a
                            // load error, so the banner area appears only when content actually
                            // arrives.
                            webContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view,
                                                    WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);

                            webContainer.setVisibility(View.GONE);
                        }

                        // Every navigation is intercepted and true is returned, so the WebView
                        // never follows a link itself; links go either to an activity in the app
                        // or to an outside handler.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                String url) {

                            String decodedURL = null;
                            try {
                                // The URL is decoded first so that percent-encoded braces still
                                // match the "{{" test below.
                                decodedURL = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            // A link of the form {{class.Name}} opens that activity inside the app
                            if (decodedURL.contains("{{")) {
                                // Takes the text between the first "{{" and the last "}}".
                                // Example: ".../{{com.app.weatherclock.HelloActivity}}" yields
                                // "com.app.weatherclock.HelloActivity". If "}}" is missing or
                                // comes first, the name is empty, Class.forName cannot resolve it,
                                // and the error is logged.
                                String activityToStartStr = decodedURL.lastIndexOf("}}") > decodedURL.indexOf("{{") ? decodedURL.substring(decodedURL.indexOf("{{") + 2, decodedURL.lastIndexOf("}}")) : "";

                                try {
                                    Intent activityToStart = new Intent(getApplicationContext(), Class.forName(activityToStartStr));
                                    startActivity(activityToStart);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other link goes to an outside app through ACTION_VIEW. If no
                                // app handles it, ActivityNotFoundException is logged.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                try {
                                    startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread because it can be reached from other networks' failure callbacks. The
     * banner loads into the audio_banner frame.
     */
    public void showMagnetBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout = findViewById(R.id.audio_banner);
                MagnetMobileBannerAd magnetMobileBannerAd = MagnetMobileBannerAd.create(getApplicationContext());
                magnetMobileBannerAd.setAdLoadListener(new MagnetAdLoadListener() {
                    @Override
                    public void onFail(int i, String s) {
                        // Falls back only when the configured alternate is not this network (6),
                        // so Magnet never calls itself again.
                        if (settings.getIntSetting(EqActivity.this, "alternatead17") != 6) loadAlternateAd();
                    }

                    @Override
                    public void onReceive() {

                    }

                    @Override
                    public void onPreload(int i, String s) {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                magnetMobileBannerAd.load("YOUR_MAGNET_AD_UNIT_ID",frameLayout);
            }
        });
    }

    /**
     * The activation check is repeated here because loadAlternateAd can reach this method without
     * passing through loadAds' checks.
     */
    public void showTapsellNative() {
        if (settings.getIntSetting(this, "v2_tapsell_activation") == 1) {
            final LinearLayout adParent = findViewById(R.id.native_ad_parent);
            // The template is inflated into native_ad_parent before the request, so the binding
            // below only fills views that already exist.
            final TapsellNativeBannerViewManager bannerViewManager = new TapsellNativeBannerManager.Builder()
                    .setParentView(adParent)
                    .setContentViewTemplate(R.layout.native_banner_fullscreen_template)
                    .setAppInstallationViewTemplate(R.layout.native_banner_fullscreen_template)
                    .inflateTemplate(this);
            final String zoneId = settings.getStringSetting(getApplicationContext(),
                    "eq_zone_id");
            // The zone id is read once from "eq_zone_id" and captured, so the request and the
            // later bindAd use the same zone.
            TapsellNativeBannerManager.getAd(this, zoneId, new ir.tapsell.sdk.AdRequestCallback() {
                @Override
                public void onResponse(final String[] adIds) {
                    // The response is moved to the UI thread before binding and styling. Only the
                    // first returned ad id is bound.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TapsellNativeBannerManager.bindAd(EqActivity.this, bannerViewManager,
                                    zoneId, adIds[0]);
                            Typeface yekanFont = Typeface.createFromAsset(getAssets(),
                                    "yekan.ttf");
                            Typeface titleFont = Typeface.createFromAsset(getAssets(),
                                    "iransansblack.ttf");
                            TextView sponsored = adParent.findViewById(R.id.txt_sponsored_sponsored);
                            adTitle = adParent.findViewById(R.id.tapsell_title);
                            adDescription = adParent.findViewById(R.id.txt_sponsored_desc);
                            LinearLayout nativeAdFullLayout = adParent.findViewById(R.id.ll_root_native_banner_ad);
                            RelativeLayout nextButton = adParent.findViewById(R.id.button_sponsored_view);
                            adIcon = adParent.findViewById(R.id.ivIcon);
                            // Each color string is parsed with Color.parseColor, which accepts
                            // forms such as "#RRGGBB", "#AARRGGBB" or a color name and throws
                            // IllegalArgumentException on anything else.
                            adTitle.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                    "v2_tapsell_title_color_17")));
                            adDescription.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                    "v2_tapsell_desc_color_17")));
                            nativeAdFullLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                    "v2_tapsell_back_color_17")));
                            nextButton.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                    "v2_tapsell_next_back_color_17")));
                            // The title view is given the sponsored label's text and the heavy
                            // title font, so the label's text appears in the title position.
                            if (sponsored.getText() != null) {
                                adTitle.setText(sponsored.getText().toString());
                                adTitle.setTypeface(titleFont);
                            }
                            adDescription.setTypeface(yekanFont);
                            ViewCompat.setElevation(adTitle, 1.0f);
                            // With the icon option on, the icon background and rating stars are
                            // shown, with gold full stars and grey empty stars. With it off, the
                            // text column gets zero width and weight 29, so its size comes from
                            // its weight among the row's children.
                            if (settings.getIntSetting(getApplicationContext(),
                                    "v2_tapsell_icon") == 1) {
                                RelativeLayout iconBack = adParent.findViewById(R.id.back_icon);
                                if (iconBack != null) {
                                    iconBack.setVisibility(View.VISIBLE);
                                }
                                RateStarView rateStarView = adParent.findViewById(R.id.rate_sponsored);
                                if (rateStarView != null) {
                                    rateStarView.setStrokeEnabled(false);
                                    rateStarView.setFullColor(Color.parseColor("#ffc600"));
                                    rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                                }
                            } else {
                                LinearLayout textLayout = adParent.findViewById(R.id.ll_sp_title_desc);
                                if (textLayout != null) {
                                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    textLayoutParams.weight = 29;
                                    textLayout.setLayoutParams(textLayoutParams);
                                }
                            }
                            // The sponsored option shows its badge. With it off, the text column's
                            // weight grows by one. Example: icon off and sponsored off gives 29
                            // from the branch above, then 30 here. The icon branch must therefore
                            // run first.
                            if (settings.getIntSetting(getApplicationContext(),
                                    "v2_tapsell_sponsored") == 1) {
                                RelativeLayout sponsoredLayout = adParent.findViewById(R.id.sponsored_back_sponsored);
                                if (sponsoredLayout != null) {
                                    sponsoredLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                LinearLayout textLayout = adParent.findViewById(R.id.ll_sp_title_desc);
                                if (textLayout != null) {
                                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    textLayoutParams.weight = ((LinearLayout.LayoutParams) textLayout.getLayoutParams()).weight + 1;
                                    textLayout.setLayoutParams(textLayoutParams);
                                }
                            }
                            // The loaded animations are stored in the shared fields and attached
                            // to the icon and title views that this method just assigned.
                            if (settings.getIntSetting(getApplicationContext(),
                                    "v2_tapsell_next_anim") == 1) {
                                nextAnimation = AnimationUtils.loadAnimation(
                                        getApplicationContext(), R.anim.next);
                                adIcon.setAnimation(nextAnimation);
                            }
                            if (settings.getIntSetting(getApplicationContext(),
                                    "v2_tapsell_title_anim") == 1) {
                                titleAnimation = AnimationUtils.loadAnimation(
                                        getApplicationContext(), R.anim.title);
                                adTitle.setAnimation(titleAnimation);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String message) {
                    // Falls back only when the alternate is not this placement (5), so a failing
                    // native ad cannot request itself again.
                    if (settings.getIntSetting(EqActivity.this, "alternatead17") != 5) loadAlternateAd();
                }
            });
        }
    }

    // A failing network calls this only when the alternate is another network; its own failure
    // would call it again without end.
    public void loadAlternateAd() {
        // The setting is read again for each comparison. 0 loads the web ad, 1 Adad, 2 Dg, 3
        // ClickYab, 4 Rayka, 5 the native ad, 6 Magnet, 7 Plus native and 8 Plus banner; any other
        // value shows nothing. Example: Magnet fails while the setting is 2, so showDgBanner runs.
        // Dg, Rayka and the web ad have no failure path back here, so the chain ends with them.
        if (settings.getIntSetting(EqActivity.this,
                "alternatead17") == 0) {
            loadHavaAd();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 1) {
            showAdadBanner();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 2) {
            showDgBanner();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 3) {
            showClickYabBanner();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 4) {
            showRaykaBanner();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 5) {
            showTapsellNative();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 6) {
            showMagnetBanner();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 7) {
            showTapsellPlusNative();
        } else if (settings.getIntSetting(this,
                "alternatead17") == 8) {
            showTapsellPlusBanner();
        }
    }

    /**
     * Runs on the UI thread. The container is made visible before the banner loads, and each call
     * adds another banner view to it.
     */
    public void showAdadBanner() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ir.adad.client.AdListener adListener = new ir.adad.client.AdListener() {

                        @Override
                        public void onMessageReceive(JSONObject message) {

                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdFailedToLoad() {
                            // Falls back only when the alternate is not Adad (1).
                            if (settings.getIntSetting(EqActivity.this, "alternatead17") != 1) loadAlternateAd();
                        }

                        @Override
                        public void onRemoveAdsRequested() {

                        }
                    };
                    adadContainer.setVisibility(View.VISIBLE);
                    AdView adView = new Banner(EqActivity.this);
                    adView.setAdListener(adListener);
                    adadContainer.addView(adView);
                    // The close overlay is a 45 by 95 wrapper pinned to the container's top-left
                    // corner, with the icon inside it offset by 10 and 4. These sizes are raw
                    // pixels, not dp.
                    if (settings.getIntSetting(EqActivity.this,
                            "v2_adadhide17") == 1) {
                        ImageView adClose = new ImageView(EqActivity.this);
                        RelativeLayout relativeIcon = new
                                RelativeLayout(EqActivity.this);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        iconParams.leftMargin = 10;
                        iconParams.topMargin = 4;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.height = 95;
                        layoutParams.width = 45;
                        // The close drawable is looked up by its full resource name at runtime
                        // instead of through R.
                        int drawableId = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        adClose.setImageResource(drawableId);
                        adadContainer.addView(relativeIcon, layoutParams);
                        relativeIcon.addView(adClose, iconParams);
                        adClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The close icon hides the banner only half of the time
                                int min = 0;
                                int max = 2;
                                Random r = new Random();
                                // With min 0 and max 2, nextInt(2) returns 0 or 1. Only 1 hides
                                // the container; 0 calls enableAdadBanner instead.
                                int randomChoice = r.nextInt(max - min) + min;
                                if (randomChoice == 1) {
                                    adadContainer.setVisibility(View.GONE);
                                } else {
                                    enableAdadBanner();
                                }
                            }
                        });
                        // Taps on the wrapper around the icon never hide the banner; they only go
                        // through enableAdadBanner.
                        relativeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enableAdadBanner();
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableAdadBanner() {
        // Acts only when the Adad placement flag is on and the value read by getPrefInt for
        // "v2_newactivity" is 1. A failure of the library call is logged.
        if (settings.getIntSetting(EqActivity.this, "v2_adad17") == 1 &&
                settings.getPrefInt(this,
                        "v2_newactivity") == 1) {
            try {
                Adad.enableBannerAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The 1 in the annotation matches the request code below. After a grant, EasyPermissions calls
     * this method again; hasPermissions is then true, so no second prompt appears.
     */
    @AfterPermissionGranted(1)
    public void requestLocationPermissionFirst() {
        // Only fine location is requested; a held permission or an earlier prompt makes the call a
        // no-op.
        String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        // asked once: the prompt's answer resumes the screen, which would ask again
        if (!EasyPermissions.hasPermissions(this, perms) && !locationAsked) {
            locationAsked = true;
            EasyPermissions.requestPermissions(this,
                    "برای نمایش صحیح اطلاعات متناسب با مکان فعلی شما، دسترسی به مجوز Location الزامی است. لطفا با درخواست موافقت نمایید.",
                    1, perms);
        }
    }

    /**
     * The banner layout is inflated with bannerParent only for its layout params and then added to
     * clickYabContainer. findViewById searches the whole activity, so after repeated calls it
     * returns the first "yabBanner" found.
     */
    public void showClickYabBanner() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View banner = getLayoutInflater().inflate(
                            R.layout.click_yab_banner, bannerParent, false);
                    clickYabContainer.addView(banner);
                    clickYabContainer.setVisibility(View.VISIBLE);
                    com.clickyab.Banner clickYabBanner = findViewById(R.id.yabBanner);
                    clickYabBanner.setClickYabAdListener(new ClickYabAdListener() {
                        @Override
                        public void onNoAds(int errorCode, String message) {
                            // Falls back only when the alternate is not ClickYab (3).
                            if (settings.getIntSetting(EqActivity.this, "alternatead17") != 3) loadAlternateAd();
                        }

                        @Override
                        public void onLoadFinished() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the Dg layout to havaAdLayout directly, without runOnUiThread, so it expects to be
     * called on the main thread. It registers no failure listener and so never triggers a
     * fallback.
     */
    public void showDgBanner() {
        try {
            if (havaAdLayout != null) {
                View banner = getLayoutInflater().inflate(
                        R.layout.dg_banner2, bannerParent, false);
                havaAdLayout.addView(banner);
                havaAdLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the banner on the UI thread and adds it to raykaContainer. It has no load listener,
     * so a failed Rayka load never falls back.
     */
    public void showRaykaBanner() {
        try {
            if (raykaContainer != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.raykaad.Banner banner = new com.raykaad.Banner(EqActivity.this);
                        raykaContainer.addView(banner);
                        raykaContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activation check is repeated for calls coming from loadAlternateAd. The container is
     * made visible before the ad answers, and the banner is requested at 320x50.
     */
    public void showTapsellPlusBanner() {
        try {
            if (settings.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
                ViewGroup container = findViewById(R.id.tapsell_plus_banner);
                container.setVisibility(View.VISIBLE);
                String tapsellZoneId = settings.getStringSetting(getApplicationContext(),
                        "eq_plus_standard_zone_id");
                TapsellPlus.showBannerAd(this, container,
                        tapsellZoneId, TapsellPlusBannerType.BANNER_320x50,
                        new AdRequestCallback() {
                            @Override
                            public void response() {

                            }

                            @Override
                            public void error(String message) {
                                // Falls back only when the alternate is not this banner (8).
                                if (settings.getIntSetting(EqActivity.this, "alternatead17") != 8) loadAlternateAd();
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares native_ad_parent and the adTitle, adDescription and adIcon fields with
     * showTapsellNative, so when both run, the last one to bind owns those fields. The holder is
     * created before the request so the response can show into it at once.
     */
    public void showTapsellPlusNative() {
        if (settings.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
            final ViewGroup adParent = findViewById(R.id.native_ad_parent);
            adParent.setVisibility(View.VISIBLE);
            final AdHolder adHolder = TapsellPlus.createAdHolder(this, adParent, R.layout.native_banner_ad_fullsize);
            final String tapsellZoneId = settings.getStringSetting(getApplicationContext(),
                    "eq_plus_zone_id");
            TapsellPlus.requestNativeBanner(this, tapsellZoneId,
                    new AdRequestCallback() {
                        @Override
                        public void response() {
                            try {
                                // The ad is shown into the holder first; the styling that follows
                                // mirrors showTapsellNative but reads the title from
                                // txt_sponsored_title. Any exception here, including a bad color
                                // string, is caught and logged.
                                TapsellPlus.showAd(EqActivity.this, adHolder, tapsellZoneId);
                                Typeface yekanFont = Typeface.createFromAsset(getAssets(),
                                        "yekan.ttf");
                                Typeface titleFont = Typeface.createFromAsset(getAssets(),
                                        "iransansblack.ttf");
                                TextView sponsored = adParent.findViewById(R.id.txt_sponsored_sponsored);
                                adTitle = adParent.findViewById(R.id.txt_sponsored_title);
                                adDescription = adParent.findViewById(R.id.txt_sponsored_desc);
                                com.google.android.gms.ads.formats.UnifiedNativeAdView nativeAdFullLayout = adParent.findViewById(R.id.ll_root_native_banner_ad);
                                RelativeLayout nextButton = adParent.findViewById(R.id.button_sponsored_view);
                                adIcon = adParent.findViewById(R.id.ivIcon);
                                // Styling happens only when the sponsored label, title,
                                // description and icon views were all found in the shown ad.
                                if (adParent != null && sponsored != null && adTitle != null && adDescription != null && adIcon != null) {
                                    adTitle.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                            "v2_tapsell_title_color_17")));
                                    adDescription.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                            "v2_tapsell_desc_color_17")));
                                    nativeAdFullLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                            "v2_tapsell_back_color_17")));
                                    nextButton.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(),
                                            "v2_tapsell_next_back_color_17")));
                                    if (sponsored.getText() != null) {
                                        adTitle.setText(sponsored.getText().toString());
                                        adTitle.setTypeface(titleFont);
                                    }
                                    adDescription.setTypeface(yekanFont);
                                    ViewCompat.setElevation(adTitle, 1.0f);
                                    if (settings.getIntSetting(getApplicationContext(),
                                            "v2_tapsell_icon") == 1) {
                                        RelativeLayout iconBack = adParent.findViewById(R.id.back_icon);
                                        if (iconBack != null) {
                                            iconBack.setVisibility(View.VISIBLE);
                                        }
                                        RateStarView rateStarView = adParent.findViewById(R.id.rate_sponsored);
                                        if (rateStarView != null) {
                                            rateStarView.setStrokeEnabled(false);
                                            rateStarView.setFullColor(Color.parseColor("#ffc600"));
                                            rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                                        }
                                    } else {
                                        LinearLayout textLayout = adParent.findViewById(R.id.ll_sp_title_desc);
                                        if (textLayout != null) {
                                            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            textLayoutParams.weight = 29;
                                            textLayout.setLayoutParams(textLayoutParams);
                                        }
                                    }
                                    if (settings.getIntSetting(getApplicationContext(),
                                            "v2_tapsell_sponsored") == 1) {
                                        RelativeLayout sponsoredLayout = adParent.findViewById(R.id.sponsored_back_sponsored);
                                        if (sponsoredLayout != null) {
                                            sponsoredLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        LinearLayout textLayout = adParent.findViewById(R.id.ll_sp_title_desc);
                                        if (textLayout != null) {
                                            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            textLayoutParams.weight = ((LinearLayout.LayoutParams) textLayout.getLayoutParams()).weight + 1;
                                            textLayout.setLayoutParams(textLayoutParams);
                                        }
                                    }
                                    if (settings.getIntSetting(getApplicationContext(),
                                            "v2_tapsell_next_anim") == 1) {
                                        nextAnimation = AnimationUtils.loadAnimation(
                                                getApplicationContext(), R.anim.next);
                                        adIcon.setAnimation(nextAnimation);
                                    }
                                    if (settings.getIntSetting(getApplicationContext(),
                                            "v2_tapsell_title_anim") == 1) {
                                        titleAnimation = AnimationUtils.loadAnimation(
                                                getApplicationContext(), R.anim.title);
                                        adTitle.setAnimation(titleAnimation);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String message) {
                            // Falls back only when the alternate is not this placement (7).
                            if (settings.getIntSetting(EqActivity.this, "alternatead17") != 7) loadAlternateAd();
                        }

                    });
        }
    }

    @Override
    public void onBackPressed() {
        // The exit-ad flow runs only for a screen opened directly with "v2_eq_endingad" on. In
        // every other case back returns RESULT_OK with an empty intent and finishes.
        if (!isFromActivity && settings.getIntSetting(this,
                "v2_eq_endingad") == 1) {
            // One dialog is shared by both ad branches. A later setButton for the same button
            // replaces the earlier one, so when both ads are ready and the dialog option is on,
            // the Plus handlers are the ones used.
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("آیا مایلید از هواشناس حمایت کنید؟");
            dialog.setTitle("حمایت از هواشناس");
            dialog.setIcon(android.R.drawable.ic_menu_info_details);
            // A network that is not ready leaves the screen only when no exit dialog was set up.
            boolean leave = false;
            if (settings.getIntSetting(this,
                    "v2_videoendingtapsell17") == 1) {
                if (settings.getIntSetting(this,
                        "v2_tapsell_activation") == 1) {
                    // A video counts as ready only when the ad object and the ready flag were both
                    // set by onAdAvailable.
                    if (tapsellAd != null && tapsellVideoReady) {
                        // With the dialog option on, the video is only offered through the
                        // buttons; with it off, it starts at once below.
                        if (settings.getIntSetting(this,
                                "v2_videoending_dialog") == 1) {
                            showingEndDialog = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The options turn off back during playback and use immersive
                                    // mode. Choosing yes plays the video but does not finish the
                                    // screen; onClosed only records an event.
                                    TapsellShowOptions showOptions = new TapsellShowOptions();
                                    showOptions.setBackDisabled(true);
                                    showOptions.setImmersiveMode(true);
                                    showOptions.setRotationMode(1);
                                    showOptions.setShowDialog(true);
                                    tapsellAd.show(EqActivity.this, showOptions, new TapsellAdShowListener() {
                                        @Override
                                        public void onOpened(TapsellAd tapsellAd) {
                                            Havashenas.getInstance().sendEvent("Advertisement",
                                                    "Tapsell Video Started", "");
                                        }

                                        @Override
                                        public void onClosed(TapsellAd tapsellAd) {
                                            Havashenas.getInstance().sendEvent("Advertisement",
                                                    "Tapsell Video Closed", "");
                                        }
                                    });
                                }
                            });
                            // Choosing no leaves the screen immediately.
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                        } else {
                            // Plays the video without asking. If the Plus branch then sets leave
                            // and no dialog was prepared, finish runs right after the show call.
                            TapsellShowOptions showOptions = new TapsellShowOptions();
                            showOptions.setBackDisabled(true);
                            showOptions.setImmersiveMode(true);
                            showOptions.setRotationMode(1);
                            showOptions.setShowDialog(true);
                            tapsellAd.show(this, showOptions, new TapsellAdShowListener() {
                                @Override
                                public void onOpened(TapsellAd tapsellAd) {
                                    Havashenas.getInstance().sendEvent("Advertisement",
                                            "Tapsell Video Started", "");
                                }

                                @Override
                                public void onClosed(TapsellAd tapsellAd) {
                                    Havashenas.getInstance().sendEvent("Advertisement",
                                            "Tapsell Video Closed", "");
                                }
                            });
                        }
                    } else {
                        // The video flags are on but no ad arrived, so back may leave unless a
                        // dialog is prepared below.
                        leave = true;
                    }
                }
            }

            // Both the Plus interstitial flag and its activation flag must be 1; otherwise leave
            // is set in the final else.
            if (settings.getIntSetting(this, "v2_interstitial_tapsell_plus_17") == 1 &&
                    settings.getIntSetting(this, "v2_tapsell_plus_activation") == 1) {
                if (plusAdReady) {
                    if (settings.getIntSetting(this,
                            "v2_videoending_dialog") == 1) {
                        showingEndDialog = true;
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The yes button shows the interstitial for the stored zone; only
                                // its onClosed finishes the screen, so leaving waits until the ad
                                // is closed.
                                TapsellPlus.showAd(EqActivity.this, settings.getStringSetting(getApplicationContext(),
                                        "ending_Interstitial_tapsell_plus_17"), new AdShowListener() {
                                    @Override
                                    public void onOpened() {
                                        Havashenas.getInstance().sendEvent("Advertisement",
                                                "Tapsell+ Interstitial Opened", "");
                                    }

                                    @Override
                                    public void onClosed() {
                                        Havashenas.getInstance().sendEvent("Advertisement",
                                                "Tapsell+ Interstitial Closed", "");
                                        finish();
                                    }

                                    @Override
                                    public void onRewarded() {

                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });


                    } else {
                        // Without the dialog option the interstitial starts at once, and the
                        // screen finishes when it closes.
                        TapsellPlus.showAd(EqActivity.this, settings.getStringSetting(getApplicationContext(),
                                "ending_Interstitial_tapsell_plus_17"), new AdShowListener() {
                            @Override
                            public void onOpened() {
                                Havashenas.getInstance().sendEvent("Advertisement",
                                        "Tapsell+ Interstitial Opened", "");
                            }

                            @Override
                            public void onClosed() {
                                Havashenas.getInstance().sendEvent("Advertisement",
                                        "Tapsell+ Interstitial Closed", "");
                                finish();
                            }

                            @Override
                            public void onRewarded() {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                    }

                } else {
                    // The Plus ad was requested but never answered, so back may leave as long as
                    // no dialog is pending.
                    if (!isFromActivity) {
                        leave = true;
                    }
                }
            } else {
                // Plus is off, so leave is set. Example: video ready, dialog option off and Plus
                // off means the video starts above and then finish runs here.
                leave = true;
            }
            // Finishing is skipped whenever a dialog was prepared, because that dialog's buttons
            // or the ad's close handler end the screen instead.
            if (leave && !showingEndDialog) {
                finish();
            }
            // The dialog is shown only when the dialog option is 1 and a branch prepared it.
            // Example: video ready, dialog option 1 and Plus off sets leave and showingEndDialog,
            // so the screen stays and the dialog appears.
            if (settings.getIntSetting(this,
                    "v2_videoending_dialog") == 1) {
                if (showingEndDialog) {
                    dialog.show();
                    // The fonts, sizes and message color are applied after show(), because the
                    // dialog's text views exist only then.
                    Typeface yekanFont = Typeface.createFromAsset(getAssets(),
                            "yekan.ttf");
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    TextView positive = dialog.findViewById(android.R.id.button1);
                    TextView negative = dialog.findViewById(android.R.id.button2);
                    if (messageText != null && positive != null && negative != null) {
                        messageText.setTypeface(yekanFont);
                        positive.setTypeface(yekanFont);
                        negative.setTypeface(yekanFont);
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        messageText.setTextColor(Color.parseColor("#565656"));
                        positive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        negative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }
                }
            }
        } else {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Runs on the task's background thread; the topic is recorded through stateStore before the
     * subscription request is sent.
     */
    private void subscribeTopic(String city) {
        stateStore.saveState(this, city);
        FirebaseMessaging.getInstance().subscribeToTopic(city);
    }

    /**
     * An inner, non-static task, so it keeps a reference to this activity while it runs; onCreate
     * starts it only while the stored alert value is 0.
     */
    public class SubscribeTopicsTask extends
            AsyncTask<Void, Integer, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Subscribes to the general topic without recording it, then to the 38 numbered state
            // topics, each recorded through subscribeTopic. subscribeToTopic returns a Task that
            // is not awaited here, so completion is not confirmed.
            FirebaseMessaging.getInstance().subscribeToTopic("eq_danger_all");
            subscribeTopic("eq_state_1");
            subscribeTopic("eq_state_2");
            subscribeTopic("eq_state_3");
            subscribeTopic("eq_state_4");
            subscribeTopic("eq_state_5");
            subscribeTopic("eq_state_6");
            subscribeTopic("eq_state_7");
            subscribeTopic("eq_state_8");
            subscribeTopic("eq_state_9");
            subscribeTopic("eq_state_10");
            subscribeTopic("eq_state_11");
            subscribeTopic("eq_state_12");
            subscribeTopic("eq_state_13");
            subscribeTopic("eq_state_14");
            subscribeTopic("eq_state_15");
            subscribeTopic("eq_state_16");
            subscribeTopic("eq_state_17");
            subscribeTopic("eq_state_18");
            subscribeTopic("eq_state_19");
            subscribeTopic("eq_state_20");
            subscribeTopic("eq_state_21");
            subscribeTopic("eq_state_22");
            subscribeTopic("eq_state_23");
            subscribeTopic("eq_state_24");
            subscribeTopic("eq_state_25");
            subscribeTopic("eq_state_26");
            subscribeTopic("eq_state_27");
            subscribeTopic("eq_state_28");
            subscribeTopic("eq_state_29");
            subscribeTopic("eq_state_30");
            subscribeTopic("eq_state_31");
            subscribeTopic("eq_state_32");
            subscribeTopic("eq_state_33");
            subscribeTopic("eq_state_34");
            subscribeTopic("eq_state_35");
            subscribeTopic("eq_state_36");
            subscribeTopic("eq_state_37");
            subscribeTopic("eq_state_38");
            // Marks the subscription as done once every request has been issued, so onCreate skips
            // the task on later launches. The null return and the empty onPostExecute mean no
            // result is reported.
            settings.setEqInitialAlerts(EqActivity.this, 1);
            return null;
        }

        @Override
        public void onPostExecute(final Boolean success) {

        }
    }
}
