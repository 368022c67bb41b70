/*
 * Lets the user pick an origin and a destination from place suggestions, fetches the weather along
 * the route between them and lists it step by step, while showing ad banners that remote settings
 * choose. Each AutoCompleteTextView uses a PlaceSuggestionAdapter whose filter calls queryPlaces
 * on a worker thread; queryPlaces fills the shared suggestions list, and the item-click listeners
 * turn the picked entry into a "lat,lng" string in originLatLng or destLatLng. The route button
 * calls fetchRoute, which starts a RouteFetchTask guarded by a 40-second CountDownTimer;
 * WeatherParser parses the reply and showRoute displays it. The flags searchingFlag,
 * suggestionPending and routeLoading, together with the two coordinates, decide through
 * updateSearchVisibility whether the route button, the loading view or the list is visible.
 * showAds runs after a configured delay, and a network that fails calls showFallbackAd to try the
 * network that alternatead15 names.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.speedtest.core.SpeedCheckerInitializer;
import app.weather.Analytics;
import app.weather.HttpRequest;
import app.weather.PlaceResult;
import app.weather.RouteStep;
import app.weather.RouteStepAdapter;
import app.weather.WeatherParser;
import app.weather.WeatherPrefs;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.clickyab.ClickYabAdListener;
import com.clickyab.ClickYabFullAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetMobileBannerAd;

import ads.video.RaykaAdManager;

import ir.adad.client.AdListener;
import ir.adad.client.AdView;
import ir.adad.client.Adad;
import ir.adad.client.Banner;
import ir.adad.client.InterstitialAdListener;
import ir.dgad.Dgad;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so the Runnables posted to it (the delayed showAds and the list
     * fade-in in showRoute) run on the UI thread.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Set in RouteFetchTask.onPreExecute to the running task, so the timeout timer and the task's
     * own callbacks can cancel it through this field.
     */
    public AsyncTask<Void, Integer, Boolean> routeTask = null;

    public RelativeLayout loadingLayout = null;
    public RelativeLayout routeButtonLayout = null;
    public TextView headerText = null;
    public TextView titleText = null;
    public TextView waitText = null;
    public TextView routeSummaryText = null;
    public ImageView spinnerView = null;
    public RelativeLayout loadingOverlay = null;
    public RelativeLayout webAdContainer = null;
    public RelativeLayout clickYabContainer = null;
    public RelativeLayout adadContainer = null;
    public RelativeLayout dgContainer = null;
    public RelativeLayout raykaContainer = null;

    public RelativeLayout routeListContainer = null;
    public ListView routeList = null;
    public WebView adWebView = null;
    public RelativeLayout helloButton = null;
    public LinearLayout bannerParent = null;

    /**
     * Coordinates of the chosen origin as "lat,lng", built in the origin item-click listener; null
     * until a suggestion is picked, and reset to null when the origin text drops below two
     * characters.
     */
    public String originLatLng = null;
    /**
     * Same "lat,lng" form as originLatLng, for the destination; both must be non-null before the
     * route button appears or a request is sent.
     */
    public String destLatLng = null;
    /**
     * Raw body of the last route reply; cleared in onPreExecute, set in doInBackground only when
     * the reply parses as a JSON object, and read in onPostExecute.
     */
    public String routeResponse = null;

    /**
     * True while the user is typing into either field with more than one character; in
     * updateSearchVisibility it shows the loading view in place of the route button.
     */
    public Boolean searchingFlag = false;
    /**
     * Set true only after a route has been shown, so updateSearchVisibility skips its first branch
     * and leaves the list in place; any text change sets it back to false.
     */
    public Boolean suggestionPending = false;

    /**
     * Timeout for the running route request; onPostExecute cancels it on every path that ends the
     * request.
     */
    public CountDownTimer routeTimer = null;
    /**
     * One AnimationSet reused by every showRoute call; each call adds one more 500 ms fade to it
     * before attaching it to the list.
     */
    public AnimationSet listAnimation = new AnimationSet(false);

    /**
     * Coordinates for the entries in the suggestion drop-down, rebuilt by every queryPlaces call;
     * the item-click listeners index it with the clicked position, which matches because
     * queryPlaces adds at most one entry to both lists.
     */
    public ArrayList<PlaceResult> suggestions = null;

    public WeatherPrefs settings = new WeatherPrefs();
    public Analytics placeFormatter = new Analytics();

    /**
     * Guards the route button so a second tap does not start another RouteFetchTask while one is
     * loading; cleared when a request ends or times out.
     */
    public Boolean routeLoading = false;
    public Animation nextIconAnimation;
    public Animation titleAnimation;
    public TextView descView;
    public ImageView nextIconView;
    public TextView titleView;
    public ImageView secondaryIconView;
    public TextView secondaryDescView;

    /**
     * Read from the "isFromActivity" extra; when true the button that leads to HelloActivity stays
     * hidden.
     */
    public Boolean fromActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // Status bar colour can only be set from Lollipop on, so older versions keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.round_status_lollipop));
        }
        // A failure while reading the extras is only logged, and fromActivity keeps its default of
        // false.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromActivity = extras.getBoolean("isFromActivity", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingLayout = findViewById(R.id.layout_loading);
        routeButtonLayout = findViewById(R.id.button_show_route);
        loadingOverlay = findViewById(R.id.layout_loading_overlay);
        spinnerView = findViewById(R.id.spinner_image);
        routeListContainer = findViewById(R.id.layout_route_list);
        webAdContainer = findViewById(R.id.layout_web_ad);
        adWebView = findViewById(R.id.web_ad);
        RelativeLayout actionLayout = findViewById(R.id.layout_top_action);
        bannerParent = findViewById(R.id.layout_banner_parent);
        clickYabContainer = findViewById(R.id.layout_click_yab_container);
        adadContainer = findViewById(R.id.layout_adad_container);
        dgContainer = findViewById(R.id.layout_dg_container);
        raykaContainer = findViewById(R.id.layout_rayka_container);
        waitText = findViewById(R.id.text_wait);
        headerText = findViewById(R.id.textViewHeader);
        titleText = findViewById(R.id.textViewTitle);
        routeSummaryText = findViewById(R.id.text_route_summary);
        routeList = findViewById(R.id.list_route_steps);
        helloButton = findViewById(R.id.button_hello);
        final RelativeLayout searchLayout = findViewById(R.id.layout_search);
        final AutoCompleteTextView originAutoComplete = findViewById(R.id.edittext_origin);
        final AutoCompleteTextView destAutoComplete = findViewById(R.id.edittext_destination);
        // Each field gets its own adapter, but both filters call queryPlaces, which writes the
        // single shared suggestions list, so that list belongs to the field that filtered last.
        PlaceSuggestionAdapter originAdapter = new PlaceSuggestionAdapter(RouteActivity.this, R.layout.autocomplete_search);
        originAutoComplete.setAdapter(originAdapter);
        PlaceSuggestionAdapter destAdapter = new PlaceSuggestionAdapter(RouteActivity.this, R.layout.autocomplete_search);
        destAutoComplete.setAdapter(destAdapter);
        // Both typefaces are loaded from the app's assets by file name; a missing asset would make
        // createFromAsset throw here and stop onCreate.
        Typeface fontYekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface fontTitle = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
        titleText.setText("هواشناس جاده\u200cها");
        waitText.setText("لطفا صبر کنید...");
        headerText.setText("مشاهده وضعیت هوای مسیر");
        headerText.setTypeface(fontYekan);
        waitText.setTypeface(fontYekan);
        routeSummaryText.setTypeface(fontYekan);
        originAutoComplete.setTypeface(fontYekan);
        destAutoComplete.setTypeface(fontYekan);
        titleText.setTypeface(fontTitle);
        originAutoComplete.requestFocus();
        // The ads appear only after the delay in milliseconds stored under v2_addelay15, so the
        // form is shown and usable first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAds();
            }
        }, settings.getIntSetting(this, "v2_addelay15"));
        // Defaults to the view's layout visibility; only a launch without isFromActivity makes it
        // visible here.
        if (!fromActivity)
            helloButton.setVisibility(View.VISIBLE);
        // Opens HelloActivity and finishes this one, so returning from it does not come back to
        // this screen.
        helloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helloIntent = new Intent(RouteActivity.this, HelloActivity.class);
                startActivityForResult(helloIntent, 0);
                finish();
            }
        });
        routeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while routeLoading is true, which keeps only one RouteFetchTask
                // running at a time.
                if (routeLoading != true) {
                    fetchRoute();
                    // The keyboard is hidden and both fields lose focus only when some view holds
                    // focus; the search event is reported only on that path as well.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        destAutoComplete.clearFocus();
                        originAutoComplete.clearFocus();
                        Havashenas.getInstance().trackEvent("Route_Activity", "Search Clicked", "");
                    }
                }
            }
        });
        originAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // More than one character counts as an active search; at one character or none the
            // origin is dropped, the shown route is cleared and the list is hidden, because the
            // route no longer matches the input.
            @Override
            public void afterTextChanged(Editable editable) {
                if (originAutoComplete.getText().toString().length() > 1) {
                    searchingFlag = true;
                    updateSearchVisibility();
                } else {
                    searchingFlag = false;
                    originLatLng = null;
                    routeList.setAdapter(null);
                    routeList.invalidate();
                    routeListContainer.setVisibility(View.GONE);
                    updateSearchVisibility();
                }
                // Any edit, including the text set by the item-click listener, cancels the
                // suggestionPending state left by a shown route.
                suggestionPending = false;
            }
        });
        destAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (destAutoComplete.getText().toString().length() > 1) {
                    searchingFlag = true;
                    updateSearchVisibility();
                } else {
                    searchingFlag = false;
                    destLatLng = null;
                    routeList.setAdapter(null);
                    routeList.invalidate();
                    routeListContainer.setVisibility(View.GONE);
                    updateSearchVisibility();
                }
                suggestionPending = false;
            }
        });
        originAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The picked entry's coordinates are read by position from the shared suggestions
                // list, joined as for example "35.7,51.4".
                originLatLng = suggestions.get(position).getLat() + "," + suggestions.get(position).getLng();
                try {
                    if (settings.isNetworkAvailable(RouteActivity.this) == true) {
                        // The coordinates are built above whether or not there is a connection, so
                        // without a network originLatLng is still set and only the text formatting
                        // and focus move are skipped in favour of a toast.
                        if (originLatLng != null && !originLatLng.equals("")) {
                            // Setting the text fires the TextWatcher above, which sets
                            // searchingFlag again; the lines below reset both flags afterwards.
                            originAutoComplete.setText(placeFormatter.formatPlaceName(originAutoComplete.getText().toString()));
                            originAutoComplete.clearFocus();
                            // Focus moves to the destination field and the keyboard is asked to
                            // show there, so the user can go straight on to the second place.
                            destAutoComplete.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(destAutoComplete, InputMethodManager.SHOW_IMPLICIT);
                            searchingFlag = false;
                            suggestionPending = false;
                            updateSearchVisibility();
                        }
                    } else Toast.makeText(RouteActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        destAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The keyboard is hidden first because choosing a destination completes the form;
                // the route button is the next step.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(destAutoComplete.getWindowToken(), 0);
                // Same lookup as for the origin: the clicked position indexes the shared
                // suggestions list.
                destLatLng = suggestions.get(position).getLat() + "," + suggestions.get(position).getLng();
                try {
                    if (settings.isNetworkAvailable(RouteActivity.this) == true) {
                        if (destLatLng != null && !destLatLng.equals("")) {
                            destAutoComplete.setText(placeFormatter.formatPlaceName(destAutoComplete.getText().toString()));
                            // After the formatted text replaces the typed text, the cursor is
                            // moved to its end.
                            destAutoComplete.setSelection(destAutoComplete.getText().length());
                            destAutoComplete.clearFocus();
                            searchingFlag = false;
                            suggestionPending = false;
                            updateSearchVisibility();
                        }
                    } else Toast.makeText(RouteActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The speed checker is started only when both settings equal 1; an exception while
        // starting it is only logged.
        if (settings.getIntSetting(RouteActivity.this, "v3_speed_enabled2") == 1) {
            if (settings.getIntSetting(RouteActivity.this, "v3_speed_enabled") == 1) {
                try {
                    SpeedCheckerInitializer.initialize(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Ad animations are stopped whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * With v2_fulladad15 set to 1 the back press only starts an interstitial, and the activity
     * finishes later from that interstitial's failure or close callback, without setting a result;
     * otherwise it sets RESULT_OK and finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (settings.getIntSetting(RouteActivity.this, "v2_fulladad15") == 1) {
            showInterstitialAd();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Each network below is gated by its own setting equal to 1 and none depends on another, so
     * several banners and full-screen ads may be shown together.
     */
    public void showAds() {
        // The web ad also needs a network connection, checked when the ads run, not when the
        // screen opens.
        if (settings.getIntSetting(RouteActivity.this, "v2_hava_ad_15") == 1) {
            if (settings.isNetworkAvailable(this) == true) showHavaAd();
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_native_15") == 1) {
            if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_activation") == 1) {
                loadTapsellNativeBanner();
            }
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_native_15") == 1) {
            if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_activation") == 1) {
                showTapsellPlusNative();
            }
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_mobile_15") == 1) {
            if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_activation") == 1) {
                showTapsellPlusBanner();
            }
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_click15") == 1) {
            showClickYabBanner();
        }
        // A full-screen ad object is created and shown at once; an exception is logged and the
        // remaining networks are still tried.
        if (settings.getIntSetting(RouteActivity.this, "v2_fullclick15") == 1) {
            try {
                ClickYabFullAd clickYabFullAd = new ClickYabFullAd(this, "YOUR_CLICKYAB_APP_ID");
                clickYabFullAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_adad15") == 1) {
            showAdadBanner();
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_dg15") == 1) {
            showDgBanner();
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_rayka_15") == 1) {
            showRaykaBanner();
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_fulldg15") == 1) {
            try {
                Dgad.showFullAd(RouteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // prepare is called right before show in the same step, with no load callback between
        // them.
        if (settings.getIntSetting(RouteActivity.this, "v2_full_rayka_15") == 1) {
            try {
                RaykaAdManager.prepare(RouteActivity.this);
                RaykaAdManager.show(RouteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings.getIntSetting(RouteActivity.this, "v2_magnet_native_15") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an HTML ad from the URL stored under hava_ad_url in the WebView, revealing its
     * container only once the page has finished loading.
     */
    public void showHavaAd() {
        try {
            // Posting to the WebView runs the setup on the UI thread after the view is attached,
            // whatever thread called this method.
            adWebView.post(new Runnable() {
                public void run() {
                    adWebView.getSettings().setJavaScriptEnabled(true);
                    adWebView.setVerticalScrollBarEnabled(false);
                    adWebView.setHorizontalScrollBarEnabled(false);
                    // The page load is started before the WebViewClient is set on the next line,
                    // so the client's callbacks apply only to events that arrive after it is
                    // installed.
                    adWebView.loadUrl(settings.getStringSetting(getApplicationContext(), "hava_ad_url"));
                    adWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The container becomes visible only after a successful load, so a
                            // slow page never leaves an empty box on screen.
                            webAdContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            // Any resource error hides the container, including one for a single
                            // sub-resource of an otherwise loaded page.
                            webAdContainer.setVisibility(View.GONE);
                        }

                        // Every link tapped in the ad is handled here, and the method always
                        // returns true, so the WebView itself never navigates away from the ad
                        // page.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            String decodedUrl = null;
                            try {
                                decodedUrl = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // a link of the form {{class name}} opens that activity inside the app
                            if (decodedUrl.contains("{{")) {
                                int startIndex = decodedUrl.indexOf("{{") + 2;
                                int endIndex = decodedUrl.lastIndexOf("}}");
                                String className = endIndex >= startIndex ? decodedUrl.substring(startIndex, endIndex) : "";
                                try {
                                    // Class.forName needs a fully qualified name; an unknown one
                                    // is logged and the method still returns true, so nothing
                                    // opens.
                                    Intent intent = new Intent(getApplicationContext(), Class.forName(className));
                                    startActivity(intent);
                                    return true;
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The undecoded URL is handed to whichever app handles
                                // ACTION_VIEW; if none exists the exception is logged.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return true;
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
     * Loads one native ad into banner_root through a template view manager and restyles it from
     * remote settings; on failure it calls showFallbackAd unless the fallback is this network
     * itself (alternatead15 = 5).
     */
    public void loadTapsellNativeBanner() {
        if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_activation") == 1) {
            // The template ad_b is inflated into banner_root at once, before the ad request, so
            // the manager exists when the response arrives.
            final LinearLayout adParent = findViewById(R.id.banner_root);
            final TapsellNativeBannerViewManager manager = new TapsellNativeBannerManager.Builder().setParentView(adParent)
                    .setContentViewTemplate(R.layout.ad_b)
                    .setAppInstallationViewTemplate(R.layout.ad_b)
                    .inflateTemplate(this);
            // The zone id comes from remote settings and is used both for the request and for
            // binding the response.
            final String zoneId = settings.getStringSetting(getApplicationContext(), "route_zone_id");
            TapsellNativeBannerManager.getAd(this, zoneId, new ir.tapsell.sdk.AdRequestCallback() {
                @Override
                public void onResponse(final String[] strings) {
                    // The response callback may arrive off the UI thread, so binding and all view
                    // changes are posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first ad id of the response is bound.
                            TapsellNativeBannerManager.bindAd(RouteActivity.this, manager, zoneId, strings[0]);
                            Typeface fontYekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                            Typeface fontTitle = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
                            TextView titleTextView = adParent.findViewById(R.id.maintitle);
                            titleView = adParent.findViewById(R.id.title);
                            descView = adParent.findViewById(R.id.desc);
                            LinearLayout adLayout = adParent.findViewById(R.id.ad_layout);
                            RelativeLayout nextLayout = adParent.findViewById(R.id.arrow_container);
                            nextIconView = adParent.findViewById(R.id.arrow);
                            // Colours come from settings strings in a form Color.parseColor
                            // accepts, such as "#ffffff"; a string it cannot parse throws here and
                            // stops the rest of the styling.
                            titleView.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_title_color_15")));
                            descView.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_desc_color_15")));
                            adLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_back_color_15")));
                            nextLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_next_back_color_15")));
                            // The title text bound by the SDK into maintitle is copied into the
                            // title view, which gets the heavier typeface.
                            if (titleTextView.getText() != null) {
                                titleView.setText(titleTextView.getText().toString());
                                titleView.setTypeface(fontTitle);
                            }
                            descView.setTypeface(fontYekan);
                            ViewCompat.setElevation(titleView, 1.0f);
                            // With the icon setting on, the icon container and star rating are
                            // shown; otherwise the text container takes its width from a weight of
                            // 29.
                            if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_icon") == 1) {
                                RelativeLayout iconLayout = adParent.findViewById(R.id.icon_container);
                                if (iconLayout != null)
                                    iconLayout.setVisibility(View.VISIBLE);
                                RateStarView rateStarView = adParent.findViewById(R.id.star_view);
                                if (rateStarView != null) {
                                    rateStarView.setStrokeEnabled(false);
                                    rateStarView.setFullColor(Color.parseColor("#ffc600"));
                                    rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                                }
                            } else {
                                LinearLayout textLayout = adParent.findViewById(R.id.text_container);
                                if (textLayout != null) {
                                    // Width 0 with a weight makes the LinearLayout divide the row
                                    // by weight, so the text fills the room the hidden icon would
                                    // take.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.weight = 29;
                                    textLayout.setLayoutParams(params);
                                }
                            }
                            if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                                RelativeLayout sponsoredLayout = adParent.findViewById(R.id.sponsored_container);
                                if (sponsoredLayout != null)
                                    sponsoredLayout.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout textLayout = adParent.findViewById(R.id.text_container);
                                if (textLayout != null) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The hidden sponsored label's share goes to the text: with
                                    // the icon also off the weight goes from 29 to 30, otherwise
                                    // it is the layout's weight plus one.
                                    params.weight = ((LinearLayout.LayoutParams) textLayout.getLayoutParams()).weight + 1;
                                    textLayout.setLayoutParams(params);
                                }
                            }
                            // Animations are kept in fields, not locals, so stopAnimations can
                            // cancel them in onPause.
                            if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                                nextIconAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_animation);
                                nextIconView.setAnimation(nextIconAnimation);
                            }
                            if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                                titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_blink_animation);
                                titleView.setAnimation(titleAnimation);
                            }
                        }
                    });
                }

                // The alternate check stops this network from naming itself as the fallback.
                @Override
                public void onFailed(String s) {
                    if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 5) showFallbackAd();
                }
            });
        }
    }

    /**
     * Enables banner ads only when both v2_adad15 and v2_newactivity equal 1; an exception from
     * the SDK is logged.
     */
    public void enableAdadBanners() {
        if (settings.getIntSetting(RouteActivity.this, "v2_adad15") == 1) {
            if ((settings.getIntSetting(RouteActivity.this, "v2_newactivity") == 1)) {
                try {
                    Adad.enableBannerAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every step checks both the animation and the view, so this is safe to call from onPause
     * before any ad has been bound and the fields are still null.
     */
    public void stopAnimations() {
        if (nextIconAnimation != null && nextIconView != null) {
            nextIconAnimation.cancel();
            nextIconView.clearAnimation();
        }
        if (titleAnimation != null && titleView != null) {
            titleAnimation.cancel();
            titleView.clearAnimation();
        }
        // The secondary views reuse the same two animation objects, so cancelling one of them here
        // cancels the primary view's animation as well.
        if (nextIconAnimation != null && secondaryIconView != null) {
            nextIconAnimation.cancel();
            secondaryIconView.clearAnimation();
        }
        if (titleAnimation != null && secondaryDescView != null) {
            titleAnimation.cancel();
            secondaryDescView.clearAnimation();
        }
    }

    /**
     * Adds a banner to adadContainer with a failure listener and, when v2_adadhide15 is 1, places
     * a small close button in its top-left corner.
     */
    public void showAdadBanner() {
        try {
            // Views are created and added on the UI thread, since this may be reached from an ad
            // SDK callback through showFallbackAd.
            runOnUiThread(new Runnable() {
                public void run() {
                    AdListener adListener = new AdListener() {

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onMessageReceive(JSONObject jsonObject) {
                        }

                        @Override
                        public void onRemoveAdsRequested() {
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            // Falls back unless the fallback network is this one (alternatead15 =
                            // 1).
                            if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 1) showFallbackAd();
                        }
                    };
                    // The container is made visible before the banner has loaded, so it shows
                    // while the ad is still loading.
                    adadContainer.setVisibility(View.VISIBLE);
                    AdView adView = new Banner(RouteActivity.this);
                    adView.setAdListener(adListener);
                    adadContainer.addView(adView);
                    // The close button sits in a 45 by 95 pixel box aligned to the container's
                    // top-left, with the icon 10 pixels from the left and 4 from the top.
                    if (settings.getIntSetting(RouteActivity.this, "v2_adadhide15") == 1) {
                        ImageView imageView = new ImageView(RouteActivity.this);
                        RelativeLayout layout = new RelativeLayout(RouteActivity.this);
                        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        imgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        imgParam.leftMargin = 10;
                        imgParam.topMargin = 4;
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        param.height = 95;
                        param.width = 45;
                        // The drawable is looked up by its full "package:type/name" string, so it
                        // must exist under that exact name or the id is 0 and no image shows.
                        int imageResource = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose",
                                null, null);
                        imageView.setImageResource(imageResource);
                        adadContainer.addView(layout, param);
                        layout.addView(imageView, imgParam);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // nextInt(2) gives 0 or 1 with equal odds: 1 hides the banner, 0
                                // leaves it and calls enableAdadBanners instead.
                                int random = new Random().nextInt((1 - 0) + 1) + 0;
                                if (random == 1) {
                                    adadContainer.setVisibility(View.GONE);
                                } else {
                                    enableAdadBanners();
                                }
                            }
                        });
                        // A tap on the box around the icon, not on the icon itself, always calls
                        // enableAdadBanners.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                enableAdadBanners();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates dg_banner_layout and adds it to dgContainer; bannerParent is passed only for layout
     * parameters, since attach is false.
     */
    public void showDgBanner() {
        try {
            if (dgContainer != null) {
                View bannerView = getLayoutInflater().inflate(R.layout.dg_banner_layout, bannerParent, false);
                dgContainer.addView(bannerView);
                dgContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a mobile banner into layout_magnet_banner on the UI thread; on failure it falls back
     * unless alternatead15 is 6, this network's own number.
     */
    public void showMagnetBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout = findViewById(R.id.layout_magnet_banner);
                MagnetMobileBannerAd magnetMobileBannerAd = MagnetMobileBannerAd.create(getApplicationContext());
                magnetMobileBannerAd.setAdLoadListener(new MagnetAdLoadListener() {
                    @Override
                    public void onPreload(int i, String s) {

                    }

                    @Override
                    public void onReceive() {

                    }

                    @Override
                    public void onFail(int i, String s) {
                        if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 6) showFallbackAd();
                    }

                    @Override
                    public void onClose() {

                    }
                });
                // load is called after the listener is set, so the failure callback is in place
                // before any result can arrive.
                magnetMobileBannerAd.load("YOUR_MAGNET_AD_UNIT_ID", frameLayout);
            }
        });
    }

    /**
     * The banner is built and added on the UI thread, and only when its container exists in the
     * layout.
     */
    public void showRaykaBanner() {
        try {
            if (raykaContainer != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.raykaad.Banner raykaBanner = new com.raykaad.Banner(RouteActivity.this);
                        raykaContainer.addView(raykaBanner);
                        raykaContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a 320x50 banner in tapsellPlusBannerLayout using the zone id stored under
     * route_plus_standard_zone_id; the container is made visible before the request answers.
     */
    public void showTapsellPlusBanner() {
        try {
            if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_activation") == 1) {
                ViewGroup adContainer = findViewById(R.id.tapsellPlusBannerLayout);
                adContainer.setVisibility(View.VISIBLE);
                TapsellPlus.showBannerAd(this, adContainer, settings.getStringSetting(getApplicationContext(), "route_plus_standard_zone_id"), TapsellPlusBannerType.BANNER_320x50, new AdRequestCallback() {
                    @Override
                    public void response() {
                    }

                    @Override
                    public void error(String s) {
                        // Falls back unless the fallback is this network (alternatead15 = 8).
                        if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 8) showFallbackAd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same role as loadTapsellNativeBanner but through the request-then-show flow: an AdHolder
     * built from ad_c is created first, the banner is requested for the zone, and the response
     * shows it and applies the same styling.
     */
    public void showTapsellPlusNative() {
        if (settings.getIntSetting(RouteActivity.this, "v2_tapsell_plus_activation") == 1) {
            final ViewGroup adParent = findViewById(R.id.banner_root);
            adParent.setVisibility(View.VISIBLE);
            // The holder has to exist before the request, because showAd in the response uses it
            // to place the ad inside banner_root.
            final AdHolder adHolder = TapsellPlus.createAdHolder(this, adParent, R.layout.ad_c);
            final String zoneId = settings.getStringSetting(getApplicationContext(), "route_plus_zone_id");
            TapsellPlus.requestNativeBanner(this, zoneId, new AdRequestCallback() {
                @Override
                public void response() {
                    try {
                        // The ad is placed into the holder's views before the lookups below, so
                        // maintitle already holds the bound title.
                        TapsellPlus.showAd(RouteActivity.this, adHolder, zoneId);
                        Typeface fontYekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                        Typeface fontTitle = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
                        TextView titleTextView = adParent.findViewById(R.id.maintitle);
                        titleView = adParent.findViewById(R.id.plus_title);
                        descView = adParent.findViewById(R.id.desc);
                        UnifiedNativeAdView adLayout = adParent.findViewById(R.id.ad_layout);
                        RelativeLayout nextLayout = adParent.findViewById(R.id.arrow_container);
                        nextIconView = adParent.findViewById(R.id.arrow);
                        // If the template lacks any of these views, styling stops and the ad stays
                        // with its default look; the whole block is inside try, so an exception in
                        // the styling is only logged.
                        if (adParent == null || titleTextView == null || titleView == null || descView == null || nextIconView == null)
                            return;
                        titleView.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_title_color_15")));
                        descView.setTextColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_desc_color_15")));
                        adLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_back_color_15")));
                        nextLayout.setBackgroundColor(Color.parseColor(settings.getStringSetting(getApplicationContext(), "v2_tapsell_next_back_color_15")));
                        if (titleTextView.getText() != null) {
                            titleView.setText(titleTextView.getText().toString());
                            titleView.setTypeface(fontTitle);
                        }
                        descView.setTypeface(fontYekan);
                        ViewCompat.setElevation(titleView, 1.0f);
                        if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_icon") == 1) {
                            RelativeLayout iconLayout = adParent.findViewById(R.id.icon_container);
                            if (iconLayout != null)
                                iconLayout.setVisibility(View.VISIBLE);
                            RateStarView rateStarView = adParent.findViewById(R.id.star_view);
                            if (rateStarView != null) {
                                rateStarView.setStrokeEnabled(false);
                                rateStarView.setFullColor(Color.parseColor("#ffc600"));
                                rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                            }
                        } else {
                            LinearLayout textLayout = adParent.findViewById(R.id.text_container);
                            if (textLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.weight = 29;
                                textLayout.setLayoutParams(params);
                            }
                        }
                        if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                            RelativeLayout sponsoredLayout = adParent.findViewById(R.id.sponsored_container);
                            if (sponsoredLayout != null)
                                sponsoredLayout.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout textLayout = adParent.findViewById(R.id.text_container);
                            if (textLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Same weight rule as loadTapsellNativeBanner: with no sponsored
                                // label the text container gains one unit of weight.
                                params.weight = ((LinearLayout.LayoutParams) textLayout.getLayoutParams()).weight + 1;
                                textLayout.setLayoutParams(params);
                            }
                        }
                        if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                            nextIconAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_animation);
                            nextIconView.setAnimation(nextIconAnimation);
                        }
                        if (settings.getIntSetting(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                            titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_blink_animation);
                            titleView.setAnimation(titleAnimation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String s) {
                    // Falls back unless the fallback is this network (alternatead15 = 7).
                    if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 7) showFallbackAd();
                }
            });
        }
    }

    /**
     * Inflates the banner layout into clickYabContainer, then finds the banner view by id to
     * attach a no-ads listener that falls back unless alternatead15 is 3.
     */
    public void showClickYabBanner() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    View bannerView = getLayoutInflater().inflate(R.layout.clickyab_banner_layout, bannerParent, false);
                    clickYabContainer.addView(bannerView);
                    clickYabContainer.setVisibility(View.VISIBLE);
                    // findViewById searches the whole activity, so this finds the banner just
                    // added only while a single view with this id exists.
                    com.clickyab.Banner clickyabBanner = findViewById(R.id.banner_clickyab);
                    clickyabBanner.setClickYabAdListener(new ClickYabAdListener() {
                        @Override
                        public void onLoadFinished() {

                        }

                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onNoAds(int i, String s) {
                            if (settings.getIntSetting(RouteActivity.this, "alternatead15") != 3) showFallbackAd();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial and shows it once it loads; the activity finishes when the load
     * fails or when the shown ad is closed.
     */
    public void showInterstitialAd() {
        try {
            // A one-element array lets the anonymous listener change the counter; it makes the ad
            // show only on the first onAdLoaded even if the callback fires again.
            final int[] counter = {0};
            Adad.prepareInterstitialAd(new InterstitialAdListener() {
                @Override
                public void onInterstitialAdDisplayed() {
                }

                @Override
                public void onAdLoaded() {
                    try {
                        if (counter[0] == 0) {
                            Adad.showInterstitialAd(getApplicationContext());
                            counter[0] = counter[0] + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no ad to show, the back press still ends the activity here.
                @Override
                public void onAdFailedToLoad() {
                    finish();
                }

                @Override
                public void onInterstitialClosed() {
                    finish();
                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {
                }

                @Override
                public void onRemoveAdsRequested() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A failing network calls this only when the alternate is another network; its own failure
    // would call it again without end.
    public void showFallbackAd() {
        // Each number 0 to 8 names one network; any other value makes this method do nothing.
        int alternateAd = settings.getIntSetting(RouteActivity.this, "alternatead15");
        if (alternateAd == 0) {
            showHavaAd();
        } else if (alternateAd == 1) {
            showAdadBanner();
        } else if (alternateAd == 2) {
            showDgBanner();
        } else if (alternateAd == 3) {
            showClickYabBanner();
        } else if (alternateAd == 4) {
            showRaykaBanner();
        } else if (alternateAd == 5) {
            loadTapsellNativeBanner();
        } else if (alternateAd == 6) {
            showMagnetBanner();
        } else if (alternateAd == 7) {
            showTapsellPlusNative();
        } else if (alternateAd == 8) {
            showTapsellPlusBanner();
        }
    }

    /**
     * Decides visibility from four values: with both coordinates set, no typing and no shown
     * route, the route button appears and any old list is cleared; otherwise the button hides and
     * the loading view shows only while searchingFlag is true.
     */
    public void updateSearchVisibility() {
        // For example after picking both places (both coordinates set, both flags false) the first
        // branch runs; after a route is shown suggestionPending is true, so the else branch runs
        // and the list stays.
        if (destLatLng != null && originLatLng != null && searchingFlag == false && suggestionPending == false) {
            routeButtonLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            routeList.setAdapter(null);
            routeList.invalidate();
            routeListContainer.setVisibility(View.GONE);
        } else {
            if (searchingFlag == false) {
                loadingLayout.setVisibility(View.GONE);
                routeButtonLayout.setVisibility(View.GONE);
            } else {
                routeButtonLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Starts a RouteFetchTask only when a network is available; otherwise a toast reports the
     * missing connection and no request is made.
     */
    public void fetchRoute() {
        if (settings.isNetworkAvailable(this)) {
            // From Honeycomb on, execute runs tasks one after another on a single thread, so the
            // thread pool executor lets this request run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new RouteFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else new RouteFetchTask().execute();
        } else
            Toast.makeText(RouteActivity.this, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
    }


    /**
     * Sends both coordinates to the route URL from settings on a background thread and, on the UI
     * thread, turns a valid reply into the route list or shows an error toast.
     */
    public class RouteFetchTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Runs on the UI thread before doInBackground: records this task in routeTask, clears the
         * old reply, shows the spinner overlay, sets routeLoading and starts the 40-second
         * timeout.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            routeTask = this;
            routeResponse = null;
            showLoadingOverlay();
            routeLoading = true;
            // 40000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters: if
            // the request has not ended by then, it is cancelled and the overlay hidden.
            routeTimer = new CountDownTimer(40000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                // A timeout cancels the task with interruption, which makes AsyncTask call
                // onCancelled in place of onPostExecute, so the reply is never displayed.
                public void onFinish() {
                    Toast.makeText(RouteActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                    routeTask.cancel(true);
                    hideLoadingOverlay();
                    routeLoading = false;
                }

            }.start();
        }

        /**
         * The returned Boolean is not read by onPostExecute; the result is handed over through
         * routeResponse.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // Checks for a cancel that came before the work started, for example from the timeout.
            if (!routeTask.isCancelled()) {
                if (settings.isNetworkAvailable(RouteActivity.this)) {
                    if (originLatLng != null && destLatLng != null) {
                        // The app's versionCode is sent with the request; if the package lookup
                        // fails, it stays null.
                        String versionCode = null;
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionCode = String.valueOf(pInfo.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The request is a GET to the URL stored under route_link_url, with
                        // orig_latlng, dest_latlng and versioncode as parameters.
                        HttpRequest httpRequest = new HttpRequest(settings.getStringSetting(getApplicationContext(), "route_link_url"));
                        httpRequest.addParam("orig_latlng", originLatLng);
                        httpRequest.addParam("dest_latlng", destLatLng);
                        httpRequest.addParam("versioncode", versionCode);
                        try {
                            httpRequest.send(HttpRequest.HttpMethod.GET);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed send is only logged; a reply is kept only if it is non-null and
                        // parses as a JSON object after toSingleQuotes, otherwise routeResponse
                        // stays null.
                        if (httpRequest.getResponse() != null) {
                            if (isValidJson(settings.toSingleQuotes(httpRequest.getResponse()))) {
                                routeResponse = httpRequest.getResponse();
                            }
                        }
                    } else {
                        // This branch runs on the background thread when either coordinate is
                        // missing, and cancels the task before any request is sent.
                        Toast.makeText(RouteActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                        routeTask.cancel(true);
                        hideLoadingOverlay();
                    }
                }
            } else
                return false;
            // Returns true even when no request was sent, for example with no network;
            // onPostExecute then finds routeResponse null and reports an error.
            return true;
        }

        /**
         * Every path except a JSONException stops the timer and clears routeLoading; only a parsed
         * reply without error_code that yields more than two steps is shown.
         */
        @Override
        public void onPostExecute(Boolean result) {
            // Empty or whitespace-only replies go to the generic error toast at the end.
            if (routeResponse != null && !routeResponse.trim().equals("")) {
                if (isValidJson(settings.toSingleQuotes(routeResponse))) {
                    try {
                        JSONObject jObject = new JSONObject(routeResponse);
                        // The server reports failure with an error_code key and puts the text for
                        // the user in error_message, which is shown as is.
                        if (!jObject.has("error_code")) {
                            WeatherParser parser = new WeatherParser();
                            ArrayList<RouteStep> routeSteps = parser.parseRoute(RouteActivity.this, routeResponse);
                            // More than two entries are needed because showRoute uses the first as
                            // the summary line; for example three entries give a summary and two
                            // list rows.
                            if (routeSteps != null && routeSteps.size() > 2) {
                                showRoute(routeSteps);
                                routeLoading = false;
                                searchingFlag = false;
                                // Set before updateSearchVisibility so its first branch, which
                                // clears the list, is skipped and the route just shown stays on
                                // screen.
                                suggestionPending = true;
                                updateSearchVisibility();
                                View view = getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } else {
                                Toast.makeText(RouteActivity.this, "مسیری پیدا نشد", Toast.LENGTH_LONG).show();
                                Havashenas.getInstance().trackEvent("Route_Activity", "No Route Error-Server Empty", "");
                                routeLoading = false;
                                routeTask.cancel(true);
                                if (routeTimer != null)
                                    routeTimer.cancel();
                                hideLoadingOverlay();
                            }
                            // Cancelling from inside onPostExecute does not change what has
                            // already run; together with stopping the timer it keeps the timeout
                            // from firing after the route is shown.
                            routeTask.cancel(true);
                            if (routeTimer != null)
                                routeTimer.cancel();
                        } else {
                            // get returns the value as an Object, and String.valueOf turns it into
                            // the toast text whatever its JSON type.
                            Toast.makeText(RouteActivity.this, String.valueOf(jObject.get("error_message")), Toast.LENGTH_LONG).show();
                            routeTask.cancel(true);
                            if (routeTimer != null)
                                routeTimer.cancel();
                            hideLoadingOverlay();
                            routeLoading = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(RouteActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                    routeLoading = false;
                    routeTask.cancel(true);
                    if (routeTimer != null)
                        routeTimer.cancel();
                    hideLoadingOverlay();
                }
            } else {
                // Reached when no usable reply was stored, either because the request failed, the
                // reply was not JSON, or no request was sent.
                Toast.makeText(RouteActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                routeLoading = false;
                routeTask.cancel(true);
                if (routeTimer != null)
                    routeTimer.cancel();
                hideLoadingOverlay();
            }
        }
    }

    /**
     * bringToFront puts the overlay above the form and the list, since it may sit below them in
     * the layout order.
     */
    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.bringToFront();
        startRotateAnimation();
    }

    /**
     * INVISIBLE keeps the overlay's space in the layout while hiding it, and clearAnimation stops
     * the spinner so it does not keep running hidden.
     */
    public void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.INVISIBLE);
        spinnerView.clearAnimation();
    }

    /**
     * Turns the spinner 20000 degrees, about 55 full turns, around its centre over 300000 ms (five
     * minutes), far longer than the 40-second request timeout.
     */
    public void startRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each setInterpolator call replaces the one before, so only this last
        // DecelerateInterpolator applies and the spin slows down over the five minutes.
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setDuration(300000);
        // fillAfter keeps the final angle if the animation ever completes, so the spinner does not
        // jump back to 0 degrees.
        rotateAnimation.setFillAfter(true);
        spinnerView.startAnimation(rotateAnimation);
    }

    /**
     * True only if the text parses as a JSON object; a top-level array or null text makes the
     * JSONObject constructor throw and returns false.
     */
    public boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Uses the first step as the summary heading and lists the remaining steps, fading the list in
     * after half a second; an empty or null list shows a not-found toast.
     */
    public void showRoute(ArrayList<RouteStep> routeSteps) {
        if (routeSteps != null && routeSteps.size() > 0) {
            // Both views are made invisible first so the fade-in below starts from hidden rather
            // than flashing the new rows.
            routeList.setVisibility(View.INVISIBLE);
            routeListContainer.setVisibility(View.INVISIBLE);
            // Summary text is built as title followed by subtitle in parentheses, for example a
            // title "A" and subtitle "B" give "A(B)".
            String summary = routeSteps.get(0).title + "(" + routeSteps.get(0).subtitle + ")";
            routeSummaryText.setText(summary);
            // Removing the summary entry changes the caller's list, so the adapter and anything
            // else holding that list see only the step rows.
            routeSteps.remove(0);
            RouteStepAdapter stepAdapter = new RouteStepAdapter(RouteActivity.this, R.layout.route_step, routeSteps);
            routeList.setAdapter(stepAdapter);
            routeList.setDivider(null);
            routeList.setDividerHeight(0);
            hideLoadingOverlay();
            // The fade starts 500 ms after the overlay is hidden and itself lasts 500 ms, so the
            // list is fully shown about one second after the reply arrives.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation fadeAnimation = new AlphaAnimation(0f, 1f);
                    fadeAnimation.setInterpolator(new DecelerateInterpolator());
                    fadeAnimation.setDuration(500);
                    // The fade is added to the shared listAnimation, so after several searches the
                    // set holds one fade per call, all applied together.
                    listAnimation.addAnimation(fadeAnimation);
                    routeList.setAnimation(listAnimation);
                    routeListContainer.setAnimation(listAnimation);
                    routeList.setVisibility(View.VISIBLE);
                    routeListContainer.setVisibility(View.VISIBLE);
                }
            }, 500);
        } else {
            hideLoadingOverlay();
            Havashenas.getInstance().trackEvent("Route_Activity", "No Route Error-List Empty", "");
            Toast.makeText(RouteActivity.this, "مسیری پیدا نشد! دوباره سعی کنید...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the filter's worker thread, since it performs a blocking HTTP read and may sleep
     * between tries, and returns at most one formatted address while replacing the shared
     * suggestions list with its coordinates.
     */
    public final ArrayList<String> queryPlaces(String place) {
        boolean retry = true;
        WeatherPrefs weatherPrefs = new WeatherPrefs();
        ArrayList<String> addresses = null;
        int tries = 0;
        // repeats the request, a second apart and up to three times, until the service answers without an error message
        while (retry && tries++ < 3) {
            // No pause before the first try; the second and third each wait one second.
            if (tries > 1) {
                SystemClock.sleep(1000);
            }
            HttpURLConnection connection = null;
            StringBuilder json = new StringBuilder();
            try {
                String versionCode = null;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = String.valueOf(pInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                StringBuilder url;
                // Setting 0 selects the geocoding-style URL with sensor, address and language
                // parameters; any other value selects the URL with place, versioncode and language
                // parameters.
                if (weatherPrefs.getIntSetting(getApplicationContext(), "natcity_autocomplete_google_or_havashenas") == 0) {
                    // The parameters are appended with no separator, so the stored URL must
                    // already end with "?" or "&"; the same holds for the URL in the other branch,
                    // which is followed directly by "place=".
                    url = new StringBuilder(weatherPrefs.getStringSetting(getApplicationContext(), "natcity_autocomplete_google_url"));
                    url.append("sensor=false");
                    url.append("&address=" + URLEncoder.encode(place, "utf8"));
                    url.append("&language=fa");
                    if (weatherPrefs.getIntSetting(getApplicationContext(), "natcity_autocomplete_google_withkey") == 1) {
                        url.append("&key=" + weatherPrefs.getStringSetting(getApplicationContext(), "natcity_autocomplete_google_key"));
                        url.append("&language=fa");
                    }
                } else {
                    url = new StringBuilder(weatherPrefs.getStringSetting(getApplicationContext(), "natcity_autocomplete_url") + "place=" + URLEncoder.encode(place, "utf8") + "&versioncode=" + versionCode + "&language=fa");
                }
                URL conURL = new URL(url.toString());
                connection = (HttpURLConnection) conURL.openConnection();
                // The reply is read in 1024-character chunks until end of stream, using the
                // platform's default charset.
                InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                int len;
                char[] buffer = new char[1024];
                while ((len = reader.read(buffer)) != -1) {
                    json.append(buffer, 0, len);
                }
            } catch (MalformedURLException e) {
                // A malformed URL or any I/O error ends all tries at once and returns null, since
                // addresses is only created after a reply parses without an error message.
                return addresses;
            } catch (IOException e) {
                return addresses;
            } finally {
                // The connection is closed in finally, so it is released even when the method
                // returns from a catch.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            try {
                JSONObject response = new JSONObject(json.toString());
                String address = "";
                // A reply with error_message leaves retry true and triggers another try; a reply
                // without it ends the loop even if it has no usable result.
                if (!response.has("error_message")) {
                    JSONArray results = response.getJSONArray("results");
                    retry = false;
                    addresses = new ArrayList<String>(results.length());
                    // The shared suggestions list is replaced before the check below, so a reply
                    // with no accepted result leaves it empty and clears the coordinates from the
                    // last search.
                    suggestions = new ArrayList<>(results.length());
                    // Only the first result is considered, and only if its types array mentions
                    // one of the listed place kinds; the check uses the array's text form, so
                    // "sublocality" also matches "locality".
                    if (!(results.length() <= 0) && results != null && !results.getJSONObject(0)
                            .getJSONArray("types")
                            .isNull(0)
                            && (results.getJSONObject(0)
                            .getJSONArray("types")
                            .toString()
                            .contains("locality") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("natural_feature") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("sublocality") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("airport") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("administrative_area_level_1") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("administrative_area_level_2") ||
                            results.getJSONObject(0)
                                    .getJSONArray("types")
                                    .toString()
                                    .contains("administrative_area_level_3")
                    )) {
                        // The first result's formatted_address becomes the only suggestion, and
                        // its geometry.location lat and lng are kept as strings in a PlaceResult
                        // at the same index 0.
                        address = results.getJSONObject(0).getString("formatted_address");
                        addresses.add(address);
                        address = results.getJSONObject(0).getString("formatted_address");
                        String lat = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat");
                        String lng = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
                        PlaceResult placeResult = new PlaceResult();
                        placeResult.set(address, lat, lng);
                        suggestions.add(0, placeResult);
                    }
                } else {
                    retry = true;
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON counts as a failed try; retry stays as it was, so
                // the loop tries again while attempts remain.
                continue;
            }
        }
        // Returns null when no reply ever parsed without error_message, otherwise a list with zero
        // or one address.
        return addresses;
    }

    /**
     * Adapter whose rows come from its own results list, not ArrayAdapter's storage, with a filter
     * that fetches suggestions from queryPlaces on each text change.
     */
    public class PlaceSuggestionAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * Null until the first non-empty filter result and set back to null when a search finds
         * nothing; getCount treats null as zero rows.
         */
        public ArrayList<String> results;

        public PlaceSuggestionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * While results is null, size() throws and the catch reports zero rows, which keeps the
         * drop-down closed.
         */
        @Override
        public int getCount() {
            try {
                return results.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Positions come from getCount, so this is only called while results is non-null.
         */
        @Override
        public String getItem(int index) {
            return results.get(index);
        }

        /**
         * A new Filter is created on every call; its performFiltering runs on the Filter's worker
         * thread and publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    // With a null constraint, or when the lookup finds nothing, the empty
                    // FilterResults (count 0) leads publishResults to clear the list.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        try {
                            // the adapter's list is replaced only in publishResults, on the UI thread
                            ArrayList<String> found = queryPlaces(constraint.toString());
                            // A null from queryPlaces makes size() throw; the catch leaves the
                            // results empty, the same as finding nothing.
                            if (found.size() != 0) {
                                filterResults.values = found;
                                filterResults.count = found.size();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.count > 0) {
                        try {
                            // The list built by queryPlaces is taken as is and becomes the
                            // adapter's data.
                            PlaceSuggestionAdapter.this.results = (ArrayList<String>) results.values;
                            notifyDataSetChanged();
                            // notifyDataSetInvalidated follows the change notice, so the list view
                            // rebuilds the drop-down from the new data rather than reusing its old
                            // rows.
                            notifyDataSetInvalidated();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Clearing results makes getCount return 0, so a search with no
                            // accepted place empties the drop-down.
                            PlaceSuggestionAdapter.this.results = null;
                            notifyDataSetInvalidated();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            return filter;
        }
    }

}
