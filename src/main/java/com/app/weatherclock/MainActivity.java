package com.app.weatherclock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.view.ViewCompat;

import com.clickyab.ClickYabAdListener;
import com.clickyab.ClickYabFullAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetInterstitialAd;
import com.magnetadservices.sdk.MagnetMobileBannerAd;

import app.weather.Analytics;
import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.DateUtils;
import app.weather.DrawerMenuAdapter;
import app.weather.HourlyForecast;
import app.weather.HttpRequest;
import app.weather.LocationProvider;
import app.weather.NotificationUpdater;
import app.weather.PlaceResult;
import app.weather.WeatherParser;
import app.weather.WeatherPrefs;

import ads.video.RaykaAdManager;

import app.speedtest.core.SpeedCheckerInitializer;

import ir.adad.client.AdListener;
import ir.adad.client.AdView;
import ir.adad.client.Adad;
import ir.adad.client.Banner;
import ir.adad.client.InterstitialAdListener;
import ir.adad.client.reborn.AdadVideoAdListener;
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
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every view reference and piece of screen state is a public field, so the nested listeners,
 * WeatherLoadTask and the handler cases all read and write the same instance. Most methods assume
 * onCreate has already bound the views, and that initScreen or a city switch has set cityCode and
 * timezone before anything reads the clock time or the forecast.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so services and helper classes outside the activity can post message codes 1 to 7,
     * which createHandler handles. Each onCreate replaces it with a handler built on the new
     * instance's main thread. It is also tested for null before messages are sent to
     * NotifService.handler and apiService.handler.
     */
    public static Handler mainHandler;
    public RelativeLayout progressLayout;
    public LinearLayout placesButton;
    public RelativeLayout extraInfoLayout;
    public LinearLayout nextWeekButton;
    public TextView extraPrecipText, extraHumidityText, extraWindText, extraConditionText;
    public TextView updatingText;
    public LinearLayout infoLayout1, infoLayout2;
    public RelativeLayout infoLayout3;
    public TextView windUnitText, tempUnitText;
    public WebView adWebView;
    public RelativeLayout adWebLayout;
    /**
     * Unit choices read from WeatherPrefs: a value of 1 selects Celsius and km/h, anything else
     * Fahrenheit and mph. Both are read again before each display, so a change made in the
     * settings screen shows on the next refresh without restarting this screen.
     */
    public int tempUnit, windUnit;
    /**
     * Hand angles in degrees, clockwise from twelve. initClockAngles sets them from the city's
     * current time, and every startClock tick adds 6, 0.1 and 1/120, which keeps the second,
     * minute and hour hands in the ratios 60 to 1 and 12 to 1.
     */
    public float secondAngle, minuteAngle, hourAngle;
    /**
     * Gate for the hour areas, the next-week button, the drawer button and the drawer items. It is
     * false during initScreen, during a city switch and while the detail panel is open, and
     * becomes true again in WeatherLoadTask.onPostExecute or when the detail panel is closed.
     */
    public boolean clickEnabled;
    /**
     * Texts built by showHourDetails for the detail panel; they keep the last tapped hour's values
     * until the next tap overwrites them.
     */
    public String precipText, humidityText, windText, conditionText;
    public ListView drawerList;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * cityCode is the stored key of the shown city and timezone its zone ID. Both come from
     * loadCitySettings, and every clock, date and forecast calculation reads them, so they must be
     * set before WeatherLoadTask runs or the clock starts.
     */
    public String cityCode, timezone;
    public TextView hourTemp1, hourTemp2, hourTemp3, hourTemp4, hourTemp5, hourTemp6, hourTemp7, hourTemp8,
            hourTemp9, hourTemp10, hourTemp11, hourTemp12;
    public ImageView hourIcon1, hourIcon2, hourIcon3, hourIcon4, hourIcon5, hourIcon6, hourIcon7, hourIcon8,
            hourIcon9, hourIcon10, hourIcon11, hourIcon12;
    /**
     * Created anew by initClockAngles at start-up and on every city switch. A cancelled Timer
     * rejects new tasks, so startClock must always follow a call to initClockAngles.
     */
    public Timer clockTimer;
    /**
     * Kept as fields so cancelAdAnimations can stop them in onPause; each stays null while its
     * remote flag is off.
     */
    public Animation nextAnimation, titleAnimation, airIconAnimation;
    public TextView adTitleText, adDescriptionText, adAdvertiserText;
    public TextView tapsellTitleSource, tapsellTitleView, tapsellDescView;
    public ImageView tapsellIcon;
    public ImageView adNextImage;
    /**
     * Chooses the shortcut icon in onCreate: values 0 to 4 each pick one drawable by name, and any
     * other value falls back to the same drawable as 0.
     */
    public int alternateIcon;
    public TextView nativeTitleText;
    public ImageView nativeNextImage;
    public TextView dayText, dayNameText, monthText, yearText;
    public LinearLayout tempLabelLayout, windLabelLayout, humidityLabelLayout, adLayout;
    public TextView nextWeekText;
    public RelativeLayout clickYabLayout, adadLayout, dgLayout, raykaLayout;
    public TextView currentTempText, currentWindText, currentHumidityText, locationText;
    public ImageView secondHand, minuteHand, hourHand, drawerButton, shortcutIcon, updateIcon,
            closeExtraInfoButton, drawerItemIcon;
    public RelativeLayout hourArea1, hourArea2, hourArea3, hourArea4, hourArea5, hourArea6, hourArea7, hourArea8,
            hourArea9, hourArea10, hourArea11, hourArea12;
    public TextView amPmText;
    /**
     * Both handlers are created with the activity on the main thread, so every runnable posted to
     * them runs on the UI thread and may touch views directly.
     */
    public final Handler adHandler = new Handler();
    public final Handler serviceHandler = new Handler();
    /**
     * Created together with the activity and loaded in the 2 s preload step of onCreate;
     * onBackPressed asks isAdReady before it offers or shows the ad.
     */
    public final MagnetInterstitialAd magnetInterstitialAd = MagnetInterstitialAd.create(this);
    /**
     * Counts Adad interstitials displayed by interstitialListener. Only the first load per
     * activity instance is shown; later loads triggered by back presses or returns from child
     * screens find a count of 1 and are dropped.
     */
    public int interstitialShowCount = 0;
    /**
     * Cleared after the first ending-ad back press, so every later back press goes straight to
     * finish().
     */
    public boolean showEndingAd = true;
    /**
     * These readiness flags are set true by the request callbacks in the 2 s preload step and read
     * by onBackPressed and showBackAds to decide whether an ad can be offered.
     */
    public boolean tapsellVideoReady = false;
    public boolean plusInterstitialReady = false;
    public boolean plusVideoReady = false;
    /**
     * The ad object handed over by onAdAvailable; onBackPressed and showBackAds require it to be
     * non-null together with tapsellVideoReady before calling show.
     */
    public TapsellAd tapsellAd = null;
    public boolean adadVideoLoaded = false;
    /**
     * Set when a ready network adds its buttons to the ending dialog. The dialog is shown only
     * when this is true, so it never appears without a way to the ad or out of the screen.
     */
    public boolean endingDialogHasButtons = false;
    public WeatherPrefs prefs = new WeatherPrefs();
    /**
     * Saved city keys, refreshed by loadDrawerItems and updateWeather from CityListReader.
     */
    public ArrayList<String> cities = new ArrayList<String>();
    /**
     * Full forecast entries from CityListReader; showHourlyForecast reads their time field to
     * rewrite hourlyTimes into two-digit hours.
     */
    public ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();
    /**
     * hourlyTemps, hourlyIcons and hourlyTimes are parallel lists of twelve entries filled by
     * loadHourlyForecast. getHourIndex treats entry 0 as the clock position of the current hour
     * and entry n as the position n steps clockwise from it.
     */
    public ArrayList<String> hourlyTemps = new ArrayList<String>();
    public ArrayList<String> hourlyTimes = new ArrayList<String>();
    /**
     * Four values for a tapped hour, read by showHourDetails by index: 0 precipitation chance, 1
     * wind, 2 humidity and 3 the condition key.
     */
    public ArrayList<String> hourDetails = new ArrayList<String>();
    /**
     * Stored current conditions: entry 0 temperature, 1 wind and 2 humidity as a fraction, as
     * showCurrentWeather reads them.
     */
    public ArrayList<String> currentWeather = new ArrayList<String>();
    public ArrayList<String> hourlyIcons = new ArrayList<String>();
    /**
     * Fourteen fixed menu labels at positions 0 to 13, followed by the saved cities; the drawer
     * click handler relies on this layout to tell menu entries from city rows.
     */
    public ArrayList<String> drawerItems = new ArrayList<String>();
    /**
     * Used for display conversions: toCelsius and toFahrenheit for temperatures, toKmh and toMph
     * for wind speeds.
     */
    public Analytics unitConverter = new Analytics();
    /**
     * Set by handler message 7; once true, back presses skip the ending ad for the rest of this
     * instance.
     */
    public boolean endingAdDisabled = false;
    /**
     * Guards locateCity so that only the first non-null location per instance is geocoded and
     * stored, even when several permission paths request it.
     */
    public boolean located;

    /**
     * One listener shared by all twelve hour areas. It tells the areas apart by reference
     * comparison and opens the detail panel for the forecast hour that findHourTime finds at that
     * clock position.
     */
    public View.OnClickListener hourClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickEnabled) {
                Havashenas.getInstance().trackEvent("Main_Activity", "Clock Icon Clicked", "");
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.hour_tap);
                // With the Adad banner flag off and v2_newactivity2 on, a tap re-enables Adad
                // banner ads; enableAdadBanner covers the opposite flag combination.
                if (prefs.getIntSetting(MainActivity.this, "v2_adad1") == 0) {
                    if (prefs.getIntSetting(MainActivity.this, "v2_newactivity2") == 1) {
                        try {
                            Adad.enableBannerAds();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Brought to the front before showHourDetails makes it visible, so the panel draws
                // above the clock and the ad layouts.
                extraInfoLayout.bringToFront();
                // A city code of "0" opens no panel. Each area passes its own position to
                // findHourTime: for example, tapping area 3 while hourlyTimes holds "15" shows the
                // details for hour 15. showHourDetails then turns clicks off, so a second quick
                // tap is ignored.
                if (!cityCode.equals("0") && view != null) {
                    if (view == hourArea1) {
                        showHourDetails(cityCode, findHourTime(1));
                        hourArea1.startAnimation(animation);
                    }
                    if (view == hourArea2) {
                        showHourDetails(cityCode, findHourTime(2));
                        hourArea2.startAnimation(animation);
                    }
                    if (view == hourArea3) {
                        showHourDetails(cityCode, findHourTime(3));
                        hourArea3.startAnimation(animation);
                    }
                    if (view == hourArea4) {
                        showHourDetails(cityCode, findHourTime(4));
                        hourArea4.startAnimation(animation);
                    }
                    if (view == hourArea5) {
                        showHourDetails(cityCode, findHourTime(5));
                        hourArea5.startAnimation(animation);
                    }
                    if (view == hourArea6) {
                        showHourDetails(cityCode, findHourTime(6));
                        hourArea6.startAnimation(animation);
                    }
                    if (view == hourArea7) {
                        showHourDetails(cityCode, findHourTime(7));
                        hourArea7.startAnimation(animation);
                    }
                    if (view == hourArea8) {
                        showHourDetails(cityCode, findHourTime(8));
                        hourArea8.startAnimation(animation);
                    }
                    if (view == hourArea9) {
                        showHourDetails(cityCode, findHourTime(9));
                        hourArea9.startAnimation(animation);
                    }
                    if (view == hourArea10) {
                        showHourDetails(cityCode, findHourTime(10));
                        hourArea10.startAnimation(animation);
                    }
                    if (view == hourArea11) {
                        showHourDetails(cityCode, findHourTime(11));
                        hourArea11.startAnimation(animation);
                    }
                    if (view == hourArea12) {
                        showHourDetails(cityCode, findHourTime(12));
                        hourArea12.startAnimation(animation);
                    }
                }
            }
        }
    };

    /**
     * Shared by loadAds, onBackPressed and showBackAds, which all call Adad.prepareInterstitialAd
     * with it; only onAdLoaded acts.
     */
    public InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            try {
                // The count caps display at one per activity instance: the first load shows the ad
                // and raises the count to 1, and later loads leave it unshown.
                if (interstitialShowCount == 0) {
                    Adad.showInterstitialAd(MainActivity.this.getApplicationContext());
                    interstitialShowCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No fallback network is tried when the interstitial fails; the screen stays as it is.
        @Override
        public void onAdFailedToLoad() {
        }

        @Override
        public void onInterstitialAdDisplayed() {
        }

        @Override
        public void onInterstitialClosed() {
        }

        @Override
        public void onMessageReceive(JSONObject jsonObject) {
        }

        @Override
        public void onRemoveAdsRequested() {
        }
    };

    /**
     * Binds views and listeners, then sets up timed work: ad preloads after 2 s, loadAds after
     * v2_addelay1 ms, initScreen's staged set-up after 500 ms and the first forecast load after 2
     * s.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The views looked up below must all exist in this content view; a missing one comes back
        // null and the unguarded setters later in onCreate throw, ending onCreate.
        setContentView(2131492903);

        // A failure to schedule the alarm is printed and ignored so the screen still opens.
        try {
            AlarmReceiver.scheduleAlarm(true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The status bar color can be set only from Lollipop on; older devices keep the theme's
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131034112));
        }

        try {
            // A saved version lower than the installed versionCode marks the first run after an
            // install or upgrade: help is flagged on and HelpActivity opens with request code 0,
            // so a RESULT_OK return from it also triggers showBackAds.
            if (prefs.getSavedVersion(this) < getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                prefs.setShowHelp(this, 1);
                Intent intent = new Intent(this, HelpActivity.class);
                startActivityForResult(intent, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Preloads the video and interstitial ads that onBackPressed and showBackAds later use.
        // Each request only records readiness, in a flag or in tapsellAd, from its callback, so an
        // ad that has not answered by the time of a back press counts as not ready.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closing or completing the Adad video finishes the activity, which is what lets
                // it serve as the ending ad; adadVideoLoaded tells onBackPressed it can be
                // offered.
                if (prefs.getIntSetting(MainActivity.this, "v2_videoendingadad1") == 1) {
                    try {
                        Adad.prepareClosableVideoAd(MainActivity.this, new AdadVideoAdListener() {
                            @Override
                            public void onAdadVideoAdClosed() {
                                finish();
                            }

                            @Override
                            public void onAdadVideoAdComplete() {
                                Havashenas.getInstance().trackEvent("Advertisement", "Adad Video Finished", "");
                                finish();
                            }

                            @Override
                            public void onAdadVideoAdLoad() {
                                adadVideoLoaded = true;
                            }

                            @Override
                            public void onAdadVideoAdClick() {
                            }

                            @Override
                            public void onAdadVideoAdDestroy() {
                            }

                            @Override
                            public void onAdadVideoAdError(int errorCode, String message) {
                            }

                            @Override
                            public void onAdadVideoAdShow() {
                            }

                            @Override
                            public void onAdadVideoAdStart() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Magnet is loaded only when both its activation flag and its ending-video flag
                // are 1, with the zone taken from settings.
                if (prefs.getIntSetting(MainActivity.this, "v2_magnet_activation") == 1) {
                    if (prefs.getIntSetting(MainActivity.this, "v2_videoending_magnet_1") == 1) {
                        magnetInterstitialAd.load(prefs.getStringSetting(getApplicationContext(),
                                "magnet_ending_video_zoneid_1"));
                    }
                }

                // Because && binds tighter than ||, the request is made when activation and the
                // ending-video flag are both 1, or when the back-video flag is 1 on its own.
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_activation") == 1
                        && prefs.getIntSetting(MainActivity.this, "v2_videoendingtapsell1") == 1
                        || prefs.getIntSetting(MainActivity.this, "v2_videobacktapsell1") == 1) {
                    TapsellAdRequestOptions options = new TapsellAdRequestOptions(1);
                    Tapsell.requestAd(MainActivity.this,
                            prefs.getStringSetting(getApplicationContext(), "ending_video_tapsell_1"), options,
                            new TapsellAdRequestListener() {
                                @Override
                                public void onAdAvailable(TapsellAd ad) {
                                    // Stores the ad for onBackPressed and showBackAds; the reward
                                    // listener set here only records a finished event through
                                    // trackEvent.
                                    tapsellVideoReady = true;
                                    tapsellAd = ad;
                                    Tapsell.setRewardListener(new TapsellRewardListener() {
                                        @Override
                                        public void onAdShowFinished(TapsellAd finishedAd, boolean completed) {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Finished", "");
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                }

                                @Override
                                public void onExpiring(TapsellAd ad) {
                                }

                                @Override
                                public void onNoAdAvailable() {
                                }

                                @Override
                                public void onNoNetwork() {
                                }
                            });
                }

                // Same grouping: activation together with the ending interstitial flag, or the
                // back interstitial flag alone. The zone key read here is the one onBackPressed
                // and showBackAds pass to TapsellPlus.showAd, so all three must keep using the
                // same key.
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1
                        && prefs.getIntSetting(MainActivity.this, "v2_interstitial_tapsell_plus_1") == 1
                        || prefs.getIntSetting(MainActivity.this, "v2_interstitial_back_tapsell_plus_1") == 1) {
                    TapsellPlus.requestRewardedVideo(MainActivity.this,
                            prefs.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_1"),
                            new AdRequestCallback() {
                                @Override
                                public void response() {
                                    plusInterstitialReady = true;
                                }

                                @Override
                                public void error(String error) {
                                }
                            });
                }

                // Same grouping for the Tapsell+ video, with its own zone key;
                // requestRewardedVideo serves both this and the interstitial request above.
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1
                        && prefs.getIntSetting(MainActivity.this, "v2_video_tapsell_plus_1") == 1
                        || prefs.getIntSetting(MainActivity.this, "v2_video_back_tapsell_plus_1") == 1) {
                    TapsellPlus.requestRewardedVideo(MainActivity.this,
                            prefs.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_1"),
                            new AdRequestCallback() {
                                @Override
                                public void response() {
                                    plusVideoReady = true;
                                }

                                @Override
                                public void error(String error) {
                                }
                            });
                }

                // The Rayka video loaded here is later asked for with isVideoReady on back press.
                if (prefs.getIntSetting(MainActivity.this, "v2_videoending_rayka1") == 1) {
                    try {
                        RaykaAdManager.loadVideo(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000L);

        // createFromAsset throws when an asset is missing, which would end onCreate at this point.
        Typeface font = Typeface.createFromAsset(this.getAssets(), "yekan.ttf");
        Typeface boldFont = Typeface.createFromAsset(this.getAssets(), "iransansblack.ttf");
        // Must run before anything can post to mainHandler, including the delayed tasks below and
        // services started later.
        createHandler();
        drawerList = findViewById(2131296614);
        drawerLayout = findViewById(2131296477);
        infoLayout1 = findViewById(2131296601);
        infoLayout2 = findViewById(2131296586);
        infoLayout3 = findViewById(2131296595);
        RelativeLayout layout = findViewById(2131296563);
        adLayout = findViewById(2131296324);
        clickYabLayout = findViewById(2131296387);
        adadLayout = findViewById(2131296319);
        dgLayout = findViewById(2131296468);
        raykaLayout = findViewById(2131296720);
        updatingText = findViewById(2131296997);
        progressLayout = findViewById(2131296629);
        extraInfoLayout = findViewById(2131296510);
        updateIcon = findViewById(2131296631);
        drawerButton = findViewById(2131296474);
        shortcutIcon = findViewById(2131296756);
        nextWeekText = findViewById(2131297006);
        locationText = findViewById(2131296893);
        nextWeekButton = findViewById(2131297033);
        closeExtraInfoButton = findViewById(2131296403);
        secondHand = findViewById(2131296752);
        minuteHand = findViewById(2131296668);
        hourHand = findViewById(2131296509);
        extraPrecipText = findViewById(2131296934);
        extraHumidityText = findViewById(2131296933);
        extraWindText = findViewById(2131296936);
        extraConditionText = findViewById(2131296935);
        dayText = findViewById(2131297013);
        dayNameText = findViewById(2131297011);
        monthText = findViewById(2131297012);
        yearText = findViewById(2131297014);
        currentTempText = findViewById(2131296897);
        currentWindText = findViewById(2131296898);
        currentHumidityText = findViewById(2131296896);
        amPmText = findViewById(2131296891);
        windUnitText = findViewById(2131297009);
        tempUnitText = findViewById(2131296987);
        adWebView = findViewById(2131296502);
        adWebLayout = findViewById(2131296585);
        placesButton = findViewById(2131296571);
        tempLabelLayout = findViewById(2131296567);
        windLabelLayout = findViewById(2131296569);
        humidityLabelLayout = findViewById(2131296566);
        RelativeLayout layout1 = findViewById(2131296647);
        RelativeLayout layout2 = findViewById(2131296551);
        RelativeLayout layout3 = findViewById(2131296555);
        RelativeLayout layout4 = findViewById(2131296556);
        RelativeLayout layout5 = findViewById(2131296557);
        RelativeLayout layout6 = findViewById(2131296558);
        RelativeLayout layout7 = findViewById(2131296559);
        RelativeLayout layout8 = findViewById(2131296560);
        RelativeLayout layout9 = findViewById(2131296561);
        RelativeLayout layout10 = findViewById(2131296562);
        RelativeLayout layout11 = findViewById(2131296552);
        RelativeLayout layout12 = findViewById(2131296553);
        RelativeLayout layout13 = findViewById(2131296554);
        hourArea1 = findViewById(2131296635);
        hourArea2 = findViewById(2131296639);
        hourArea3 = findViewById(2131296640);
        hourArea4 = findViewById(2131296641);
        hourArea5 = findViewById(2131296642);
        hourArea6 = findViewById(2131296643);
        hourArea7 = findViewById(2131296644);
        hourArea8 = findViewById(2131296645);
        hourArea9 = findViewById(2131296646);
        hourArea10 = findViewById(2131296636);
        hourArea11 = findViewById(2131296637);
        hourArea12 = findViewById(2131296638);
        hourTemp1 = findViewById(2131296878);
        hourTemp2 = findViewById(2131296882);
        hourTemp3 = findViewById(2131296883);
        hourTemp4 = findViewById(2131296884);
        hourTemp5 = findViewById(2131296885);
        hourTemp6 = findViewById(2131296886);
        hourTemp7 = findViewById(2131296887);
        hourTemp8 = findViewById(2131296888);
        hourTemp9 = findViewById(2131296889);
        hourTemp10 = findViewById(2131296879);
        hourTemp11 = findViewById(2131296880);
        hourTemp12 = findViewById(2131296881);
        hourIcon1 = findViewById(2131296391);
        hourIcon2 = findViewById(2131296395);
        hourIcon3 = findViewById(2131296396);
        hourIcon4 = findViewById(2131296397);
        hourIcon5 = findViewById(2131296398);
        hourIcon6 = findViewById(2131296399);
        hourIcon7 = findViewById(2131296400);
        hourIcon8 = findViewById(2131296401);
        hourIcon9 = findViewById(2131296402);
        hourIcon10 = findViewById(2131296392);
        hourIcon11 = findViewById(2131296393);
        hourIcon12 = findViewById(2131296394);
        // All twelve areas share hourClickListener, which tells them apart by reference.
        hourArea1.setOnClickListener(hourClickListener);
        hourArea2.setOnClickListener(hourClickListener);
        hourArea3.setOnClickListener(hourClickListener);
        hourArea4.setOnClickListener(hourClickListener);
        hourArea5.setOnClickListener(hourClickListener);
        hourArea6.setOnClickListener(hourClickListener);
        hourArea7.setOnClickListener(hourClickListener);
        hourArea8.setOnClickListener(hourClickListener);
        hourArea9.setOnClickListener(hourClickListener);
        hourArea10.setOnClickListener(hourClickListener);
        hourArea11.setOnClickListener(hourClickListener);
        hourArea12.setOnClickListener(hourClickListener);
        amPmText.setTypeface(font);
        extraConditionText.setTypeface(font);
        extraPrecipText.setTypeface(font);
        extraHumidityText.setTypeface(font);
        extraWindText.setTypeface(font);
        hourTemp1.setTypeface(font);
        hourTemp2.setTypeface(font);
        hourTemp3.setTypeface(font);
        hourTemp4.setTypeface(font);
        hourTemp5.setTypeface(font);
        hourTemp6.setTypeface(font);
        hourTemp7.setTypeface(font);
        hourTemp8.setTypeface(font);
        hourTemp9.setTypeface(font);
        hourTemp10.setTypeface(font);
        hourTemp11.setTypeface(font);
        hourTemp12.setTypeface(font);
        dayText.setTypeface(font);
        dayNameText.setTypeface(font);
        monthText.setTypeface(font);
        yearText.setTypeface(font);
        nextWeekText.setTypeface(font);
        currentTempText.setTypeface(font);
        currentWindText.setTypeface(font);
        currentHumidityText.setTypeface(font);
        locationText.setTypeface(font);
        nextWeekText.setTypeface(font);
        // The bold face set last replaces the regular one given to locationText just above.
        locationText.setTypeface(boldFont);

        drawerLayout.setDrawerListener(drawerToggle);

        // A launch intent carrying isFromHello=true opens the bottom sheet at once; the shortcut
        // icon opens the same sheet on tap.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getBoolean("isFromHello", false)) {
                BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nextWeekText.setText("\u0647\u0641\u062a \u0631\u0648\u0632 \u0622\u06cc\u0646\u062f\u0647");

        // Ad placements load after the configured v2_addelay1 milliseconds, so the clock and
        // forecast set-up run first when the delay is positive.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        }, prefs.getIntSetting(this, "v2_addelay1"));

        // The icon is found by drawable name through getIdentifier; values outside 0 to 4 use the
        // same drawable as 0, and any lookup failure is printed without stopping onCreate.
        alternateIcon = prefs.getIntSetting(getApplicationContext(), "v2_main_alternate_icon1");
        try {
            switch (alternateIcon) {
                case 0:
                    int id = this.getResources().getIdentifier("ic_eq_shortcut", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
                    break;
                case 1:
                    id = this.getResources().getIdentifier("ic_route3", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
                    break;
                case 2:
                    id = this.getResources().getIdentifier("ic_sat2", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
                    break;
                case 3:
                    id = this.getResources().getIdentifier("ic_store2", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
                    break;
                case 4:
                    id = this.getResources().getIdentifier("ic_air_main", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
                    break;
                default:
                    id = this.getResources().getIdentifier("ic_eq_shortcut", "drawable", getPackageName());
                    shortcutIcon.setImageResource(id);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // The shortcut icon animates only when v2_main_air_anim is 1; the animation is kept in
        // airIconAnimation so onPause can cancel it.
        if (prefs.getIntSetting(getApplicationContext(), "v2_main_air_anim") == 1) {
            airIconAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ads_button2);
            shortcutIcon.setAnimation(airIconAnimation);
        }

        // The city title and the places button both open NatCityActivity with request code 0, so
        // its RESULT_OK return triggers showBackAds through onActivityResult.
        locationText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NatCityActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        placesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NatCityActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Opens the same bottom sheet a launch with isFromHello shows; failures are printed and
        // the tap does nothing.
        shortcutIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Blocked while clickEnabled is false, so the week screen cannot open during a load or
        // while the detail panel is up.
        nextWeekButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickEnabled) {
                    Intent intent = new Intent(MainActivity.this, WeekActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.week_enter, R.anim.main_exit);
                    Havashenas.getInstance().trackEvent("Main_Activity", "Week_btn_click", "Next week button clicked on the main screen");
                }
            }
        });

        // Closing the panel slides it out and re-enables the clicks that showHourDetails turned
        // off.
        closeExtraInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.details_out);
                    extraInfoLayout.startAnimation(slideDownAnimation);
                    extraInfoLayout.setVisibility(View.INVISIBLE);
                    clickEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the panel itself closes it with the same steps as the close button.
        extraInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.details_out);
                    extraInfoLayout.startAnimation(slideDownAnimation);
                    extraInfoLayout.setVisibility(View.INVISIBLE);
                    clickEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Blocked while clickEnabled is false; the drawer opens from the right edge.
        drawerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickEnabled) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    Havashenas.getInstance().trackEvent("Main_Activity", "Drawer_btn_click", "Drawer button clicked on the main screen");
                }
            }
        });

        // Positions 0 to 13 are the fixed entries added by loadDrawerItems and positions from 14
        // up are saved cities; nothing runs while clickEnabled is false.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (clickEnabled) {
                        TextView itemText = view.findViewById(2131296476);
                        drawerItemIcon = view.findViewById(2131296475);

                        // A city row switches the screen: clicks stay off until the weather task
                        // finishes, the chosen key is saved as the current city, loadCitySettings
                        // reads its code and zone, initClockAngles replaces the timer and computes
                        // the new angles, and setClockHands sweeps the hands to them in 1000 ms.
                        if (position > 13) {
                            clickEnabled = false;
                            // The city key is read from the row text's tag, not from its visible
                            // text.
                            String name = itemText.getTag().toString();
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                            prefs.setCity(MainActivity.this, name);
                            loadCitySettings();
                            initClockAngles();
                            setClockHands();

                            // Runs 1100 ms later, just after the 1000 ms hand sweep, to refresh
                            // the date, current weather, title and hourly forecast; loadWeather(0)
                            // starts the task at once, and its onPostExecute turns clicks back on.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDate();
                                        showCurrentWeather(cityCode);
                                        showCityTitle(cityCode);
                                        loadWeather(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1100);

                            // Uses the Timer that initClockAngles just created; a cancelled Timer
                            // would reject the task.
                            startClock();
                            // With the notification service running, its delay setting becomes 100
                            // and message 1 is sent to NotifService.handler.
                            if (isNotifServiceRunning() && prefs != null) {
                                try {
                                    prefs.setNotifDelay(MainActivity.this, 100);
                                    if (mainHandler != null && NotifService.handler != null) {
                                        try {
                                            NotifService.handler.sendEmptyMessage(1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Position 0 only closes the drawer.
                        if (position == 0) {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                        if (position == 1) {
                            // Position 1 refreshes every saved city through updateWeather, which
                            // also spins this row's icon.
                            updateWeather();
                            Havashenas.getInstance().trackEvent("Drawer", "Update_btn_click", "");
                        }
                        if (position == 2) {
                            Intent intent = new Intent(MainActivity.this, NatCityActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 3) {
                            // AirActivity, EqActivity and RouteActivity get isFromActivity=true in
                            // their extras; the other screens start without extras. All use
                            // request code 0.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromActivity", true);
                            Intent intent = new Intent(MainActivity.this, AirActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 4) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromActivity", true);
                            Intent intent = new Intent(MainActivity.this, EqActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 5) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromActivity", true);
                            Intent intent = new Intent(MainActivity.this, RouteActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 6) {
                            Intent intent = new Intent(MainActivity.this, MapActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 7) {
                            Intent intent = new Intent(MainActivity.this, OfflineActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 8) {
                            Intent intent = new Intent(MainActivity.this, TimeMachineActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 9) {
                            Intent intent = new Intent(MainActivity.this, MarketActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 10) {
                            Intent intent = new Intent(MainActivity.this, MessagesActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 11) {
                            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        if (position == 12) {
                            // Position 12 needs a network: it opens the app's store page through
                            // an EDIT intent with a store URI, and if no app handles it the catch
                            // shows an error toast.
                            if (prefs.isNetworkAvailable(MainActivity.this)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.EDIT");
                                    intent.addCategory("android.intent.category.BROWSABLE");
                                    intent.setData(Uri.parse("bazaar://details?id=com.app.weatherclock"));
                                    startActivity(intent);
                                    Havashenas.getInstance().trackEvent("Drawer", "Bazaar_star_btn_click", "");
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "\u0638\u0627\u0647\u0631\u0627 \u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647", Toast.LENGTH_LONG)
                                            .show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u06cc\u0627\u0641\u062a \u0646\u0634\u062f",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        // Position 13 opens AboutActivity and records the tap.
                        if (position == 13) {
                            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                            startActivityForResult(intent, 0);
                            Havashenas.getInstance().trackEvent("Drawer", "About_btn_click", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // initScreen does its work after 500 ms, while loadWeather(1) waits 2000 ms, so the
            // task reads the cityCode and timezone that initScreen's loadCitySettings has set by
            // then.
            initScreen();
            loadWeather(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Play services availability is checked once: the flag is stored as 1 after the first
        // check whether or not the dialog appeared, and the dialog appears only for errors the
        // user can resolve.
        if (prefs.getPlayServicesChecked(this) == 0) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
            if (resultCode != ConnectionResult.SUCCESS && googleApiAvailability.isUserResolvableError(resultCode)) {
                showPlayServicesDialog();
            }
            prefs.setPlayServicesChecked(this, 1);
        }

        // Each of the three labels shows a short toast and records the tap.
        tempLabelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast("\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0641\u0639\u0644\u06cc");
                Havashenas.getInstance().trackEvent("Main_Activity", "Current_Temp_Label", "Temperature label clicked on the main screen");
            }
        });

        windLabelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast("\u0633\u0631\u0639\u062a \u0628\u0627\u062f \u0641\u0639\u0644\u06cc");
                Havashenas.getInstance().trackEvent("Main_Activity", "Current_Wind_Label", "Wind label clicked on the main screen");
            }
        });

        humidityLabelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast("\u0631\u0637\u0648\u0628\u062a \u0647\u0648\u0627\u06cc \u0641\u0639\u0644\u06cc");
                Havashenas.getInstance().trackEvent("Main_Activity", "Current_Humidity_Label", "Humidity label clicked on the main screen");
            }
        });

        // The speed checker starts only when both v3 flags are 1; a start failure is printed and
        // ignored.
        if (prefs.getIntSetting(this, "v3_speed_enabled2") == 1 && prefs.getIntSetting(this, "v3_speed_enabled") == 1) {
            try {
                SpeedCheckerInitializer.init(this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AfterPermissionGranted(1)
    public void requestLocationPermissionFirst() {
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    "\u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u0635\u062d\u06cc\u062d \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u062a\u0646\u0627\u0633\u0628 \u0628\u0627 \u0645\u06a9\u0627\u0646 \u0641\u0639\u0644\u06cc \u0634\u0645\u0627\u060c \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0645\u062c\u0648\u0632 Location \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0628\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0645\u0648\u0627\u0641\u0642\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                    1, perms);
        } else {
            // With the permission held, locateCity runs 2 s later on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    locateCity();
                }
            }, 2000);
        }
    }

    /**
     * Once per screen, the device's place as the city picker's GPS button finds it, saved with its forecast as the
     * picker saves a city and stored as the located city; refreshCity's message 6 then switches the screen to it.
     * Started 2 s after the permission is had, as the first forecast load is, so that the switch never falls
     * within initScreen's set-up, whose clock start would then run twice.
     */
    public void locateCity() {
        // A null location returns without setting located, so a later call can still locate the
        // device.
        new LocationProvider().requestLocation(this, new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(final Location location) {
                if (location == null || located) {
                    return;
                }
                located = true;
                // The geocode request and the storage of the result run on a new thread, off the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpRequest request = NatCityActivity.geocodeRequest(MainActivity.this,
                                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            request.execute(HttpRequest.HttpMethod.GET);
                            // The first geocoding result is used; an empty result throws
                            // IndexOutOfBoundsException, caught below, so nothing is stored while
                            // located stays true.
                            PlaceResult place = NatCityActivity.placesOf(request.getResponse()).get(0);
                            // The city key joins latitude and longitude with "and": a place at
                            // 35.7, 51.4 gives "35.7and51.4", and isCitySaved checks that key so a
                            // repeat visit adds no duplicate.
                            String city = place.getLat() + "and" + place.getLng();
                            if (!new CityRepository().isCitySaved(MainActivity.this, city)) {
                                new CityRepository().addCity(MainActivity.this, city, place.getAddress());
                            }
                            prefs.setLocatedCity(MainActivity.this, city);
                            new CityListReader().refreshCity(MainActivity.this, city, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Resetting clockTicks restarts the 15-minute idle countdown of startClock each time the
     * screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Havashenas.clockTicks = 0;
        enableAdadBanner();
        // Two independent flags: v2_main_activity_gps requests the permission directly, while the
        // service flag first checks that a GPS or network provider is on. With both set the
        // request runs twice, and located keeps locateCity from storing the place twice.
        if (prefs.getIntSetting(this, "v2_main_activity_gps") == 1) {
            requestLocationPermissionFirst();
        }
        if (prefs.getIntSetting(this, "v2_main_activity_gps_android_service") == 1) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            // Any exception while asking a provider counts as that provider being off.
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            boolean networkEnabled = false;
            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            // With both providers off the user gets a non-cancelable dialog leading to the
            // location settings; the second button is added only when
            // v2_location_service_cancel_dialog is 1.
            if (!gpsEnabled && !networkEnabled) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("\u0628\u0647 \u0646\u0638\u0631 \u0645\u06cc\u200c\u0631\u0633\u062f \u06a9\u0647 \u0633\u0631\u0648\u06cc\u0633 Location \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0631\u0648\u0634\u0646 \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f. \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u062f\u0642\u06cc\u0642 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u062a\u0646\u0627\u0633\u0628 \u0628\u0627 \u0645\u06a9\u0627\u0646 \u0641\u0639\u0644\u06cc \u0634\u0645\u0627\u060c \u0628\u0627\u06cc\u062f \u0622\u0646 \u0631\u0627 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivity(intent);
                            Havashenas.getInstance().trackEvent("Location_Service", "GPS Enablig Clicked", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (prefs.getIntSetting(this, "v2_location_service_cancel_dialog") == 1) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0628\u06cc\u200c\u062e\u06cc\u0627\u0644 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
                }
                // The message and button views exist only after show(), so the font is applied
                // afterwards, and only when all three are found.
                dialog.show();
                Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                TextView title = dialog.findViewById(android.R.id.message);
                TextView button1 = dialog.findViewById(android.R.id.button1);
                TextView button2 = dialog.findViewById(android.R.id.button2);
                if (title != null && button1 != null && button2 != null) {
                    title.setTypeface(font);
                    button1.setTypeface(font);
                    button2.setTypeface(font);
                }
                Havashenas.getInstance().trackEvent("Location_Service", "GPS Not Enabled Alert", "");
            } else {
                requestLocationPermissionFirst();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the hourly forecast for the current cityCode off the main thread, then redraws the
     * clock face and starts or notifies the helper services; the pre and post steps run on the UI
     * thread.
     */
    public class WeatherLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * context points at the activity itself, while activityRef is checked before the dialog so
         * that a finishing activity shows none.
         */
        public final Context context = MainActivity.this;
        public final WeakReference<MainActivity> activityRef;

        public WeatherLoadTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Fills the hourly lists under the activity's lock and always reports true; failures
            // are only printed inside loadHourlyForecast.
            loadHourlyForecast(cityCode);
            return true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinning update icon and the progress overlay stay until onPostExecute;
            // WeatherPrefs.counter equal to 1 also shows a toast and the updating label.
            try {
                startUpdateAnimation();
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.bringToFront();
                if (WeatherPrefs.counter == 1) {
                    Toast.makeText(context,
                            "\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0631 \u062d\u0627\u0644 \u0628\u0647 \u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f",
                            Toast.LENGTH_LONG).show();
                    updatingText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            try {
                // The update-needed dialog is shown only when the activity is still alive, since
                // showing a dialog on a finishing activity's window throws.
                if (prefs.getUpdateNeeded(context) == 1 && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                    dialog.setMessage("\u062e\u0637\u0627: \u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0634\u0645\u0627 \u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0628\u0647 \u0627\u06cc\u0646 \u0639\u0644\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0645\u06cc\u200c\u06a9\u0646\u06cc\u062f \u06a9\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0622\u0628 \u0648 \u0647\u0648\u0627 \u062f\u0631 \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0628\u0647\u200c\u0631\u0648\u0632 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a. \u06cc\u0627 \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u062a\u0627\u0631\u06cc\u062e \u0648 \u0633\u0627\u0639\u062a \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u062a\u0627\u0646 \u0627\u0634\u062a\u0628\u0627\u0647 \u0628\u0627\u0634\u062f! \u0644\u0637\u0641\u0627 \u0627\u06cc\u0646 \u0645\u0648\u0627\u0631\u062f \u0631\u0627 \u06a9\u0646\u062a\u0631\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                    dialog.setIcon(android.R.drawable.ic_menu_info_details);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0642\u0628\u0648\u0644 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (dialog != null) {
                        dialog.show();
                        Typeface font = Typeface.createFromAsset(MainActivity.this.getAssets(), "yekan.ttf");
                        TextView title = dialog.findViewById(android.R.id.message);
                        TextView button1 = dialog.findViewById(android.R.id.button1);
                        if (title != null && button1 != null) {
                            title.setTypeface(font);
                            button1.setTypeface(font);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            title.setTextColor(Color.parseColor("#565656"));
                            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }
                    }
                }
                // Clicks are re-enabled and the clock face drawn only after the load;
                // showHourlyForecast also rewrites hourlyTimes, which findHourTime reads on the
                // next tap.
                progressLayout.setVisibility(View.INVISIBLE);
                updateIcon.clearAnimation();
                clickEnabled = true;
                showHourlyForecast();

                // Five seconds after each load, apiService is started if absent, and when
                // notifications are on the notification service is started or sent message 1.
                if (serviceHandler != null) {
                    serviceHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isApiServiceStarted()) {
                                try {
                                    Intent intent = new Intent(context, apiService.class);
                                    startService(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Notification status 1: a missing service is started with a 1000 ms
                            // delay setting, as a foreground service from Android O on; a running
                            // one gets the same delay and message 1.
                            if (prefs != null && prefs.getNotifStatus(context) == 1) {
                                if (!isNotifServiceRunning() && prefs.getNotifStatus(MainActivity.this) != 0) {
                                    try {
                                        if (prefs != null) {
                                            prefs.setNotifDelay(MainActivity.this, 1000);
                                            Intent intent = new Intent(context, NotifService.class);
                                            // From Android O a service started while the app may
                                            // be in the background must be started with
                                            // startForegroundService.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                MainActivity.this.startForegroundService(intent);
                                            } else {
                                                MainActivity.this.startService(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (prefs != null && prefs.getNotifStatus(context) == 1) {
                                        if (prefs != null) {
                                            try {
                                                prefs.setNotifDelay(context, 1000);
                                                if (mainHandler != null && NotifService.handler != null) {
                                                    try {
                                                        NotifService.handler.sendEmptyMessage(1);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides between finishing and the ending ad. Each enabled network either adds its buttons to
     * one shared dialog, in dialog mode (v2_videoending_dialog 1), or shows its ad at once.
     * setButton on the same button replaces the earlier one, so the last ready network in the
     * order Magnet, Rayka, Adad video, Tapsell, Tapsell+ interstitial, Tapsell+ video owns the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // The ending ad is tried only on the first back press per instance, while the remote flag
        // is on and handler message 7 has not turned it off; every other press finishes at once.
        if (prefs.getIntSetting(MainActivity.this, "v2_endingad") == 1 && showEndingAd && !endingAdDisabled) {

            // A network that is not ready finishes the screen only when no other one offers its ad.
            boolean nothingReady = false;
            // endingAdOffered records that at least one network had its ad ready; together with
            // nothingReady it decides at the end whether to finish at once.
            boolean endingAdOffered = false;
            // Built up front and shown only at the end, after every network has had its chance to
            // add buttons.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u062d\u0645\u0627\u06cc\u062a \u06a9\u0646\u06cc\u062f\u061f \u0645\u0634\u0627\u0647\u062f\u0647 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u062a\u0648\u0633\u0637 \u0634\u0645\u0627 \u06a9\u0645\u06a9 \u0645\u06cc\u200c\u06a9\u0646\u0647 \u06a9\u0647 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u0628\u0631\u0627\u06cc \u0647\u0645\u06cc\u0634\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u0645\u0648\u0646\u0647 :)");
            dialog.setTitle("\u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633");
            dialog.setIcon(android.R.drawable.ic_menu_info_details);
            // An unready Magnet ad sets nothingReady in both modes.
            if (prefs.getIntSetting(MainActivity.this, "v2_videoending_magnet_1") == 1 && prefs.getIntSetting(MainActivity.this, "v2_magnet_activation") == 1) {
                try {
                    if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                        if (magnetInterstitialAd.isAdReady()) {
                            endingAdOffered = true;
                            endingDialogHasButtons = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    magnetInterstitialAd.show();
                                    Havashenas.getInstance().trackEvent("Advertisement", "Magnet Video/Interstitial Started", "");
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });
                        } else nothingReady = true;
                    } else {
                        // Outside dialog mode a ready ad is shown at once and the activity stays
                        // open; no close listener is set on Magnet here, so leaving takes another
                        // back press.
                        if (magnetInterstitialAd.isAdReady()) {
                            endingAdOffered = true;
                            magnetInterstitialAd.show();
                            Havashenas.getInstance().trackEvent("Advertisement", "Magnet Video/Interstitial Started", "");
                        } else nothingReady = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Rayka counts as offered as soon as isVideoReady is true, in either mode.
            if (prefs.getIntSetting(MainActivity.this, "v2_videoending_rayka1") == 1) {
                try {
                    if (RaykaAdManager.isVideoReady(this)) {
                        endingAdOffered = true;
                        if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                            endingDialogHasButtons = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    RaykaAdManager.showVideo(MainActivity.this);
                                    Havashenas.getInstance().trackEvent("Advertisement", "Rayka Video Started", "");
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });
                        } else {
                            RaykaAdManager.showVideo(MainActivity.this);
                            Havashenas.getInstance().trackEvent("Advertisement", "Rayka Video Started", "");
                        }
                    } else nothingReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The full-screen ads from Dgad, Rayka, ClickYab and the Adad interstitial fire on the
            // same press whatever happens with the videos, and count toward neither
            // endingAdOffered nor nothingReady.
            if (prefs.getIntSetting(MainActivity.this, "v2_fullendingdg1") == 1) {
                try {
                    Dgad.showFullAd(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (prefs.getIntSetting(MainActivity.this, "v2_fullending_rayka_1") == 1) {
                try {
                    RaykaAdManager.loadFullAd(MainActivity.this);
                    RaykaAdManager.showFullAd(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (prefs.getIntSetting(MainActivity.this, "v2_fullendingclick1") == 1) {
                try {
                    ClickYabFullAd fullAd = new ClickYabFullAd(this, "YOUR_CLICKYAB_TOKEN");
                    fullAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The Adad interstitial is only prepared here; interstitialListener shows it when it
            // loads, and only if no earlier one was shown.
            if (prefs.getIntSetting(MainActivity.this, "v2_fullendingadad1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1) {
                    try {
                        Adad.prepareInterstitialAd(interstitialListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            if (prefs.getIntSetting(MainActivity.this, "v2_videoendingadad1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1) {
                    try {
                        // adadVideoLoaded comes from the preload listener; closing or completing
                        // that video finishes the activity.
                        if (adadVideoLoaded) {
                            endingAdOffered = true;
                            if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                                endingDialogHasButtons = true;
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Adad.showClosableVideoAd(MainActivity.this);
                                    }
                                });

                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                });
                            } else
                                Adad.showClosableVideoAd(MainActivity.this);
                        } else nothingReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            if (prefs.getIntSetting(MainActivity.this, "v2_videoendingtapsell1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_activation") == 1) {
                    // Both the ad object and its flag must be set; the show listener only records
                    // events, so the activity stays open after the video.
                    if (tapsellAd != null && tapsellVideoReady) {
                        endingAdOffered = true;
                        if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                            endingDialogHasButtons = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    TapsellShowOptions showOptions = new TapsellShowOptions();
                                    showOptions.setBackDisabled(true);
                                    showOptions.setImmersiveMode(true);
                                    showOptions.setRotationMode(1);
                                    showOptions.setShowDialog(true);

                                    tapsellAd.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
                                        @Override
                                        public void onOpened(TapsellAd ad) {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Started", "");
                                        }

                                        @Override
                                        public void onClosed(TapsellAd ad) {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Closed", "");
                                        }
                                    });
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });
                        } else {
                            TapsellShowOptions showOptions = new TapsellShowOptions();
                            showOptions.setBackDisabled(true);
                            showOptions.setImmersiveMode(true);
                            showOptions.setRotationMode(1);
                            showOptions.setShowDialog(true);

                            tapsellAd.show(this, showOptions, new TapsellAdShowListener() {
                                @Override
                                public void onOpened(TapsellAd ad) {
                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Started", "");
                                }

                                @Override
                                public void onClosed(TapsellAd ad) {
                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Closed", "");
                                }
                            });
                        }
                    } else nothingReady = true;
                }

            // Closing a Tapsell+ interstitial finishes the activity, while an error from it leaves
            // the activity open.
            if (prefs.getIntSetting(MainActivity.this, "v2_interstitial_tapsell_plus_1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) {
                    if (plusInterstitialReady) {
                        endingAdOffered = true;
                        if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                            endingDialogHasButtons = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    TapsellPlus.showAd(MainActivity.this, prefs.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_1"),
                                            new AdShowListener() {
                                                @Override
                                                public void onOpened() {
                                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                                                }

                                                @Override
                                                public void onClosed() {
                                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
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
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });
                        } else {
                            TapsellPlus.showAd(MainActivity.this, prefs.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_1"),
                                    new AdShowListener() {
                                        @Override
                                        public void onOpened() {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                                        }

                                        @Override
                                        public void onClosed() {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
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
                    } else nothingReady = true;
                }

            // The Tapsell+ video follows the same rules as the interstitial above, with its own
            // zone key and events.
            if (prefs.getIntSetting(MainActivity.this, "v2_video_tapsell_plus_1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) {
                    if (plusVideoReady) {
                        endingAdOffered = true;
                        if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1) {
                            endingDialogHasButtons = true;
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0628\u0644\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0645 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    TapsellPlus.showAd(MainActivity.this, prefs.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_1"),
                                            new AdShowListener() {
                                                @Override
                                                public void onOpened() {
                                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Video Opened", "");
                                                }

                                                @Override
                                                public void onClosed() {
                                                    Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Video Closed", "");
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
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0646\u0647! ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });
                        } else {
                            TapsellPlus.showAd(MainActivity.this, prefs.getStringSetting(getApplicationContext(), "ending_video_tapsell_plus_1"),
                                    new AdShowListener() {
                                        @Override
                                        public void onOpened() {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Video Opened", "");
                                        }

                                        @Override
                                        public void onClosed() {
                                            Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Video Closed", "");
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
                    } else nothingReady = true;
                }

            // Finishes at once when some enabled network was not ready and none was. When no video
            // network is enabled at all, both flags stay false, so this press only fires the
            // full-screen ads and the next press finishes.
            if (nothingReady && !endingAdOffered) {
                finish();
                return;
            }
            // In dialog mode the dialog shows only if some ready network added buttons; its text
            // and buttons get the app font after show(), when their views exist.
            if (prefs.getIntSetting(MainActivity.this, "v2_videoending_dialog") == 1 && endingDialogHasButtons) {
                dialog.show();
                Typeface font = Typeface.createFromAsset(MainActivity.this.getAssets(), "yekan.ttf");
                TextView title = dialog.findViewById(android.R.id.message);
                TextView button1 = dialog.findViewById(android.R.id.button1);
                TextView button2 = dialog.findViewById(android.R.id.button2);
                if (title != null && button1 != null && button2 != null) {
                    title.setTypeface(font);
                    button1.setTypeface(font);
                    button2.setTypeface(font);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    title.setTextColor(Color.parseColor("#565656"));
                    button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }

            // Cleared whatever happened above, so the next back press goes straight to finish().
            showEndingAd = false;

        } else finish();
    }

    /**
     * Staged start-up: after 500 ms the drawer, city settings and hand angles are set and the
     * hands sweep for 1000 ms; 1100 ms later the clock starts ticking, the texts fill in and the
     * info rows slide up. Clicks stay off until the first WeatherLoadTask finishes.
     */
    public void initScreen() {
        clickEnabled = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadDrawerItems();
                    loadCitySettings();
                    initClockAngles();
                    setClockHands();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startClock();
                                updateDate();
                                showCurrentWeather(cityCode);
                                showCityTitle(cityCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // One animation instance drives all four views, so they slide up
                                // together.
                                Animation slideUpAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up);
                                infoLayout1.startAnimation(slideUpAnimation);
                                infoLayout2.startAnimation(slideUpAnimation);
                                infoLayout3.startAnimation(slideUpAnimation);
                                amPmText.startAnimation(slideUpAnimation);
                                infoLayout1.setVisibility(View.VISIBLE);
                                infoLayout2.setVisibility(View.VISIBLE);
                                infoLayout3.setVisibility(View.VISIBLE);
                                amPmText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Cancels the previous tick timer so its ticks stop moving the hands, then creates the Timer
     * startClock will use and computes the angles for the city's current time.
     */
    public void initClockAngles() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
        }

        clockTimer = new Timer();

        Date date = new Date();
        // The calendar is moved to the city's zone before its fields are read; an unknown zone ID
        // gives GMT.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeZone(TimeZone.getTimeZone(timezone));
        cal.setTime(date);
        // Worked example at 3:45:20 in the city's zone: HOUR runs 0 to 11 and is 3, so hourAngle
        // is 3*30 + 45/2 = 90 + 22 = 112 by integer division, minuteAngle is 270 and secondAngle
        // 120. Seconds do not enter the hour or minute angle; the per-second ticks add them
        // afterwards.
        hourAngle = cal.get(Calendar.HOUR) * 30 + (cal.get(Calendar.MINUTE) / 2);
        minuteAngle = (cal.get(Calendar.MINUTE) * 6);
        secondAngle = (cal.get(Calendar.SECOND) * 6);
    }

    /**
     * Reads the current city's code and units and refreshes its zone; the cityCode and timezone
     * set here feed every later date, clock and forecast step.
     */
    public void loadCitySettings() {
        try {
            cityCode = prefs.getCityCode(MainActivity.this);
            tempUnit = prefs.getTempUnit(MainActivity.this);
            windUnit = prefs.getWindUnit(MainActivity.this);
            // With no stored forecast there is no zone: the one stored before (or the default) stays.
            prefs.setTimezone(MainActivity.this, new WeatherParser().fetchTimezone(MainActivity.this, cityCode));
            timezone = prefs.getCurrentTimezone(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the drawer list from scratch: the fourteen fixed labels always take positions 0 to
     * 13, so city rows start at 14, matching the position > 13 test in the click handler.
     */
    public void loadDrawerItems() {
        try {
            cities = (new CityListReader()).getCities(MainActivity.this);
            drawerItems.clear();
            drawerItems.add("\u062e\u0627\u0646\u0647");
            drawerItems.add("\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc");
            drawerItems.add("\u0634\u0647\u0631\u0647\u0627");
            drawerItems.add("\u0622\u0644\u0648\u062f\u06af\u06cc \u0647\u0648\u0627");
            drawerItems.add("\u0647\u0634\u062f\u0627\u0631 \u0632\u0644\u0632\u0644\u0647");
            drawerItems.add("\u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u062c\u0627\u062f\u0647\u200c\u0647\u0627");
            drawerItems.add("\u062a\u0635\u0627\u0648\u06cc\u0631 \u0645\u0627\u0647\u0648\u0627\u0631\u0647\u200c\u0627\u06cc");
            drawerItems.add("\u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u0622\u0641\u0644\u0627\u06cc\u0646");
            drawerItems.add("\u0645\u0627\u0634\u06cc\u0646 \u0632\u0645\u0627\u0646");
            drawerItems.add("\u0641\u0631\u0648\u0634\u06af\u0627\u0647");
            drawerItems.add("\u0645\u0631\u06a9\u0632 \u067e\u06cc\u0627\u0645");
            drawerItems.add("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
            drawerItems.add("\u0627\u0645\u062a\u06cc\u0627\u0632 \u0628\u0647 \u0647\u0648\u0627\u0634\u0646\u0627\u0633");
            drawerItems.add("\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627");
            // With a null city list no adapter is set, and the drawer keeps its previous items.
            if (cities != null) {
                for (int i = 0; i < cities.size(); i++) {
                    drawerItems.add(cities.get(i));
                }
                DrawerMenuAdapter adapter = new DrawerMenuAdapter(MainActivity.this, 2131492949, drawerItems);
                drawerList.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the ad and shortcut animations while the screen is hidden, and calls enableAdadBanner
     * as onResume does.
     */
    @Override
    public void onPause() {
        super.onPause();
        enableAdadBanner();
        cancelAdAnimations();
    }

    /**
     * Builds the handler other components post to; it is created on the main thread in onCreate,
     * so every case runs on the UI thread and may touch views.
     */
    public final void createHandler() {
        mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Message 1 closes the drawer and rebuilds its items from the stored city
                        // list.
                        case 1: {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                            loadDrawerItems();
                            break;
                        }
                        // Messages 2 and 3 start and stop the spin of the drawer's update row
                        // icon.
                        case 2: {
                            try {
                                startDrawerUpdateAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 3: {
                            try {
                                stopDrawerUpdateAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Message 4 reloads the hourly forecast at once, redraws current weather,
                        // closes the drawer and re-enables Adad banners under the same flags as an
                        // hour tap.
                        case 4: {
                            try {
                                loadWeather(0);
                                showCurrentWeather(cityCode);
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                                if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1)
                                    if (prefs.getIntSetting(MainActivity.this, "v2_adad1") == 0)
                                        if (prefs.getIntSetting(MainActivity.this, "v2_newactivity2") == 1)
                                            try {
                                                Adad.enableBannerAds();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Message 5 redraws current and hourly values from what is already loaded,
                        // with no new background load.
                        case 5: {
                            try {
                                showCurrentWeather(cityCode);
                                showHourlyForecast();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Message 6 is the drawer's city switch with the key taken from the
                        // located-city setting instead of a row tag; the same order applies: timer
                        // reset, hand sweep, delayed refresh, then clock start.
                        case 6: {
                            clickEnabled = false;
                            String name = prefs.getLocatedCity(MainActivity.this);
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                            prefs.setCity(MainActivity.this, name);
                            loadCitySettings();
                            initClockAngles();
                            setClockHands();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDate();
                                        showCurrentWeather(cityCode);
                                        showCityTitle(cityCode);
                                        loadWeather(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1100);

                            startClock();
                            if (isNotifServiceRunning() && prefs != null) {
                                try {
                                    prefs.setNotifDelay(MainActivity.this, 100);
                                    if (mainHandler != null && NotifService.handler != null) {
                                        try {
                                            NotifService.handler.sendEmptyMessage(1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Message 7 turns off the ending ad for the rest of this instance.
                        case 7:
                            endingAdDisabled = true;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stops the tick timer so it no longer animates or finishes a destroyed activity, and resets
     * the shared tick count.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer.purge();
                Havashenas.clockTicks = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558400, menu);
        return true;
    }

    /**
     * Syncs the drawer toggle's indicator after restore when a toggle exists; without one it
     * returns.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            if (drawerToggle == null) {
                return;
            }
            drawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every child screen is started with request code 0, so any RESULT_OK return from one of them
     * schedules the back ads.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                showBackAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (drawerToggle == null) {
                return;
            }
            drawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running services for apiService by class name; from Android O getRunningServices
     * lists only the caller's own services, which still covers this check. isApiServiceStarted
     * below performs the same scan.
     */
    public final boolean isApiServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) MainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (apiService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean isApiServiceStarted() {
        try {
            ActivityManager manager = (ActivityManager) MainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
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
     * Same scan for NotifService; used before sending it messages and before starting it.
     */
    public final boolean isNotifServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) MainActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (NotifService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Re-enables Adad banner ads when Adad is active, the main banner flag is on and
     * v2_newactivity is 1; called on resume, on pause and from the banner's close controls.
     */
    public void enableAdadBanner() {
        if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1)
            if (prefs.getIntSetting(MainActivity.this, "v2_adad1") == 1)
                if (prefs.getIntSetting(MainActivity.this, "v2_newactivity") == 1)
                    try {
                        Adad.enableBannerAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
    }

    /**
     * 0 to 20000 degrees over 300000 ms is about 67 degrees a second, roughly 55 turns in five
     * minutes; the spin lasts until onPostExecute clears it, and fillAfter holds the last angle if
     * the load takes longer.
     */
    public void startUpdateAnimation() {
        try {
            RotateAnimation rotation = new RotateAnimation(0, 20000,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);

            // Each setInterpolator call replaces the previous one, so the rotation uses the last,
            // a decelerating curve.
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setDuration(300000);
            rotation.setFillAfter(true);
            updateIcon.startAnimation(rotation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the twelve clock positions from the hourly lists: position p shows entry
     * getHourIndex(p, currentHour), so the current hour's position shows entry 0 and the rest
     * follow clockwise. It is synchronized with loadHourlyForecast, so it never reads lists being
     * refilled.
     */
    public synchronized void showHourlyForecast() {
        Havashenas.clockTicks = 0;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // hh gives the 12-hour clock hour 01 to 12, matching clock positions 1 to 12;
        // loadHourlyForecast uses the 24-hour HH instead.
        DateFormat sdf = new SimpleDateFormat("hh");
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        String currentTime = sdf.format(cal.getTime());
        int currentHour = Integer.parseInt(currentTime);

        // The unit is read again so a settings change shows on the next redraw.
        tempUnit = prefs.getTempUnit(MainActivity.this);

        // An exception here is not caught in this method: the finally block still runs the fade-in
        // and the caller's catch receives the exception.
        try {
            if (tempUnit == 1) {
                if (!hourlyTemps.isEmpty()) {
                    hourTemp1.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(1, currentHour)), MainActivity.this)));
                    hourTemp2.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(2, currentHour)), MainActivity.this)));
                    hourTemp3.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(3, currentHour)), MainActivity.this)));
                    hourTemp4.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(4, currentHour)), MainActivity.this)));
                    hourTemp5.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(5, currentHour)), MainActivity.this)));
                    hourTemp6.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(6, currentHour)), MainActivity.this)));
                    hourTemp7.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(7, currentHour)), MainActivity.this)));
                    hourTemp8.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(8, currentHour)), MainActivity.this)));
                    hourTemp9.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(9, currentHour)), MainActivity.this)));
                    hourTemp10.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(10, currentHour)), MainActivity.this)));
                    hourTemp11.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(11, currentHour)), MainActivity.this)));
                    hourTemp12.setText(String.valueOf(unitConverter.toCelsius(hourlyTemps.get(getHourIndex(12, currentHour)), MainActivity.this)));
                }
            } else {
                if (!hourlyTemps.isEmpty()) {
                    hourTemp1.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(1, currentHour)), MainActivity.this)));
                    hourTemp2.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(2, currentHour)), MainActivity.this)));
                    hourTemp3.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(3, currentHour)), MainActivity.this)));
                    hourTemp4.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(4, currentHour)), MainActivity.this)));
                    hourTemp5.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(5, currentHour)), MainActivity.this)));
                    hourTemp6.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(6, currentHour)), MainActivity.this)));
                    hourTemp7.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(7, currentHour)), MainActivity.this)));
                    hourTemp8.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(8, currentHour)), MainActivity.this)));
                    hourTemp9.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(9, currentHour)), MainActivity.this)));
                    hourTemp10.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(10, currentHour)), MainActivity.this)));
                    hourTemp11.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(11, currentHour)), MainActivity.this)));
                    hourTemp12.setText(String.valueOf(unitConverter.toFahrenheit(hourlyTemps.get(getHourIndex(12, currentHour)), MainActivity.this)));
                }
            }

            if (!hourlyIcons.isEmpty()) {
                setHourIcon(1, hourlyIcons.get(getHourIndex(1, currentHour)));
                setHourIcon(2, hourlyIcons.get(getHourIndex(2, currentHour)));
                setHourIcon(3, hourlyIcons.get(getHourIndex(3, currentHour)));
                setHourIcon(4, hourlyIcons.get(getHourIndex(4, currentHour)));
                setHourIcon(5, hourlyIcons.get(getHourIndex(5, currentHour)));
                setHourIcon(6, hourlyIcons.get(getHourIndex(6, currentHour)));
                setHourIcon(7, hourlyIcons.get(getHourIndex(7, currentHour)));
                setHourIcon(8, hourlyIcons.get(getHourIndex(8, currentHour)));
                setHourIcon(9, hourlyIcons.get(getHourIndex(9, currentHour)));
                setHourIcon(10, hourlyIcons.get(getHourIndex(10, currentHour)));
                setHourIcon(11, hourlyIcons.get(getHourIndex(11, currentHour)));
                setHourIcon(12, hourlyIcons.get(getHourIndex(12, currentHour)));
            }
            if (!hourlyTimes.isEmpty()) {
                // the forecast's timestamps in seconds are converted to two-digit hours
                for (int i = 0; i < hourlyTimes.size(); i++) {
                    // Worked example: a time of "3600" becomes 3,600,000 ms, which formats as "01"
                    // in GMT. The loop counts by hourlyTimes but reads hourlyForecasts, which
                    // holds at least as many entries since loadHourlyForecast copied them from it.
                    Date time = new Date(Long.parseLong(hourlyForecasts.get(i).time) * 1000);
                    DateFormat hourFormat = new SimpleDateFormat("HH");
                    hourFormat.setTimeZone(TimeZone.getTimeZone(timezone));
                    hourlyTimes.set(i, hourFormat.format(time));
                }
            }
        } finally {
            // The fade-in runs even when drawing failed, so the icons always animate in.
            Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            hourIcon1.startAnimation(fadeAnimation);
            hourIcon2.startAnimation(fadeAnimation);
            hourIcon3.startAnimation(fadeAnimation);
            hourIcon4.startAnimation(fadeAnimation);
            hourIcon5.startAnimation(fadeAnimation);
            hourIcon6.startAnimation(fadeAnimation);
            hourIcon7.startAnimation(fadeAnimation);
            hourIcon8.startAnimation(fadeAnimation);
            hourIcon9.startAnimation(fadeAnimation);
            hourIcon10.startAnimation(fadeAnimation);
            hourIcon11.startAnimation(fadeAnimation);
            hourIcon12.startAnimation(fadeAnimation);
        }
    }

    // Index into the hourly lists for the clock position, relative to the current hour.
    public int getHourIndex(int position, int currentHour) {
        // Worked examples with positions and hours in 1 to 12: position 3 at hour 5 gives 12 - 2 =
        // 10, position 7 at hour 5 gives 2, and position 5 at hour 5 gives 0. For such inputs the
        // result stays within 0 to 11.
        int index;
        if (position < currentHour) {
            index = 12 - (currentHour - position);
        } else {
            index = position - currentHour;
        }
        return index == 12 ? 0 : index;
    }

    /**
     * Fills and slides in the detail panel for one forecast hour of the given city, then turns
     * clicks off until the panel is closed; a null result from CityListReader leaves everything
     * unchanged. getHourDetails is called twice, once for the null test and once for the values.
     */
    public void showHourDetails(String city, int clickedHour) {
        try {
            if (prefs != null) {
                windUnit = prefs.getWindUnit(MainActivity.this);
                CityListReader reader = new CityListReader();

                if (reader.getHourDetails(MainActivity.this, city, clickedHour) != null) {
                    hourDetails = reader.getHourDetails(MainActivity.this, city, clickedHour);

                    // Precipitation and humidity arrive as fractions and are shown as rounded
                    // percentages, so 0.37 becomes 37; a null entry shows 0.
                    if (hourDetails.get(0) == null) precipText = "0 \u062f\u0631\u0635\u062f";
                    else precipText = Math.round(Double.parseDouble(hourDetails.get(0)) * 100.0) + " \u062f\u0631\u0635\u062f";

                    if (hourDetails.get(2) == null) humidityText = "0 \u062f\u0631\u0635\u062f";
                    else humidityText = Math.round(Double.parseDouble(hourDetails.get(2)) * 100.0) + " \u062f\u0631\u0635\u062f";

                    // Wind goes through toKmh when windUnit is 1 and through toMph otherwise, each
                    // with its matching unit label; a null entry shows 0.
                    if (windUnit == 1) {
                        if (hourDetails.get(1) == null) windText = "0 \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u062f\u0631 \u0633\u0627\u0639\u062a";
                        else windText = unitConverter.toKmh(String.valueOf(hourDetails.get(1))) + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u062f\u0631 \u0633\u0627\u0639\u062a";
                    } else {
                        if (hourDetails.get(1) == null) windText = "0 \u0645\u0627\u06cc\u0644 \u062f\u0631 \u0633\u0627\u0639\u062a";
                        else windText = unitConverter.toMph(String.valueOf(hourDetails.get(1))) + " \u0645\u0627\u06cc\u0644 \u062f\u0631 \u0633\u0627\u0639\u062a";
                    }

                    // A null condition shows a fixed label; any other key goes through
                    // getConditionText.
                    if (hourDetails.get(3) == null) conditionText = "\u0646\u0627\u0645\u0634\u062e\u0635";
                    else conditionText = getConditionText(hourDetails.get(3));

                    extraInfoLayout.setVisibility(View.VISIBLE);
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.details_in);
                    extraInfoLayout.startAnimation(slideUpAnimation);
                    if (precipText != null && humidityText != null && windText != null && conditionText != null) {
                        extraConditionText.setText("\u0648\u0636\u0639\u06cc\u062a \u0647\u0648\u0627: " + conditionText);
                        extraPrecipText.setText("\u0627\u062d\u062a\u0645\u0627\u0644 \u0628\u0627\u0631\u0634: " + precipText);
                        extraHumidityText.setText("\u0645\u06cc\u0632\u0627\u0646 \u0631\u0637\u0648\u0628\u062a \u0647\u0648\u0627: " + humidityText);
                        extraWindText.setText("\u0633\u0631\u0639\u062a \u0628\u0627\u062f: " + windText);
                    }
                    clickEnabled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the formatted title of the stored city; an unknown city gives null and the previous
     * title stays.
     */
    public void showCityTitle(String city) {
        try {
            String title = new CityRepository().getCityTitle(MainActivity.this, city);
            if (title != null) {
                Analytics converter = new Analytics();
                locationText.setText(converter.formatTitle(title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a condition key to display text by successive equals tests, the last match winning.
     * clear-day gets its own text, and any key not listed gets the same text as the two
     * partly-cloudy keys.
     */
    public String getConditionText(String stat) {
        String status = stat.equals("clear-day") ? "\u0622\u0641\u062a\u0627\u0628\u06cc"
                : "\u0646\u06cc\u0645\u0647 \u0627\u0628\u0631\u06cc";
        if (stat.equals("clear-night")) status = "\u0635\u0627\u0641";
        if (stat.equals("rain")) status = "\u0628\u0627\u0631\u0627\u0646\u06cc";
        if (stat.equals("snow")) status = "\u0628\u0631\u0641\u06cc";
        if (stat.equals("sleet")) status = "\u0628\u0631\u0641 \u0648 \u0628\u0627\u0631\u0627\u0646";
        if (stat.equals("wind")) status = "\u0628\u0627\u062f\u06cc";
        if (stat.equals("fog")) status = "\u0645\u0647";
        if (stat.equals("cloudy")) status = "\u0627\u0628\u0631\u06cc";
        if (stat.equals("partly-cloudy-day")) status = "\u0646\u06cc\u0645\u0647 \u0627\u0628\u0631\u06cc";
        if (stat.equals("partly-cloudy-night")) status = "\u0646\u06cc\u0645\u0647 \u0627\u0628\u0631\u06cc";
        return status;
    }

    /**
     * Entries 0 to 2 of the stored current weather are temperature, wind and humidity, each
     * converted according to the unit setting; a null or empty list leaves the old values.
     */
    public void showCurrentWeather(String city) {
        try {
            currentWeather = new CityListReader().getCurrentWeather(MainActivity.this, city);

            if (currentWeather != null && !currentWeather.isEmpty()) {
                if (prefs.getTempUnit(MainActivity.this) == 1) {
                    String tempFeels = String.valueOf(unitConverter.toCelsius(currentWeather.get(0), MainActivity.this));
                    if (tempFeels == null) tempFeels = "0";
                    currentTempText.setText(tempFeels);
                    tempUnitText.setText("C");
                } else {
                    String tempFeels = String.valueOf(unitConverter.toFahrenheit(currentWeather.get(0), MainActivity.this));
                    if (tempFeels == null) tempFeels = "32";
                    currentTempText.setText(tempFeels);
                    tempUnitText.setText("F");
                }

                if (prefs.getWindUnit(MainActivity.this) == 1) {
                    String windKmh = String.valueOf(unitConverter.toKmh(String.valueOf(currentWeather.get(1))));
                    if (windKmh == null) windKmh = "0";
                    currentWindText.setText(windKmh);
                    windUnitText.setText("KM/H");
                } else {
                    String windMile = String.valueOf(unitConverter.toMph(String.valueOf(currentWeather.get(1))));
                    if (windMile == null) windMile = "0";
                    currentWindText.setText(windMile);
                    windUnitText.setText("MPH");
                }

                // Humidity fraction to percent: 0.63 gives 63 and shows "63%". An unparsable value
                // throws NumberFormatException, caught below, after temperature and wind are
                // already shown.
                String humidityPer = String.valueOf(Math.round(Double.parseDouble(currentWeather.get(2)) * 100.0));
                if (humidityPer == null) humidityPer = "0";
                currentHumidityText.setText(humidityPer + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's background thread: clears the three lists, asks CityListReader for the
     * forecast from the city's current 24-hour hour, and copies the first twelve entries'
     * temperature, icon and time. Fewer than twelve entries make get throw partway and leave the
     * lists partly filled.
     */
    public synchronized void loadHourlyForecast(String city) {
        try {
            hourlyTemps.clear();
            hourlyIcons.clear();
            hourlyTimes.clear();

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // HH here gives 00 to 23, unlike the hh used for clock positions.
            DateFormat sdf = new SimpleDateFormat("HH");
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
            String currentTime = sdf.format(cal.getTime());
            int currentHour = Integer.parseInt(currentTime);
            hourlyForecasts = new CityListReader().getHourlyForecast(MainActivity.this, city, currentHour);
            if (!hourlyForecasts.isEmpty() && hourlyForecasts != null) {
                for (int i = 0; i < 12; i++) {
                    hourlyTemps.add(hourlyForecasts.get(i).temperature);
                    hourlyIcons.add(hourlyForecasts.get(i).icon);
                    hourlyTimes.add(hourlyForecasts.get(i).time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Sets the icon at one clock position from a condition key, then applies again the dimming of
     * the three positions behind the current hour; it is called once per position on every redraw,
     * so the dimming is worked out twelve times.
     */
    public void setHourIcon(int num, String icon) {
        // Four hyphenated keys are renamed to drawable names; other keys are looked up as given,
        // and a name with no drawable gives id 0.
        if (icon.equals("clear-day")) icon = "clear_day";
        if (icon.equals("clear-night")) icon = "clear_night";
        if (icon.equals("partly-cloudy-night")) icon = "partlycloudynight";
        if (icon.equals("partly-cloudy-day")) icon = "partlycloudy";

        int id = getResources().getIdentifier(icon, "drawable", getPackageName());
        switch (num) {
            case 1:
                hourIcon1.setImageResource(id);
                break;
            case 2:
                hourIcon2.setImageResource(id);
                break;
            case 3:
                hourIcon3.setImageResource(id);
                break;
            case 4:
                hourIcon4.setImageResource(id);
                break;
            case 5:
                hourIcon5.setImageResource(id);
                break;
            case 6:
                hourIcon6.setImageResource(id);
                break;
            case 7:
                hourIcon7.setImageResource(id);
                break;
            case 8:
                hourIcon8.setImageResource(id);
                break;
            case 9:
                hourIcon9.setImageResource(id);
                break;
            case 10:
                hourIcon10.setImageResource(id);
                break;
            case 11:
                hourIcon11.setImageResource(id);
                break;
            case 12:
                hourIcon12.setImageResource(id);
                break;
            default:
                break;
        }

        // dim the clock positions just before the current hour
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DateFormat sdf = new SimpleDateFormat("hh");
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        String currentTime = sdf.format(cal.getTime());
        int currentHour = Integer.parseInt(currentTime);

        // Every position goes back to full opacity and the default text color first, so the
        // dimming from the previous hour does not linger.
        hourIcon1.setAlpha(255);
        hourIcon2.setAlpha(255);
        hourIcon3.setAlpha(255);
        hourIcon4.setAlpha(255);
        hourIcon5.setAlpha(255);
        hourIcon6.setAlpha(255);
        hourIcon7.setAlpha(255);
        hourIcon8.setAlpha(255);
        hourIcon9.setAlpha(255);
        hourIcon10.setAlpha(255);
        hourIcon11.setAlpha(255);
        hourIcon12.setAlpha(255);

        hourTemp1.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp2.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp3.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp4.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp5.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp6.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp7.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp8.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp9.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp10.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp11.setTextColor(Color.argb(255, 86, 115, 119));
        hourTemp12.setTextColor(Color.argb(255, 86, 115, 119));

        // The three positions counterclockwise from the current hour hold the farthest forecasts,
        // entries 9, 10 and 11, and fade to alpha 95, 45 and 25. At hour 1, positions 10, 11 and
        // 12 map through getHourIndex to entries 9, 10 and 11, so position 12, just before the
        // current hour, is the faintest.
        switch (currentHour) {
            case 1:
                hourIcon10.setAlpha(95);
                hourTemp10.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon11.setAlpha(45);
                hourTemp11.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon12.setAlpha(25);
                hourTemp12.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 2:
                hourIcon11.setAlpha(95);
                hourTemp11.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon12.setAlpha(45);
                hourTemp12.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon1.setAlpha(25);
                hourTemp1.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 3:
                hourIcon12.setAlpha(95);
                hourTemp12.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon1.setAlpha(45);
                hourTemp1.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon2.setAlpha(25);
                hourTemp2.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 4:
                hourIcon1.setAlpha(95);
                hourTemp1.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon2.setAlpha(45);
                hourTemp2.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon3.setAlpha(25);
                hourTemp3.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 5:
                hourIcon2.setAlpha(95);
                hourTemp2.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon3.setAlpha(45);
                hourTemp3.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon4.setAlpha(25);
                hourTemp4.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 6:
                hourIcon3.setAlpha(95);
                hourTemp3.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon4.setAlpha(45);
                hourTemp4.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon5.setAlpha(25);
                hourTemp5.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 7:
                hourIcon4.setAlpha(95);
                hourTemp4.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon5.setAlpha(45);
                hourTemp5.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon6.setAlpha(25);
                hourTemp6.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 8:
                hourIcon5.setAlpha(95);
                hourTemp5.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon6.setAlpha(45);
                hourTemp6.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon7.setAlpha(25);
                hourTemp7.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 9:
                hourIcon6.setAlpha(95);
                hourTemp6.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon7.setAlpha(45);
                hourTemp7.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon8.setAlpha(25);
                hourTemp8.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 10:
                hourIcon7.setAlpha(95);
                hourTemp7.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon8.setAlpha(45);
                hourTemp8.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon9.setAlpha(25);
                hourTemp9.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 11:
                hourIcon8.setAlpha(95);
                hourTemp8.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon9.setAlpha(45);
                hourTemp9.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon10.setAlpha(25);
                hourTemp10.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            case 12:
                hourIcon9.setAlpha(95);
                hourTemp9.setTextColor(Color.argb(95, 0, 0, 0));
                hourIcon10.setAlpha(45);
                hourTemp10.setTextColor(Color.argb(45, 0, 0, 0));
                hourIcon11.setAlpha(25);
                hourTemp11.setTextColor(Color.argb(25, 0, 0, 0));
                break;
            default:
                break;
        }
    }

    /**
     * Sweeps each hand from 0 to its computed angle in 1000 ms; fillAfter keeps the hands at the
     * end angles until the per-second ticks carry on from those same angles.
     */
    public void setClockHands() {
        try {
            RotateAnimation secondRotation = new RotateAnimation(0, secondAngle,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            secondRotation.setInterpolator(new DecelerateInterpolator());
            secondRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            secondRotation.setInterpolator(new DecelerateInterpolator());
            secondRotation.setDuration(1000);
            secondRotation.setFillAfter(true);
            secondHand.startAnimation(secondRotation);

            RotateAnimation minuteRotation = new RotateAnimation(0, minuteAngle,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            minuteRotation.setInterpolator(new DecelerateInterpolator());
            minuteRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            minuteRotation.setInterpolator(new DecelerateInterpolator());
            minuteRotation.setDuration(1000);
            minuteRotation.setFillAfter(true);
            minuteHand.startAnimation(minuteRotation);

            RotateAnimation hourRotation = new RotateAnimation(0, hourAngle,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            hourRotation.setInterpolator(new DecelerateInterpolator());
            hourRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            hourRotation.setInterpolator(new DecelerateInterpolator());
            hourRotation.setDuration(1000);
            hourRotation.setFillAfter(true);
            hourHand.startAnimation(hourRotation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spins the icon of drawer row 1, the update entry. The child index is 1 minus the first
     * visible position: with the list at the top child 1 is used, and after scrolling by one row
     * child 0. When that row has scrolled away getChildAt returns null and the exception is
     * caught.
     */
    public void startDrawerUpdateAnimation() {
        try {
            int visiblePosition = drawerList.getFirstVisiblePosition();
            ImageView updateImage = (ImageView) drawerList.getChildAt(1 - visiblePosition).findViewById(2131296475);
            updateImage.setDrawingCacheEnabled(true);

            RotateAnimation rotation = new RotateAnimation(0, 20000,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setDuration(300000);
            rotation.setFillAfter(true);
            updateImage.startAnimation(rotation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the ad and shortcut animations, each only when both the animation and its view
     * exist; nextAnimation and titleAnimation are each one object possibly attached to several ad
     * views, so a single cancel stops it for all of them.
     */
    public void cancelAdAnimations() {
        if (nextAnimation != null)
            if (adNextImage != null) {
                nextAnimation.cancel();
                adNextImage.clearAnimation();
            }

        if (titleAnimation != null)
            if (adTitleText != null) {
                titleAnimation.cancel();
                adTitleText.clearAnimation();
            }

        if (nextAnimation != null)
            if (nativeNextImage != null) {
                nextAnimation.cancel();
                nativeNextImage.clearAnimation();
            }

        if (titleAnimation != null)
            if (nativeTitleText != null) {
                titleAnimation.cancel();
                nativeTitleText.clearAnimation();
            }

        if (nextAnimation != null)
            if (tapsellIcon != null) {
                nextAnimation.cancel();
                tapsellIcon.clearAnimation();
            }

        if (titleAnimation != null)
            if (tapsellTitleView != null) {
                titleAnimation.cancel();
                tapsellTitleView.clearAnimation();
            }

        if (airIconAnimation != null) {
            airIconAnimation.cancel();
            shortcutIcon.clearAnimation();
        }
    }

    /**
     * Advances the hands once a second on the UI thread: the second hand sweeps 6 degrees in 1000
     * ms, while the minute and hour hands step 0.1 and 1/120 degree in 1 ms. That is 360, 6 and
     * 0.5 degrees a minute, or 21600, 360 and 30 an hour. It needs the Timer from initClockAngles.
     */
    public void startClock() {
        try {
            // Fixed rate with a 1000 ms first delay: a late tick is followed by quick catch-up
            // ticks, which keeps the hands near real time.
            clockTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The angles grow without wrapping; after one hour secondAngle has
                                // gained 21600 degrees, which RotateAnimation draws as 60 whole
                                // turns.
                                float newSecondAngle = secondAngle + 6f;
                                RotateAnimation secondRotation = new RotateAnimation(secondAngle, newSecondAngle,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                        0.5f);
                                secondRotation.setInterpolator(new LinearInterpolator());
                                secondRotation.setDuration(1000);
                                secondRotation.setFillAfter(true);
                                secondHand.startAnimation(secondRotation);

                                // 0.1 degree a second is 6 degrees a minute, one minute mark; the
                                // 1 ms duration makes these small steps jumps rather than sweeps.
                                float newMinuteAngle = (float) (minuteAngle + 0.1);
                                RotateAnimation minuteRotation = new RotateAnimation(minuteAngle, newMinuteAngle,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                        0.5f);
                                minuteRotation.setInterpolator(new LinearInterpolator());
                                minuteRotation.setDuration(1);
                                minuteRotation.setFillAfter(true);
                                minuteHand.startAnimation(minuteRotation);

                                // 1.0 / 120 is worked out in double and cast to float; it adds 0.5
                                // degree a minute, 30 an hour, one hour mark.
                                float newHourAngle = (float) (hourAngle + 1.0 / 120);
                                RotateAnimation hourRotation = new RotateAnimation(hourAngle, newHourAngle,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                        0.5f);
                                hourRotation.setInterpolator(new LinearInterpolator());
                                hourRotation.setDuration(1);
                                hourRotation.setFillAfter(true);
                                hourHand.startAnimation(hourRotation);
                                // The fields advance after the animations start, so each tick's
                                // animation begins at the angle where the previous one ended.
                                secondAngle = secondAngle + 6;
                                minuteAngle = (float) (minuteAngle + 0.1);
                                hourAngle = (float) (hourAngle + 1.0 / 120);

                                // the activity closes itself after 900 ticks without a reset
                                Havashenas.clockTicks++;
                                // At one tick a second, 900 ticks is 15 minutes; onResume,
                                // showHourlyForecast and onDestroy reset the count.
                                if (Havashenas.clockTicks == 900 && clockTimer != null) {
                                    clockTimer.cancel();
                                    clockTimer.purge();
                                    Havashenas.clockTicks = 0;
                                    finish();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests fresh data for all saved cities. It needs a network, joins the city keys with
     * commas (for "a", "b" and "c" it gives "a,b,c"), spins the drawer's update icon, hands the
     * list to NotificationUpdater and sends message 1 to apiService's handler when that service
     * runs. An empty or null city list does nothing, and being offline shows a toast.
     */
    public void updateWeather() {
        if (prefs.isNetworkAvailable(MainActivity.this)) {
            cities = (new CityListReader()).getCities(MainActivity.this);

            if (cities != null) {
                int size = cities.size();
                if (!cities.isEmpty()) {
                    String places = "";
                    for (int i = 0; i < size; i++) {
                        places += cities.get(i);
                        if (i != size - 1) {
                            places += ",";
                        }
                    }
                    startDrawerUpdateAnimation();
                    new NotificationUpdater().requestUpdate(MainActivity.this, places);
                    if (isApiServiceRunning() && prefs != null) {
                        try {
                            if (mainHandler != null && apiService.handler != null) {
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
                }
            }
        } else {
            Toast.makeText(MainActivity.this,
                    "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Starts a WeatherLoadTask after 0 ms for reason 0 and after 2000 ms for any other reason; the
     * task runs on the thread pool, so it does not queue behind other AsyncTasks, and the
     * synchronized list methods keep overlapping tasks from interleaving.
     */
    public void loadWeather(int reason) {
        int delay = reason == 0 ? 0 : 2000;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new WeatherLoadTask(MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new WeatherLoadTask(MainActivity.this).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    // Finds the forecast hour (0-23) shown at the given clock position.
    public synchronized int findHourTime(int position) {
        // Matches the hourlyTimes entries equal to the position or to the position plus 12, the
        // last match winning: position 3 matches "03" or "15", whichever comes later in the list,
        // and no match returns 0. It relies on showHourlyForecast having rewritten hourlyTimes
        // into two-digit hours.
        int hour = 0;
        for (int i = 0; i < hourlyTimes.size(); i++) {
            if (Integer.parseInt(hourlyTimes.get(i)) == position || Integer.parseInt(hourlyTimes.get(i)) == position + 12) {
                hour = Integer.parseInt(hourlyTimes.get(i));
            }
        }
        return hour;
    }

    /**
     * Clears the spin on the same row startDrawerUpdateAnimation uses, found by the same
     * child-index rule.
     */
    public void stopDrawerUpdateAnimation() {
        int visiblePosition = drawerList.getFirstVisiblePosition();
        try {
            ((ImageView) drawerList.getChildAt(1 - visiblePosition).findViewById(2131296475)).clearAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers to install Play services, first through the store app's details page and, when no
     * store app handles that URI, through the web page; the dialog views are styled after show().
     */
    public void showPlayServicesDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("\u062e\u0637\u0627: \u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0647 \u0646\u0638\u0631 \u0645\u06cc\u200c\u0631\u0633\u062f \u0633\u0631\u0648\u06cc\u0633 \u06af\u0648\u06af\u0644 \u067e\u0644\u06cc \u06cc\u0627 \u0647\u0645\u0627\u0646 Google Play Services \u062f\u0631 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0628\u0647\u200c\u0631\u0648\u0632 \u0646\u06cc\u0633\u062a \u06cc\u0627 \u0646\u0635\u0628 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a. \u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0628\u0647\u062a\u0631 \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u0644\u0637\u0641\u0627 \u0622\u062e\u0631\u06cc\u0646 \u0646\u0633\u062e\u0647 \u0631\u0627 \u0627\u0632 \u0628\u0627\u0632\u0627\u0631 \u06cc\u0627 \u06af\u0648\u06af\u0644 \u067e\u0644\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0646\u0645\u0648\u062f\u0647 \u0648 \u0633\u067e\u0633 \u062f\u0631 \u0628\u062e\u0634 \u062d\u0633\u0627\u0628\u0647\u0627\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u060c \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06af\u0648\u06af\u0644 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.");
        dialog.setIcon(android.R.drawable.ic_menu_info_details);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, " \u0646\u0635\u0628 \u06a9\u0646 ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " \u0628\u06cc\u200c\u062e\u06cc\u0627\u0644 ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
        Typeface font = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView title = dialog.findViewById(android.R.id.message);
        TextView button1 = dialog.findViewById(android.R.id.button1);
        TextView button2 = dialog.findViewById(android.R.id.button2);
        if (title != null && button1 != null && button2 != null) {
            title.setTypeface(font);
            button1.setTypeface(font);
            button2.setTypeface(font);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTextColor(Color.parseColor("#565656"));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Loads the ad page from the hava_ad_url setting into the web view on the UI thread; the
     * layout appears when the page finishes and hides on a load error. Every link tap goes through
     * shouldOverrideUrlLoading, which always returns true, so the web view itself never navigates
     * away.
     */
    public void showHavaAd() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    adWebView.getSettings().setJavaScriptEnabled(true);
                    adWebView.setVerticalScrollBarEnabled(false);
                    adWebView.setHorizontalScrollBarEnabled(false);
                    adWebView.loadUrl(prefs.getStringSetting(getApplicationContext(), "hava_ad_url"));
                    adWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            adWebLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            adWebLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            String decoded;
                            try {
                                // The URL is decoded first so an encoded class marker is still
                                // found; a failed decode skips the class check and the URL opens
                                // outside.
                                decoded = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                decoded = null;
                            }
                            // a class name between {{ and }} opens that activity of the app
                            if (decoded != null && decoded.contains("{{")) {
                                // Worked example: for "x{{com.app.weatherclock.AboutActivity}}"
                                // start is 3 and end is the index of the last "}}", giving the
                                // class name between them. With no closing marker end is -1, the
                                // name is empty and isAppActivity rejects it, so the tap is
                                // dropped.
                                int start = decoded.indexOf("{{") + 2;
                                int end = decoded.lastIndexOf("}}");
                                String className = end >= start ? decoded.substring(start, end) : "";
                                // Only activities listed in the app's own package info are
                                // started; any other name is ignored.
                                if (!isAppActivity(className)) {
                                    return true;
                                }
                                try {
                                    Intent intent = new Intent(getApplicationContext(), Class.forName(className));
                                    startActivity(intent);
                                    return true;
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                    return true;
                                }
                            }
                            // Any other link opens in an outside app through ACTION_VIEW; with no
                            // app to handle it the exception is printed and the tap is dropped.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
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
     * Compares the name with the activities listed in the package info, whose names are fully
     * qualified class names; no match or a failed lookup gives false.
     */
    private boolean isAppActivity(String className) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name.equals(className)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns on each configured ad placement once, after the v2_addelay1 delay from onCreate. Each
     * network needs its own flag and, for Adad, Tapsell and Tapsell+, the network's activation
     * flag too; banner failures fall back through showAlternateAd.
     */
    public void loadAds() {
        if (prefs.getIntSetting(MainActivity.this, "v2_hava_ad_1") == 1) {
            if (prefs.isNetworkAvailable(MainActivity.this)) showHavaAd();
        }

        if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_native_1") == 1) {
            if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_activation") == 1) showTapsellNative();
        }
        if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_native_1") == 1) {
            if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) showTapsellPlusNative();
        }
        if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_mobile_1") == 1) {
            if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) showTapsellPlusBanner();
        }
        if (prefs.getIntSetting(MainActivity.this, "v2_click1") == 1) showClickYabBanner();
        if (prefs.getIntSetting(MainActivity.this, "v2_fullclick1") == 1) {
            try {
                ClickYabFullAd fullAd = new ClickYabFullAd(this, "YOUR_CLICKYAB_TOKEN");
                fullAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Adad banner needs both activation and v2_adad1; the full-screen interstitial below
        // is only prepared, and interstitialListener shows it when it loads.
        if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1)
            if (prefs.getIntSetting(MainActivity.this, "v2_adad1") == 1) showAdadBanner();

        if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1)
            if (prefs.getIntSetting(MainActivity.this, "v2_fulladad1") == 1) {
                try {
                    Adad.prepareInterstitialAd(interstitialListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        if (prefs.getIntSetting(MainActivity.this, "v2_dg1") == 1) showDgBanner();
        if (prefs.getIntSetting(MainActivity.this, "v2_rayka_1") == 1) showRaykaBanner();

        if (prefs.getIntSetting(MainActivity.this, "v2_fulldg1") == 1) {
            try {
                Dgad.showFullAd(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (prefs.getIntSetting(MainActivity.this, "v2_full_rayka_1") == 1) {
            try {
                RaykaAdManager.loadFullAd(MainActivity.this);
                RaykaAdManager.showFullAd(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (prefs.getIntSetting(MainActivity.this, "v2_magnet_native_1") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a new Adad banner to adadLayout on the UI thread; a load failure switches to the
     * alternate network unless the alternate is Adad itself, code 1. Each call adds another banner
     * view.
     */
    public void showAdadBanner() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    AdListener listener = new AdListener() {
                        public void onAdFailedToLoad() {
                            if (prefs.getIntSetting(MainActivity.this, "alternatead1") != 1) showAlternateAd();
                        }

                        public void onAdLoaded() {
                        }

                        public void onMessageReceive(JSONObject json) {
                        }

                        public void onRemoveAdsRequested() {
                        }
                    };

                    adadLayout.setVisibility(View.VISIBLE);
                    AdView banner = new Banner(MainActivity.this);
                    banner.setAdListener(listener);
                    adadLayout.addView(banner);

                    // With v2_adadhide1 on, a close image sits in a 45 by 95 pixel box at the
                    // banner's top left, offset 10 pixels in and 4 down.
                    if (prefs.getIntSetting(MainActivity.this, "v2_adadhide1") == 1) {
                        ImageView image = new ImageView(MainActivity.this);
                        RelativeLayout horizontalLayout = new RelativeLayout(MainActivity.this);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp.leftMargin = 10;
                        lp.topMargin = 4;

                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp1.height = 95;
                        lp1.width = 45;

                        image.setImageResource(getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null));

                        adadLayout.addView(horizontalLayout, lp1);
                        horizontalLayout.addView(image, lp);

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // the close button hides the banner only half of the time
                                int count = new Random().nextInt(2);
                                // nextInt(2) returns 0 or 1; on 0 the banner stays and
                                // enableAdadBanner runs instead.
                                if (count == 1) {
                                    adadLayout.setVisibility(View.GONE);
                                } else {
                                    enableAdadBanner();
                                }
                            }
                        });
                        // Taps on the box around the image also call enableAdadBanner.
                        horizontalLayout.setOnClickListener(new View.OnClickListener() {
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

    // A failing network calls this only when the alternate is another network; its own failure
    // would call it again without end.
    public void showAlternateAd() {
        // alternatead1 selects the fallback: 0 showHavaAd, 1 Adad, 2 Dgad, 3 ClickYab, 4 Rayka, 5
        // Tapsell native, 6 Magnet, 7 Tapsell+ native and 8 Tapsell+ banner; other values show
        // nothing. The failure handlers of codes 1, 3, 6, 7 and 8 each skip the call when the code
        // is their own.
        int alternate = prefs.getIntSetting(MainActivity.this, "alternatead1");
        switch (alternate) {
            case 0:
                showHavaAd();
                break;
            case 1:
                showAdadBanner();
                break;
            case 2:
                showDgBanner();
                break;
            case 3:
                showClickYabBanner();
                break;
            case 4:
                showRaykaBanner();
                break;
            case 5:
                showTapsellNative();
                break;
            case 6:
                showMagnetBanner();
                break;
            case 7:
                showTapsellPlusNative();
                break;
            case 8:
                showTapsellPlusBanner();
                break;
            default:
                break;
        }
    }

    /**
     * Runs v2_fulladdelay ms after a child screen returns RESULT_OK: it fires each enabled
     * full-screen ad and shows the preloaded Tapsell video or Tapsell+ interstitial when ready.
     * Unlike the ending ad, none of these finishes the activity, and the Tapsell+ close callback
     * does nothing here.
     */
    public void showBackAds() {
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prefs.getIntSetting(MainActivity.this, "v2_fullbackdg1") == 1) {
                    try {
                        Dgad.showFullAd(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (prefs.getIntSetting(MainActivity.this, "v2_fullback_rayka_1") == 1) {
                    try {
                        RaykaAdManager.loadFullAd(MainActivity.this);
                        RaykaAdManager.showFullAd(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (prefs.getIntSetting(MainActivity.this, "v2_fullbackclick1") == 1) {
                    try {
                        ClickYabFullAd fullAd = new ClickYabFullAd(MainActivity.this, "YOUR_CLICKYAB_TOKEN");
                        fullAd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (prefs.getIntSetting(MainActivity.this, "v2_adad_activation") == 1)
                    if (prefs.getIntSetting(MainActivity.this, "v2_fullbackadad1") == 1)
                        try {
                            Adad.prepareInterstitialAd(interstitialListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_activation") == 1)
                    if (prefs.getIntSetting(MainActivity.this, "v2_videobacktapsell1") == 1) {
                        // Needs the ad preloaded in onCreate; both the object and its flag must be
                        // set.
                        if (tapsellAd != null && tapsellVideoReady) {
                            TapsellShowOptions showOptions = new TapsellShowOptions();
                            showOptions.setBackDisabled(true);
                            showOptions.setImmersiveMode(true);
                            showOptions.setRotationMode(1);
                            showOptions.setShowDialog(true);

                            tapsellAd.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
                                @Override
                                public void onOpened(TapsellAd ad) {
                                }

                                @Override
                                public void onClosed(TapsellAd ad) {
                                }
                            });
                        }
                    }

                if (prefs.getIntSetting(MainActivity.this, "v2_interstitial_back_tapsell_plus_1") == 1)
                    if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1 && plusInterstitialReady) {
                        TapsellPlus.showAd(MainActivity.this, prefs.getStringSetting(getApplicationContext(), "ending_Interstitial_tapsell_plus_1"),
                                new AdShowListener() {
                                    @Override
                                    public void onOpened() {
                                        Havashenas.getInstance().trackEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                                    }

                                    @Override
                                    public void onClosed() {
                                    }

                                    @Override
                                    public void onRewarded() {
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });
                    }
            }
        }, prefs.getIntSetting(MainActivity.this, "v2_fulladdelay"));
    }

    /**
     * Inflates the banner layout with adLayout's parameters but attaches it to clickYabLayout; the
     * banner is then found by ID on the whole screen, and a no-ads result falls back unless
     * ClickYab, code 3, is itself the alternate.
     */
    public void showClickYabBanner() {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    View sectionView = getLayoutInflater().inflate(2131492925, adLayout, false);
                    clickYabLayout.addView(sectionView);
                    clickYabLayout.setVisibility(View.VISIBLE);
                    ((com.clickyab.Banner) findViewById(2131296388)).setClickYabAdListener(new ClickYabAdListener() {
                        @Override
                        public void onLoadFinished() {
                        }

                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onNoAds(int errorCode, String reason) {
                            if (prefs.getIntSetting(MainActivity.this, "alternatead1") != 3) showAlternateAd();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the Dgad banner layout and shows its container; it runs on the calling thread and has
     * no failure fallback.
     */
    public void showDgBanner() {
        try {
            if (dgLayout != null) {
                View sectionView = getLayoutInflater().inflate(2131492947, adLayout, false);
                dgLayout.addView(sectionView);
                dgLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a Magnet banner into its container frame on the UI thread; a load failure falls back
     * unless Magnet, code 6, is the alternate.
     */
    public void showMagnetBanner() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout bannerContainer = findViewById(2131296260);
                MagnetMobileBannerAd mobileBannerView = MagnetMobileBannerAd.create(MainActivity.this.getApplicationContext());
                mobileBannerView.setAdLoadListener(new MagnetAdLoadListener() {
                    @Override
                    public void onReceive() {
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        if (prefs.getIntSetting(MainActivity.this, "alternatead1") != 6) showAlternateAd();
                    }

                    @Override
                    public void onPreload(int loadLimit, String message) {
                    }

                    @Override
                    public void onClose() {
                    }
                });
                mobileBannerView.load("YOUR_MAGNET_AD_UNIT_ID", bannerContainer);
            }
        });
    }

    /**
     * Formats today's date in the city's zone as yyyy/MM/dd and passes that string to DateUtils
     * for the day number, day name, month name and year; AM or PM comes from the same calendar.
     * These texts refresh only at start-up and on city switches, not on each tick.
     */
    public void updateDate() {
        try {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeZone(TimeZone.getTimeZone(timezone));
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            String strDate = dateFormat.format(cal.getTime());
            String amPm = cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
            amPmText.setText(amPm);

            String day = String.valueOf(DateUtils.getDay(strDate));
            String dayname = DateUtils.getDayName(strDate);
            String monthname = DateUtils.getMonthName(strDate);
            String year = DateUtils.getYear(strDate);

            dayText.setText(day);
            dayNameText.setText(dayname);
            monthText.setText(monthname);
            yearText.setText(year);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new Rayka banner view to raykaLayout on the UI thread; there is no failure callback
     * and no fallback.
     */
    public void showRaykaBanner() {
        try {
            if (raykaLayout != null) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        com.raykaad.Banner raykaBanner = new com.raykaad.Banner(MainActivity.this);
                        raykaLayout.addView(raykaBanner);
                        raykaLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a 320 by 50 Tapsell+ banner in its frame using the main_plus_standard_zone_id zone;
     * the frame is made visible before the request, and an error falls back unless code 8 is the
     * alternate.
     */
    public void showTapsellPlusBanner() {
        try {
            if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) {
                ViewGroup frameLayout = findViewById(2131296780);
                frameLayout.setVisibility(View.VISIBLE);
                TapsellPlus.showBannerAd(this, frameLayout,
                        prefs.getStringSetting(getApplicationContext(), "main_plus_standard_zone_id"),
                        TapsellPlusBannerType.BANNER_320x50,
                        new AdRequestCallback() {
                            @Override
                            public void response() {
                            }

                            @Override
                            public void error(String error) {
                                if (prefs.getIntSetting(MainActivity.this, "alternatead1") != 8) showAlternateAd();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a Tapsell+ native ad into an ad holder and, on response, shows it and restyles the
     * holder's views from the remote color, icon, sponsored-link and animation settings; an error
     * falls back unless code 7 is the alternate.
     */
    public void showTapsellPlusNative() {
        if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_plus_activation") == 1) {
            ViewGroup adParent = findViewById(2131296805);
            adParent.setVisibility(View.VISIBLE);
            AdHolder adHolder = TapsellPlus.createAdHolder(this, adParent, 2131493006);

            String zoneId = prefs.getStringSetting(getApplicationContext(), "main_plus_zone_id");

            TapsellPlus.requestNativeBanner(this, zoneId, new AdRequestCallback() {
                @Override
                public void response() {
                    try {
                        // Shown before the lookups below, which copy the advertiser text into the
                        // title.
                        TapsellPlus.showAd(MainActivity.this, adHolder, zoneId);

                        Typeface font = Typeface.createFromAsset(MainActivity.this.getAssets(), "yekan.ttf");
                        Typeface boldFont = Typeface.createFromAsset(MainActivity.this.getAssets(), "iransansblack.ttf");
                        adAdvertiserText = adParent.findViewById(2131296814);
                        adTitleText = adParent.findViewById(2131296809);
                        adDescriptionText = adParent.findViewById(2131296810);
                        FrameLayout installAdContainer = (UnifiedNativeAdView) adParent.findViewById(2131296804);
                        RelativeLayout adNext = adParent.findViewById(2131296816);
                        adNextImage = adParent.findViewById(2131296318);

                        if (adParent != null && adAdvertiserText != null && adTitleText != null
                                && adDescriptionText != null && adNextImage != null) {

                            // Colors come from settings through Color.parseColor; a missing or
                            // malformed value throws IllegalArgumentException, and the catch then
                            // skips the rest of the styling.
                            adTitleText.setTextColor(Color.parseColor(prefs.getStringSetting(getApplicationContext(), "v2_tapsell_title_color_1")));
                            adDescriptionText.setTextColor(Color.parseColor(prefs.getStringSetting(getApplicationContext(), "v2_tapsell_desc_color_1")));
                            installAdContainer.setBackgroundColor(Color.parseColor(prefs.getStringSetting(getApplicationContext(), "v2_tapsell_back_color_1")));
                            adNext.setBackgroundColor(Color.parseColor(prefs.getStringSetting(getApplicationContext(), "v2_tapsell_next_back_color_1")));

                            if (adAdvertiserText.getText() != null) {
                                adTitleText.setText(adAdvertiserText.getText().toString());
                                adTitleText.setTypeface(boldFont);
                            }

                            adDescriptionText.setTypeface(font);
                            ViewCompat.setElevation(adTitleText, 1.0f);

                            // Text block weight: 29 when the star rating is hidden. The
                            // sponsored-link branch below adds 1 to the current weight when that
                            // link is hidden, so with both hidden the weight becomes 30.
                            if (prefs.getIntSetting(getApplicationContext(), "v2_tapsell_icon") == 1) {
                                RelativeLayout starContainer = adParent.findViewById(2131296603);
                                if (starContainer != null) starContainer.setVisibility(View.VISIBLE);
                                RateStarView rateStarView = adParent.findViewById(2131296812);
                                if (rateStarView != null) {
                                    rateStarView.setStrokeEnabled(false);
                                    rateStarView.setFullColor(Color.parseColor("#ffc600"));
                                    rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                                }
                            } else {
                                LinearLayout plusWorkspace = adParent.findViewById(2131296602);
                                if (plusWorkspace != null) {
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    param.weight = 29f;
                                    plusWorkspace.setLayoutParams(param);
                                }
                            }

                            if (prefs.getIntSetting(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                                RelativeLayout sponsoredLink = adParent.findViewById(2131296600);
                                if (sponsoredLink != null) sponsoredLink.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout plusWorkspace = adParent.findViewById(2131296602);
                                if (plusWorkspace != null) {
                                    LinearLayout.LayoutParams workspaceParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    workspaceParams.weight = ((LinearLayout.LayoutParams) plusWorkspace.getLayoutParams()).weight + 1.0f;
                                    plusWorkspace.setLayoutParams(workspaceParams);
                                }
                            }

                            // The animations are kept in nextAnimation and titleAnimation so
                            // cancelAdAnimations can stop them on pause.
                            if (prefs.getIntSetting(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                                nextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ads_button);
                                adNextImage.setAnimation(nextAnimation);
                            }

                            if (prefs.getIntSetting(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                                titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ads_button2);
                                adTitleText.setAnimation(titleAnimation);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String error) {
                    if (prefs.getIntSetting(MainActivity.this, "alternatead1") != 7) showAlternateAd();
                }
            });
        }
    }

    /**
     * Inflates the Tapsell native template into the ad frame and requests an ad for main_zone_id;
     * TapsellAdCallback receives the manager, the zone and the frame, so the ad is handled there.
     */
    public void showTapsellNative() {
        if (prefs.getIntSetting(MainActivity.this, "v2_tapsell_activation") == 1) {
            LinearLayout frameLayout = findViewById(2131296805);
            frameLayout.setVisibility(View.VISIBLE);

            TapsellNativeBannerViewManager adViewManager = new TapsellNativeBannerManager.Builder()
                    .setParentView(frameLayout)
                    .setContentViewTemplate(2131493005)
                    .setAppInstallationViewTemplate(2131493005)
                    .inflateTemplate(this);

            String zoneId = prefs.getStringSetting(getApplicationContext(), "main_zone_id");
            TapsellNativeBannerManager.getAd(this, zoneId, new TapsellAdCallback(this, adViewManager, zoneId, frameLayout));
        }
    }
}
