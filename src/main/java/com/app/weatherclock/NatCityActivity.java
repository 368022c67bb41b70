/*
 * Lets the user pick a city in one of two ways: by typing a name, which fills an autocomplete list
 * from a geocoder queried off the UI thread, or by a GPS fix, which a background task turns into a
 * list of nearby places. The picked place's coordinates and address then go where a mode read from
 * WeatherPrefs says. That is either the saved-city list or the settings of one of three other
 * screens, each told through its static handler. The static uiHandler lets code post numbered
 * messages that this screen turns into toasts, changes in the results container's visibility, or
 * closing. The shared places list is written by whichever lookup ran last and read by position
 * when a suggestion is clicked. The GPS lookup needs latitude and longitude set before its task
 * starts.
 */
package com.app.weatherclock;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.weather.Analytics;
import app.weather.CityListReader;
import app.weather.CityRepository;
import app.weather.HttpRequest;
import app.weather.LocationProvider;
import app.weather.PlaceResult;
import app.weather.PlaceResultAdapter;
import app.weather.WeatherPrefs;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NatCityActivity extends AppCompatActivity
{
    public ImageView gpsIcon, searchIcon, spinnerIcon;
    public RelativeLayout gpsButton, resultsLayout, loadingLayout, gpsOption, searchOption, optionsLayout, gpsLayout, searchLayout;
    public TextView autoLocateTitle, searchHint, greetingText, searchLabel, waitText, autoLocateLabel;
    public ListView resultList;
    public PlaceResultAdapter resultAdapter;
    /**
     * responseJson holds the last geocoder body the GPS task read. latitude and longitude are
     * decimal strings from the location fix; the location callback sets them before the lookup
     * task starts, and geocodeRequest reads them on the task's worker thread.
     */
    public String responseJson, latitude, longitude;
    /**
     * Sixty-second guard created in the lookup task's onPreExecute. onPostExecute cancels it once
     * the task finishes normally; otherwise its onFinish cancels the task.
     */
    public CountDownTimer timeoutTimer;
    /**
     * Whether the last clicked suggestion's key was already saved; set only in the add-city mode
     * of the suggestion click.
     */
    public boolean cityCached;


    /**
     * Static so that code outside an instance can post message codes to this screen. It is null
     * until onCreate runs initHandler, and each new instance of the screen replaces it.
     */
    public static Handler uiHandler = null;


    /**
     * Must run on the UI thread, as it does from onCreate, since new Handler() binds to the
     * calling thread's looper and every case below touches views or shows toasts.
     */
    public final void initHandler()
    {
//region HANDLER
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                // Codes 1, 2, 3, 5, 6 and 7 are handled and any other code is ignored; within this
                // file only 5 and 6 are posted, both from the suggestion click.
                switch(msg.what)
                {
                    case 1:
                    {
                        showConnectionError();
                    }
                    break;

                    case 2:
                    {
                        showResults();
                    }
                    break;

                    case 3:
                    {
                        hideResults();
                    }
                    break;

                    // Posted when the clicked place's key is already among the saved cities.
                    case 5:
                    {
                        Toast.makeText(NatCityActivity.this, "شهر مورد نظر قبلا انتخاب شده است", Toast.LENGTH_LONG).show();
                    }
                    break;

                    case 6:
                    {
                        // Code 6 closes the screen after a pick made for the time-city mode.
                        closeScreen();
                    }
                    break;

                    case 7:
                    {
                        Toast.makeText(NatCityActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        };
//endregion HANDLER
    }

    /**
     * Serves the autocomplete dropdown from the suggestions field, which stays null until the
     * first filter result arrives; getCount and getItem are overridden, so the ArrayAdapter's own
     * item storage is not used.
     */
    public class PlaceSuggestionAdapter extends ArrayAdapter<String> implements Filterable
    {
        /**
         * Written only in publishResults on the UI thread; null before the first result and after
         * any empty one.
         */
        public ArrayList<String> suggestions;

        public PlaceSuggestionAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount()
        {
            // While suggestions is null, size() throws, the catch turns that into a count of 0 and
            // the dropdown shows nothing.
            try
            {
                return suggestions.size();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public String getItem(int index)
        {
            // No null guard: the dropdown asks only for positions below getCount, which is 0 while
            // suggestions is null.
            return suggestions.get(index);
        }

        @Override
        public Filter getFilter()
        {
            // A new Filter on each call; its performFiltering runs on the Filter's worker thread
            // and publishResults on the UI thread.
            Filter filter = new Filter()
            {
                @Override
                public FilterResults performFiltering(CharSequence constraint)
                {
                    // An empty FilterResults, with count 0 and values null, is what reaches
                    // publishResults for a null constraint, an empty list or any failure below.
                    FilterResults filterResults = new FilterResults();

                    if (constraint != null)
                    {
                        try
                        {
                            // The returned list becomes the field that getCount and getItem serve
                            // only in publishResults, on the UI thread.
                            ArrayList<String> found = fetchSuggestions(constraint.toString());

                            // fetchSuggestions returns null after a URL or connection failure;
                            // found.size() then throws, the catch below swallows it, and the empty
                            // results clear the dropdown.
                            if (found.size() != 0)
                            {
                                filterResults.values = found;
                                filterResults.count = found.size();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results)
                {
                    // publishResults runs on the UI thread; a count of 0 empties the list and
                    // invalidates it.
                    if (results != null && results.count > 0)
                    {
                        try
                        {
                            // The cast holds because performFiltering stores only the
                            // ArrayList<String> that fetchSuggestions returned.
                            suggestions = (ArrayList<String>) results.values;
                            notifyDataSetChanged();
                            // Invalidated after the change notice as well, so the dropdown
                            // rebuilds its views from the new list.
                            notifyDataSetInvalidated();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            suggestions = null;
                            notifyDataSetInvalidated();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
            return filter;
        }

    }
    /**
     * Asks for fine location with request code 1 and a rationale text when it is not yet granted,
     * and does nothing when it is. The answer comes back through onRequestPermissionsResult.
     */
    @AfterPermissionGranted(1)
    public void requestLocationPermission()
    {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms))
        {
            EasyPermissions.requestPermissions(this, "برای نمایش صحیح اطلاعات متناسب با مکان فعلی شما، دسترسی به مجوز Location الزامی است. لطفا با درخواست موافقت نمایید.", 1, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the answer to EasyPermissions, which runs the methods annotated with the same
        // request code once the permission is granted. Here those methods only re-check, so no
        // lookup starts by itself after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * True only when the text parses as a JSON object; a top-level JSON array or non-JSON text
     * gives false.
     */
    public boolean isValidJson(String inJSON)
    {
        try
        {
            new JSONObject(inJSON);
        }
        catch (JSONException ex)
        {
            return false;
        }
        return true;
    }


    /** The request to the GPS geocoder the settings name, for the places near a point (the picker's GPS button and
     * the main screen's located city). */
    public static HttpRequest geocodeRequest(Context context, String latitude, String longitude)
    {
        WeatherPrefs settings = new WeatherPrefs();
        String url;
        HttpRequest request = null;

        // Setting 0 picks the latlng form, with the API key appended only when the withkey setting
        // is 1; any other value picks the lat, lng and versioncode form. The stored base URLs must
        // already end where a parameter can follow, since names are appended directly. For
        // example, latitude 35.7 and longitude 51.4 with no key give base +
        // latlng=35.7,51.4&sensor=false&language=fa.
        if( settings.getIntSetting(context,"natcity_gps_google_or_havashenas") == 0)
        {
            if( settings.getIntSetting(context,"natcity_gps_google_withkey") == 1)
            {
                url =  settings.getStringSetting(context,"natcity_gps_google_url") + "latlng=" + latitude + "," + longitude + "&sensor=false&language=fa&key=" + settings.getStringSetting(context,"natcity_gps_google_key");
                request = new HttpRequest(url);
            }
            else
            {
                url =  settings.getStringSetting(context,"natcity_gps_google_url") + "latlng=" + latitude + "," + longitude + "&sensor=false&language=fa";
                request = new HttpRequest(url);
            }
        }
        else
        {
            String versionCode = null;
            try
            {
                // Read from this app's own package info and sent only in the second URL form.
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            url =  settings.getStringSetting(context,"natcity_gps_havashenas_url") + "lat=" + latitude + "&lng=" + longitude + "&versioncode=" + versionCode;
            request = new HttpRequest(url);
        }
        // Both branches assign request, so the caller gets an unexecuted request ready for
        // execute.
        return request;
    }

    /** The places of a geocoder answer that a city can be, in its order. */
    public static ArrayList<PlaceResult> placesOf(String responseJson) throws JSONException
    {
        // A missing results array, or a result without a types array, throws JSONException out to
        // the caller, so the whole answer fails rather than one entry.
        JSONObject obj = new JSONObject(responseJson);
        JSONArray results = obj.getJSONArray("results");
        ArrayList<PlaceResult> places = new ArrayList<PlaceResult>();
        // The accepted addresses and coordinate keys, in the order their places were added.
        ArrayList<String> addressList = new ArrayList<String>();
        ArrayList<String> coordinateList = new ArrayList<String>();
        for (int i = 0; i < results.length(); i++)
        {
            // Only the first type of each result decides whether it is kept; a result whose first
            // type is JSON null is skipped.
            if (!results.getJSONObject(i).getJSONArray("types").isNull(0))
            {
                String resultType = results.getJSONObject(i).getJSONArray("types").getString(0);
                // These are exact matches except for airport, which accepts any first type that
                // contains that word.
                if (resultType.equals("locality") || resultType.equals("natural_feature") || resultType.equals("sublocality") || resultType.contains("airport") || resultType.equals("administrative_area_level_1") || resultType.equals("administrative_area_level_2") || resultType.equals("administrative_area_level_3"))
                {

                    // A result missing its address or coordinates throws inside this try and is
                    // skipped on its own; the remaining results are still read.
                    try
                    {
                        String address = results.getJSONObject(i).getString("formatted_address");
                        String lat = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat");
                        String lng = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng");

                        // A result is dropped when its address or its lat and lng joined without a
                        // separator was already kept. For example, lat 35.7 and lng 51.4 give the
                        // key 35.751.4, so a later result at that point with another address is
                        // dropped.
                        Set<String> addressSet = new HashSet<String>(addressList);
                        Set<String> coordinateSet = new HashSet<String>(coordinateList);

                        if (!addressSet.contains(address) && !coordinateSet.contains(lat + lng))
                        {
                            addressList.add(address);
                            coordinateList.add(lat + lng);
                            PlaceResult place = new PlaceResult();
                            place.setData(address, lat, lng);
                            places.add(place);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Empty when no result has a kept first type; callers then show an empty list rather than
        // an error.
        return places;
    }

    //AsyncTask (Thread) Class
    public class LocationLookupTask extends AsyncTask<Void, Integer, Boolean>
    {

        @Override
        public Boolean doInBackground(Void... params)
        {

            WeatherPrefs settings = new WeatherPrefs();

            // locationTask already refers to this task here, because onPreExecute ran first. A
            // false result makes onPostExecute skip all its work.
            if( !settings.isNetworkAvailable(NatCityActivity.this) || locationTask.isCancelled() )
            {
                return false;
            }
            else
            {
                Boolean error = true;
                // Each pass re-reads the geocode settings and builds a fresh request. Another pass
                // follows a null response, a body that isn't a JSON object, a body with
                // error_message, or a JSONException, a second after the one before. Only a clean
                // object sets error to false; a cancelled task (the timeout) stops retrying.
                int tries = 0;
                while(error && !isCancelled())
                {
                settings.getGeoCode(NatCityActivity.this);
                HttpRequest request = geocodeRequest(NatCityActivity.this, latitude, longitude);
                try
                {
                    // The first pass sends at once and later passes wait one second. cancel(true)
                    // from the timeout can interrupt the sleep; the exception is caught here and
                    // the loop test then stops the task.
                    if (tries++ > 0)
                        Thread.sleep(1000);
                    request.execute(HttpRequest.HttpMethod.GET);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(request.getResponse() != null)
                {
                    responseJson = request.getResponse();
                }
                else
                {
                    // continue goes back to the loop test, so a cancelled task stops instead of
                    // sending again.
                    continue;
                }



                try
                {
                    //Retry until responseJson is a valid Json object without an error message
                    JSONObject j = new JSONObject(responseJson);
                    if(isValidJson(settings.toSingleQuotes(responseJson)))
                    {
                        if( j.has("error_message") )
                        {
                            continue;
                        }
                        else
                        {
                            // Only this assignment ends the loop other than cancellation;
                            // responseJson then holds the clean body.
                            error = false;
                        }
                    }
                    else
                    {
                        continue;
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                }
            }

            // Reached after a clean answer or after cancellation. A cancelled AsyncTask reports to
            // onCancelled rather than onPostExecute, so this true result is then never used.
            return true;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Registers this instance so doInBackground and the timer's onFinish can check it and
            // cancel it.
            locationTask = this;
            // Sixty seconds in one-second ticks; the ticks do nothing and only onFinish acts.
            timeoutTimer = new CountDownTimer(60*1000,1000)
            {

                @Override
                public void onTick(long millisUntilFinished)
                {
                    //do nothing
                }

                @Override
                public void onFinish()
                {
                    // A task still running after sixty seconds is cancelled, and the screen goes
                    // back to how it was before the GPS tap: the spinner is hidden and the GPS
                    // button is shown with the expand animation.
                    if( !locationTask.isCancelled() )
                    {
                        try
                        {
                            locationTask.cancel(true);
                            Toast.makeText(NatCityActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                            loadingLayout.clearAnimation();
                            loadingLayout.setVisibility(View.INVISIBLE);
                            gpsButton.setVisibility(View.VISIBLE);
                            Animation expandAnime = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.expand2);
                            gpsButton.startAnimation(expandAnime);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
            timeoutTimer.start();
            // Hidden here as well as in the click handler, so the button stays gone for the whole
            // lookup.
            gpsButton.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            // Reached only when the task was not cancelled; the timeout path restores the screen
            // itself.
            if(result)
            {
                WeatherPrefs settings = new WeatherPrefs();


                // The body is checked again on the UI thread; an empty or non-object body takes
                // the failure branch below, which shows a toast and brings the GPS button back.
                if(responseJson != null && !responseJson.trim().equals("") && isValidJson(settings.toSingleQuotes(responseJson)))
                {
                    try
                    {
                        // Replaces places, the same list the search suggestion click reads by
                        // position.
                        places = placesOf(responseJson);
                        try
                        {
                            // The list shows the places in placesOf's order. On success the GPS
                            // button stays hidden and only the spinner goes away.
                            resultAdapter = new PlaceResultAdapter(NatCityActivity.this, R.layout.places_row, places);
                            resultList.setAdapter(resultAdapter);
                            loadingLayout.clearAnimation();
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (JSONException e)
                    {
                        // An answer without a results array fails like an unreadable one.
                        Toast.makeText(NatCityActivity.this,"مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                        loadingLayout.clearAnimation();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // Unlike the other failure paths, this one shows the button without the
                        // expand animation.
                        gpsButton.setVisibility(View.VISIBLE);
                    }
                    // Cancelled after both success and parse failure, so the timeout toast cannot
                    // follow a finished lookup.
                    if( timeoutTimer != null )
                    {
                        timeoutTimer.cancel();
                    }
                }
                else
                {
                    if( timeoutTimer != null )
                    {
                        timeoutTimer.cancel();
                    }
                    Toast.makeText(NatCityActivity.this,"مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                    loadingLayout.clearAnimation();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    gpsButton.setVisibility(View.VISIBLE);
                    Animation expandAnime = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.expand2);
                    gpsButton.startAnimation(expandAnime);
                }
            }
        }
    }


    /**
     * The GPS lookup that started last, set in its onPreExecute; null before any lookup has
     * started.
     */
    public AsyncTask<Void, Integer, Boolean> locationTask = null;
    public WeatherPrefs settings = new WeatherPrefs();
    /**
     * The last lookup's places: the GPS task's onPostExecute and fetchSuggestions on the filter
     * thread both write it, and the suggestion click reads it by position.
     */
    public  ArrayList<PlaceResult> places = null;


    public NatCityActivity()
    {
        new Handler();
        new Analytics();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_suggestion);

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background));
        }

        // Set up before any listener exists that could post to uiHandler.
        initHandler();

        gpsButton = findViewById(R.id.RelativeLayoutGPSButton);
        resultList = findViewById(R.id.placesList);
        resultsLayout = findViewById(R.id.RelativeLayoutSpinnerContainer);
        spinnerIcon = findViewById(R.id.gpsSpinner);
        searchIcon = findViewById(R.id.iconSearch);
        gpsIcon = findViewById(R.id.iconGPS);
        loadingLayout = findViewById(R.id.RelativeLayoutSpinnerContainerLoading);
        autoLocateTitle = findViewById(R.id.AutoLocateTitle);
        searchHint = findViewById(R.id.searchHint);
        greetingText = findViewById(R.id.greetingText);
        searchLabel = findViewById(R.id.searchCity);
        waitText = findViewById(R.id.wait);
        autoLocateLabel = findViewById(R.id.AutoLocate);
        gpsOption = findViewById(R.id.GPSOPtion);
        searchOption = findViewById(R.id.SearchOption);
        optionsLayout = findViewById(R.id.MainOptions);
        gpsLayout = findViewById(R.id.RelativeLayoutGPS);
        searchLayout = findViewById(R.id.RelativeLayoutSearch);

        autoLocateTitle.setText("مکان یابی خودکار");
        searchHint.setText("جستجوی شهر");
        searchLabel.setText("جستجوی شهر");
        waitText.setText("صبر کنید...");
        autoLocateLabel.setText("مکان یابی خودکار");
        greetingText.setText("مرا بیاب!");

        final Typeface customFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        final Typeface customFontHeader = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
        searchHint.setTypeface(customFont);
        searchLabel.setTypeface(customFontHeader);
        waitText.setTypeface(customFont);
        autoLocateLabel.setTypeface(customFontHeader);
        autoLocateTitle.setTypeface(customFont);
        greetingText.setTypeface(customFont);
        final AutoCompleteTextView searchInput = findViewById(R.id.searchvalue);
        searchInput.setTypeface(customFont);
        // Focus starts in the search field so that typing begins at once.
        searchInput.requestFocus();
        searchInput.setAdapter(new PlaceSuggestionAdapter(NatCityActivity.this, 2131492920));


        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // The wait text shows from two typed characters on and hides below that; the click
                // handler hides it again once a place is picked.
                if (searchInput.getText().toString().length() > 1)
                {
                    waitText.setVisibility(View.VISIBLE);
                }
                else
                {
                    waitText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg)
            {

                // The keyboard is hidden before the pick is handled, so a toast or the next screen
                // is not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                waitText.setVisibility(View.INVISIBLE);

                // fetchSuggestions puts at most one entry, the first result, into both its
                // returned list and places, so clicked position 0 matches places entry 0. The key
                // joins the coordinates with the word and, for example 35.7and51.4; the title is
                // the formatted address.
                String cityKey = places.get(index).getLat() + "and"  + places.get(index).getLng();
                String cityTitle = places.get(index).getAddress();

                // Clearing the field fires afterTextChanged with length 0, which keeps the wait
                // text hidden.
                searchInput.setText("");

                // The city-add mode decides where the pick goes. Mode 0 adds it to the saved
                // cities; modes 1, 2 and 3 hand it to another screen and reset the mode to 0
                // first, so the next pick is added as a city. Each branch reads the mode again.
                if( settings.getCityAdd(NatCityActivity.this) == 0 )
                {
                    try
                    {
                        if( settings.isNetworkAvailable(NatCityActivity.this) )
                        {
                            CityRepository repository = new CityRepository();
                            // A key that is already saved is not added twice; code 5 shows the
                            // already-chosen toast instead.
                            cityCached = repository.isCitySaved(NatCityActivity.this, cityKey);
                            if (!cityCached)
                            {
                                repository.addCity(NatCityActivity.this, cityKey, cityTitle);
                                // The new city's data is refreshed right after it is stored, then
                                // the results container and its spinner are shown.
                                new CityListReader().refreshCity(NatCityActivity.this, cityKey, 1);
                                showResults();
                            }
                            else
                            {
                                if (uiHandler != null)
                                    uiHandler.sendEmptyMessage(5);
                            }
                        }
                        else
                        {
                            // With no network the pick is dropped without being stored.
                            Toast.makeText(NatCityActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if( settings.getCityAdd(NatCityActivity.this) == 1 )
                {
                    try
                    {
                        settings.setCityAdd(NatCityActivity.this,0);
                        settings.setTimeCity(NatCityActivity.this, cityKey);
                        settings.setTimeCityName(NatCityActivity.this, cityTitle);
                        // The other screens' handlers are static and can be null while those
                        // screens are not running, so each post is guarded.
                        if( TimeMachineActivity.uiHandler != null )
                        {
                            try
                            {
                                TimeMachineActivity.uiHandler.sendEmptyMessage(1);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (uiHandler != null)
                        {
                            try
                            {
                                // Closing is posted as code 6, so finish runs from the message
                                // queue after this click returns.
                                uiHandler.sendEmptyMessage(6);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if( settings.getCityAdd(NatCityActivity.this) == 3 )
                {
                    try
                    {
                        settings.setCityAdd(NatCityActivity.this,0);
                        // Mode 3 stores only the key as the offline city, not the title, and
                        // closes at once; mode 2 below does the same for the market city.
                        settings.setOfflineCity(NatCityActivity.this, cityKey);

                        if( OfflineActivity.uiHandler != null )
                        {
                            OfflineActivity.uiHandler.sendEmptyMessage(1);
                        }
                        finish();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if( settings.getCityAdd(NatCityActivity.this) == 2 )
                {
                    try
                    {
                        settings.setCityAdd(NatCityActivity.this,0);
                        settings.setMarketCity(NatCityActivity.this, cityKey);
                        if( MarketActivity.uiHandler != null )
                            MarketActivity.uiHandler.sendEmptyMessage(6);
                        finish();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });



        searchIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSearchHint();
            }
        });

        gpsIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLocationHint();
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button shrinks first; the provider checks, the permission check and the
                // location request run only when the shrink animation ends.
                Animation shrinkAnime = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.shrink);
                shrinkAnime.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation arg0)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0)
                    {
                        boolean gpsEnabled;

                        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

                        try
                        {
                            // A provider check that throws counts as disabled, here and for the
                            // network provider below.
                            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        catch(Exception e)
                        {
                            gpsEnabled = false;
                        }

                        boolean networkEnabled;
                        try
                        {
                            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }
                        catch(Exception e)
                        {
                            networkEnabled = false;
                        }

                        // With both providers off, a dialog offers the system location settings
                        // and no lookup starts.
                        if( !gpsEnabled && !networkEnabled )
                        {
                            AlertDialog gpsDialog = new AlertDialog.Builder(NatCityActivity.this).create();
                            gpsDialog.setMessage("به نظر می‌رسد که سرویس Location دستگاه شما روشن نمی‌باشد. برای دریافت دقیق اطلاعات متناسب با مکان فعلی شما، باید آن را فعال نمایید.");
                            gpsDialog.setButton(AlertDialog.BUTTON_POSITIVE," فعال‌سازی ",  new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    try
                                    {
                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(gpsIntent);
                                        Havashenas.getInstance().trackEvent("Places_Activity", "GPS Enablig Clicked", "");
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            gpsDialog.setButton(AlertDialog.BUTTON_NEGATIVE," بی‌خیال ",  new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    //do nothing
                                }
                            });
                            gpsDialog.show();
                            final Typeface customFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                            TextView messageText = gpsDialog.findViewById(android.R.id.message);
                            TextView buttonText = gpsDialog.findViewById(android.R.id.button1);
                            TextView buttonText2 = gpsDialog.findViewById(android.R.id.button2);
                            // The dialog's views exist only once it is shown, so fonts are applied
                            // after show(); if any of the three views is missing, none of them
                            // gets the font.
                            if( messageText != null &&  buttonText != null && buttonText2 != null )
                            {
                                messageText.setTypeface(customFont);
                                buttonText.setTypeface(customFont);
                                buttonText2.setTypeface(customFont);
                            }
                            Havashenas.getInstance().trackEvent("Places_Activity", "GPS Not Enabled Alert", "");
                        }
                        else
                        {
                            // Without fine location permission the tap only asks for it, and the
                            // user has to tap again after granting.
                            if( hasLocationPermission() )
                            {
                                if( settings.isNetworkAvailable(NatCityActivity.this) )
                                {
                                    // The spinner starts and the button hides before the fix is
                                    // requested; the callback's null branch, the task's end or the
                                    // timeout restores them.
                                    startLoadingRotation();
                                    gpsButton.setVisibility(View.GONE);
                                    LocationProvider.LocationCallback callBack = new LocationProvider.LocationCallback()
                                    {
                                        @Override
                                        public void onLocation(Location loc)
                                        {
                                            // A null location gets a toast, the spinner is hidden
                                            // and the GPS button comes back; no lookup task starts.
                                            if (loc != null)
                                            {
                                                try
                                                {
                                                    latitude = String.valueOf(loc.getLatitude());
                                                    longitude = String.valueOf(loc.getLongitude());
                                                    // From Honeycomb on, the task runs on the thread
                                                    // pool, so it does not wait behind other AsyncTasks
                                                    // on the default serial executor.
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                                        new LocationLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    else
                                                        new LocationLookupTask().execute();
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else
                                            {
                                                try
                                                {
                                                    Toast.makeText(NatCityActivity.this, "مشکلی پیش آمده است. لطفا از روشن بودن جی پی اس گوشی یا فعال بودن اینترنت گوشی خود اطمینان حاصل کنید", Toast.LENGTH_LONG).show();
                                                    loadingLayout.clearAnimation();
                                                    loadingLayout.setVisibility(View.GONE);
                                                    gpsButton.setVisibility(View.VISIBLE);
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    new LocationProvider().requestLocation(NatCityActivity.this,callBack);
                                }
                                else
                                {
                                    Toast.makeText(NatCityActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                // Asks with request code 1; the annotated method that runs after a
                                // grant only re-checks, so this tap does not go on to locate.
                                requestLocationPermission();
                            }
                        }
                    }
                });
                gpsButton.startAnimation(shrinkAnime);
            }
        });

        gpsOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animation shrink = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.shrink);
                shrink.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation arg0)
                    {
                        // The location hint shows only once, because the flag is set to 1 right
                        // after the first showing.
                        if( settings.getGpsNotif(NatCityActivity.this) == 0 )
                        {
                            showLocationHint();
                            settings.setGpsNotif(NatCityActivity.this, 1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0)
                    {
                        try
                        {
                            // Swaps the two-option chooser for the GPS panel, then slides the
                            // panel in while the GPS icon expands.
                            optionsLayout.setVisibility(View.GONE);
                            gpsLayout.setVisibility(View.VISIBLE);
                            Animation expand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
                            gpsIcon.setAnimation(expand);
                            Animation rightToLeft = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.right_to_left);
                            gpsLayout.startAnimation(rightToLeft);
                            Havashenas.getInstance().trackEvent("Places_Activity", "GPS Clicked", "");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                gpsOption.startAnimation(shrink);
            }
        });

        searchOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animation shrink = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.shrink);
                shrink.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation arg0)
                    {
                        // The search hint shows only on the first opening, like the GPS hint
                        // above.
                        if( settings.getSearchNotif(NatCityActivity.this) == 0 )
                        {
                            showSearchHint();
                            settings.setSearchNotif(NatCityActivity.this, 1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0)
                    {
                        try
                        {
                            optionsLayout.setVisibility(View.GONE);
                            searchLayout.setVisibility(View.VISIBLE);
                            Animation expand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
                            searchIcon.setAnimation(expand);
                            Animation rightToLeft = AnimationUtils.loadAnimation(NatCityActivity.this, R.anim.right_to_left);
                            searchLayout.startAnimation(rightToLeft);
                            Havashenas.getInstance().trackEvent("Places_Activity", "Search Clicked", "");
                            // Opening the search panel also asks for location permission, which
                            // the GPS button checks before locating.
                            requestLocationPermissionFirst();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                searchOption.startAnimation(shrink);
            }
        });
    }

    /**
     * False when the permission is denied or when the check throws.
     */
    public boolean hasLocationPermission()
    {
        boolean result = false;
        try
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                result = true;
            }
            else
                result = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request, code and text as requestLocationPermission; called from onResume and when the
     * search panel opens.
     */
    @AfterPermissionGranted(1)
    public void requestLocationPermissionFirst()
    {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms))
        {
            EasyPermissions.requestPermissions(this, "برای نمایش صحیح اطلاعات متناسب با مکان فعلی شما، دسترسی به مجوز Location الزامی است. لطفا با درخواست موافقت نمایید.", 1, perms);
        }
    }


    public void closeScreen()
    {
        this.finish();
    }


    /**
     * Handler code 1: hides the results container and shows a generic error toast.
     */
    public void showConnectionError()
    {
        new Analytics();
        resultsLayout.setVisibility(View.INVISIBLE);
        Toast.makeText(this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        Havashenas.screenState = 0;
        boolean gpsEnabled;
        try
        {
            // Checked on every resume, so returning from the location settings with both providers
            // still off shows the dialog again.
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            try
            {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch(Exception e)
            {
                gpsEnabled = false;
            }
            boolean networkEnabled;
            try
            {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch(Exception e)
            {
                networkEnabled = false;
            }
            if( !gpsEnabled && !networkEnabled )
            {
                AlertDialog gpsDialog = new AlertDialog.Builder(NatCityActivity.this).create();
                gpsDialog.setMessage("به نظر می‌رسد که سرویس Location دستگاه شما روشن نمی‌باشد. برای دریافت دقیق اطلاعات متناسب با مکان فعلی شما، باید آن را فعال نمایید.");
                // Not cancelable, and the negative button is added only when the
                // v2_location_service_cancel_dialog setting is 1; otherwise the enable button is
                // the only way to close the dialog.
                gpsDialog.setCancelable(false);
                gpsDialog.setButton(AlertDialog.BUTTON_POSITIVE," فعال‌سازی ",  new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsIntent);
                            Havashenas.getInstance().trackEvent("Location_Service", "GPS Enablig Clicked", "");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                if( settings.getIntSetting(NatCityActivity.this,"v2_location_service_cancel_dialog") == 1)
                {
                    gpsDialog.setButton(AlertDialog.BUTTON_NEGATIVE," بی‌خیال ",  new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            //do nothing
                        }
                    });
                }

                // The fonts below go on after show() for the same reason as in the GPS click
                // handler.
                gpsDialog.show();
                Typeface.createFromAsset(getAssets(), "yekan.ttf");

                final Typeface customFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                TextView messageText = gpsDialog.findViewById(android.R.id.message);
                TextView buttonText = gpsDialog.findViewById(android.R.id.button1);
                TextView buttonText2 = gpsDialog.findViewById(android.R.id.button2);
                if( messageText != null &&  buttonText != null && buttonText2 != null )
                {
                    messageText.setTypeface(customFont);
                    buttonText.setTypeface(customFont);
                    buttonText2.setTypeface(customFont);
                }
                Havashenas.getInstance().trackEvent("Location_Service", "GPS Not Enabled Alert", "");
            }
            else
            {
                // With a provider on, resume asks for location permission whenever it is missing.
                requestLocationPermissionFirst();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Turns the loading view through 20000 degrees over 100 seconds, about 55.6 turns, slowing
     * toward the end; fillAfter keeps the final angle. Callers stop it with clearAnimation.
     */
    public void startLoadingRotation()
    {
        RotateAnimation rotate = new RotateAnimation(
                0, 20000,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(100000);
        rotate.setFillAfter(true);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startAnimation(rotate);
    }

    /**
     * The same rotation on the results spinner icon, but over 300 seconds; hideResults stops it.
     */
    public void startSpinner()
    {
        RotateAnimation rotate = new RotateAnimation(
                0, 20000,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(300000);
        rotate.setFillAfter(true);
        spinnerIcon.startAnimation(rotate);
    }

    /**
     * Info dialog with a single continue button that only closes it. The message gets 16dp text in
     * a fixed colour and the button 14dp text, set after show() because the views exist only then.
     */
    public void showLocationHint()
    {
        AlertDialog hintDialog = new AlertDialog.Builder(NatCityActivity.this).create();
        hintDialog.setMessage("کاربر گرامی، برای استفاده از این بخش باید به شبکه اینترنت متصل باشید و همچنین قابلیت مکان یابی به وسیله جی پی اس در تظیمات دستگاه شما فعال باشد. لطفا بعد از اطمینان از فعال بودن این موارد، اقدام به استفاده از این بخش نمایید. در صورتی که مکان شما تشخیص داده نشد به عقب بازگشته و به صورت دستی با تایپ نام شهر، مکان خود را پیدا کنید");
        hintDialog.setIcon(android.R.drawable.ic_menu_info_details);
        hintDialog.setButton(AlertDialog.BUTTON_POSITIVE," ادامه ",  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        hintDialog.show();
        final Typeface customFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView messageText = hintDialog.findViewById(android.R.id.message);
        TextView buttonText = hintDialog.findViewById(android.R.id.button1);
        if( messageText != null &&  buttonText != null )
        {
            messageText.setTypeface(customFont);
            buttonText.setTypeface(customFont);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageText.setTextColor(Color.parseColor("#565656"));
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Same layout and styling as showLocationHint, with the search instructions; shown by the
     * search icon and once on the first opening of the search panel.
     */
    public void showSearchHint()
    {
        AlertDialog hintDialog = new AlertDialog.Builder(NatCityActivity.this).create();
        hintDialog.setMessage("کاربر گرامی در این بخش باید شهر مورد نظر خود را با تایپ کردن نام آن پیدا کنید. برای این منظور می‌توانید نام شهر را به صورت فارسی یا انگلیسی تایپ کنید. برای گرفتن نتیجه بهتر هر دو روش را امتحان نمایید. در بعضی مواقع با تایپ انگلیسی نتایج بهتری را بدست خواهید آورد. اگر شهر مورد نظر شما  پیدا نشد می‌توانید نزدیک ترین شهر به آن را جستجو نمایید. بعد از تایپ کمی منتظر باشید تا نتایج ظاهر شوند.");
        hintDialog.setIcon(android.R.drawable.ic_menu_info_details);
        hintDialog.setButton(AlertDialog.BUTTON_POSITIVE, " ادامه ",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        hintDialog.show();
        final Typeface customFont = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView messageText = hintDialog.findViewById(android.R.id.message);
        TextView buttonText = hintDialog.findViewById(android.R.id.button1);
        if( messageText != null &&  buttonText != null )
        {
            messageText.setTypeface(customFont);
            buttonText.setTypeface(customFont);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageText.setTextColor(Color.parseColor("#565656"));
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }


    /**
     * Used by handler code 2 and by the add-city click: shows the results container and starts its
     * spinner.
     */
    public void showResults()
    {
        resultsLayout.setVisibility(View.VISIBLE);
        startSpinner();
    }

    /**
     * Handler code 3: hides the container and stops the spinner that showResults started.
     */
    public void hideResults()
    {
        resultsLayout.setVisibility(View.INVISIBLE);
        spinnerIcon.clearAnimation();
    }

    /**
     * Called from performFiltering on the filter's worker thread, so the blocking network read
     * stays off the UI thread. Returns the display addresses, or null when the request can't be
     * made or its answers keep failing. places is replaced as a side effect.
     */
    public final ArrayList<String> fetchSuggestions(String query)
    {
        // Stays null unless an answer without error_message gets past its results array.
        ArrayList<String> resultList = null;

        Boolean error = true;
        int tries = 0;

        // Tries up to three times, a second apart, until a response parses and has no
        // error_message. A JSONException, including one from a missing results array, keeps error
        // true and sends the request again. URL and connection failures return instead of retrying.
        while(error && tries++ < 3)
        {
            // The first try runs at once and tries 2 and 3 wait a second each. For example, an
            // error_message in every answer gives three requests, about two seconds of waiting,
            // and a null result.
            if (tries > 1)
                SystemClock.sleep(1000);
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();


            try
            {
                StringBuilder placeSearchStr = null;

                String versionCode = null;
                try
                {
                    versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }


                settings.getGeoCode(this);

                // Setting 0 builds the address form with sensor, language and an optional key; any
                // other value uses the place form with the version code. The query is URL-encoded,
                // so New York is sent as New+York.
                if( settings.getIntSetting(getApplicationContext(),"natcity_autocomplete_google_or_havashenas") == 0)
                {
                    StringBuilder sb = new StringBuilder(settings.getStringSetting(getApplicationContext(),"natcity_autocomplete_google_url"));
                    sb.append("sensor=false");
                    placeSearchStr = sb.append("&address=" + URLEncoder.encode(query, "utf8"));
                    placeSearchStr.append("&language=fa");

                    if( settings.getIntSetting(getApplicationContext(),"natcity_autocomplete_google_withkey") == 1)
                    {
                        placeSearchStr.append("&key=" + settings.getStringSetting(getApplicationContext(),"natcity_autocomplete_google_key"));
                    }
                }
                else
                {
                    StringBuilder sb = new StringBuilder(settings.getStringSetting(getApplicationContext(), "natcity_autocomplete_url"));
                    sb.append("place=" + URLEncoder.encode(query, "utf8"));
                    sb.append("&versioncode=" + versionCode);
                    placeSearchStr = sb.append("&language=fa");
                }

                URL url = new URL(placeSearchStr.toString());
                conn = (HttpURLConnection) url.openConnection();
                // A blocking read of the whole body in 1024-character chunks. An HTTP error status
                // makes getInputStream throw an IOException, which returns at once without
                // retrying.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1)
                {
                    jsonResults.append(buff, 0, read);
                }
            }
            catch (MalformedURLException e)
            {
                Log.e("ExampleApp", "Error processing Places API URL", e);
                // resultList is always null here, because an earlier try that set it would also
                // have cleared error and ended the loop.
                return resultList;
            }
            catch (IOException e)
            {
                Log.e("ExampleApp", "Error connecting to Places API", e);
                return resultList;
            }
            finally
            {
                // Runs on every path, including the early returns above.
                if (conn != null)
                {
                    conn.disconnect();
                }
            }


            try
            {
                // Create a JSON object hierarchy from the results
                String jsonString = jsonResults.toString();
                JSONObject jsonObj = new JSONObject(jsonString);
                // An error_message keeps error true, so another request follows while tries
                // remain; resultList and places are left as they were.
                if (jsonObj.has("error_message"))
                {
                    error = true;
                }
                else
                {
                    JSONArray results = jsonObj.getJSONArray("results");
                    error = false;


                    // From here on error is false, so a JSONException further down ends the loop
                    // with an empty list instead of retrying.
                    resultList = new ArrayList<String>(results.length());
                    // places is replaced even when no result qualifies, so any successful search
                    // answer drops an earlier GPS list.
                    places = new ArrayList<PlaceResult>(results.length());


                    // Only the first result is examined. Its whole types array is matched as JSON
                    // text by substring, so any type name that contains one of these words counts,
                    // unlike placesOf, which compares only the first type.
                    if (results.length() > 0 && results != null && !results.getJSONObject(0).getJSONArray("types").isNull(0))
                    {
                        String types = results.getJSONObject(0).getJSONArray("types").toString();
                        if (types.contains("locality") || types.contains("natural_feature") || types.contains("sublocality") || types.contains("airport") || types.contains("administrative_area_level_1") || types.contains("administrative_area_level_2") || types.contains("administrative_area_level_3"))
                        {
                            resultList.add(results.getJSONObject(0).getString("formatted_address"));

                            String address = results.getJSONObject(0).getString("formatted_address");
                            String lat = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat");
                            String lng = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
                            PlaceResult place = new PlaceResult();
                            place.setData(address, lat, lng);
                            places.add(0, place);
                        }
                    }
                }

            }
            catch (JSONException e)
            {
                Log.e("ExampleApp", "Cannot process JSON results", e);
            }
        }

        // An empty list when the first result did not qualify; null after a network failure or
        // three failed answers.
        return resultList;
    }
}
