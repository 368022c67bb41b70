/*
 * Receives Firebase Cloud Messaging token refreshes and incoming messages, and turns them into
 * token registration, analytics events or system notifications. On a new token, onNewToken checks
 * Google Play Services, stores the token in the "ah_firebase" preferences, posts it to a
 * configured URL from a background RegisterTokenTask and subscribes to the "all" topic.
 * onMessageReceived first hands speed-test messages to SpeedCheckerInitializer when enabled, then
 * shows any notification body and parses the data part for handleDataMessage. handleDataMessage
 * treats ordinary messages differently in foreground and background, and routes system messages by
 * flags in their payload to the show methods, analytics, speed test setup or a shared Handler.
 */
package com.app.weatherclock.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weatherclock.AirActivity;
import com.app.weatherclock.EqActivity;
import com.app.weatherclock.Havashenas;
import com.app.weatherclock.MainActivity;
import com.app.weatherclock.R;
import com.app.weatherclock.apiService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.weather.WeatherPrefs;
import app.weather.HttpRequest;
import app.weather.util.notification.NotificationHelper;
import app.speedtest.core.SpeedCheckerInitializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as the app's messaging service; the platform calls onNewToken and onMessageReceived, and
 * every other method is reached from those two.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Overwritten by each showNotificationWithIntent or showNotificationWithImage call, so it only
     * holds the most recent helper.
     */
    public NotificationHelper notificationHelper;

    public GoogleApiAvailability apiAvailability;

    public WeatherPrefs settings;

    /**
     * Set only when a location-test payload arrives; it stays null until then.
     */
    public FirebaseAnalytics analytics;

    /**
     * Only objects that need no Context are built here; everything that needs one is fetched
     * inside the callbacks.
     */
    public MyFirebaseMessagingService() {
        settings = new WeatherPrefs();
        apiAvailability = GoogleApiAvailability.getInstance();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Registration only goes ahead when the status is SUCCESS; any other status is recorded as
        // a Google error flag and an analytics event instead.
        int playStatus = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (playStatus == ConnectionResult.SUCCESS) {
            // If any step throws, the steps after it are skipped; e.g. a failure while saving the
            // token means it is neither sent nor subscribed.
            try {
                saveRegistrationId(token);
                sendTokenToServer(token);
                FirebaseMessaging.getInstance().subscribeToTopic("all");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            settings.setGoogleError(getApplicationContext(), 1);
            // Splits the analytics event by whether the user could fix the Play Services problem
            // themselves.
            if (apiAvailability.isUserResolvableError(playStatus)) {
                Havashenas.getInstance().trackEvent("Firebase", "Error-Resolveable", "");
            } else {
                Havashenas.getInstance().trackEvent("Firebase", "Error-Not Resolveable", "");
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The speed check library sees messages only while "v3_speed_enabled" is 1; a message from
        // its sender id is consumed here and goes no further.
        if (settings.getIntSetting(this, "v3_speed_enabled") == 1) {
            try {
                if (remoteMessage.getFrom() != null && remoteMessage.getFrom().contentEquals(SpeedCheckerInitializer.getSenderId())) {
                    SpeedCheckerInitializer.handleMessage(getApplicationContext(), remoteMessage);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (remoteMessage == null) {
            return;
        }
        // A message can carry both a notification body and data; both parts are handled
        // independently.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getBody() != null) {
                new NotificationHelper(getApplicationContext()).handleNotification(remoteMessage.getNotification().getBody());
            }
        }
        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map's string form is parsed as JSON; handleDataMessage then expects a
                // "data" object inside it, and any parse failure is only logged.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * setFlags replaces any flags the caller set, so the target always starts in a fresh, cleared
     * task when tapped.
     */
    public final void showNotificationWithIntent(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent);
    }

    public final void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String image) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessageWithImage(title, message, timeStamp, intent, image);
    }

    /**
     * Expects a "data" object; a missing required key raises JSONException, which ends handling
     * with a log line and nothing shown.
     */
    public final void handleDataMessage(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");

            // Messages without "is_system" are ordinary; all six keys read below must exist, even
            // ones not used later, or nothing happens.
            if (!(data.has("is_system"))) {
                String title = data.getString("title");
                String message = data.getString("message");
                boolean isBackground = data.getBoolean("is_background");
                String imageUrl = data.getString("image");
                String timestamp = data.getString("timestamp");
                JSONObject payload = data.getJSONObject("payload");

                // In the foreground no system notification is posted: the message goes out as a
                // local "pushNotification" broadcast and only a sound plays.
                if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                    Intent localIntent = new Intent("pushNotification");
                    localIntent.putExtra("message", message);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                    new NotificationHelper(getApplicationContext()).playNotificationSound();
                } else {
                    // In the background a notification opens MainActivity with the message text as
                    // an extra.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("message", message);

                    // The image variant is chosen only for a non-empty URL; e.g. "image": "" gives
                    // a plain notification.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationWithIntent(getApplicationContext(), title, message, timestamp, intent);
                    } else {
                        showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
                    }
                }
            } else {
                //// system push notification > data > payload > information
                Handler handler = apiService.messageHandler;

                JSONObject payload = data.getJSONObject("payload");
                if (payload == null) return;
                // Flags are tested in this order and only the first one present is handled; a
                // payload with both isairalert and iseqalert shows only the air alert.
                if (payload.has("isairalert")) {
                    // stationId goes through String.valueOf before parseInt, so 42 and "42" both
                    // give 42, which becomes the notification id; a non-numeric value throws and
                    // is logged by the outer catch.
                    showAirNotification(getApplicationContext(),
                            String.valueOf(payload.get("stationName")),
                            String.valueOf(payload.get("stateName")),
                            Integer.parseInt(String.valueOf(payload.get("stationId"))));

                } else if (payload.has("iseqalert")) {
                    showEarthquakeNotification(getApplicationContext(),
                            String.valueOf(payload.get("state_name")),
                            String.valueOf(payload.get("loc_name")),
                            String.valueOf(payload.get("mag")));
                } else if (payload.has("isActivity")) {
                    // A push that opens the in-app browser (LinkActivity) carries the page in urlName.
                    if (payload.has("urlName")) {
                        // The link is stored before the notification is built, so it is saved even
                        // when showActivityNotification returns early on an empty field.
                        settings.setWebLink(getApplicationContext(), String.valueOf(payload.get("urlName")));
                    }
                    showActivityNotification(getApplicationContext(),
                            String.valueOf(payload.get("activityName")),
                            String.valueOf(payload.get("notifTitle")),
                            String.valueOf(payload.get("notifDesc")));
                } else if (payload.has("isURL")) {
                    showUrlNotification(getApplicationContext(),
                            String.valueOf(payload.get("urlName")),
                            String.valueOf(payload.get("notifTitle")),
                            String.valueOf(payload.get("notifDesc")));
                } else if (payload.has("isLocationTest")) {
                    // Location test: reports provider state and fine-location permission to both
                    // the Havashenas tracker and Firebase Analytics.
                    analytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    //***** Measure LOCATION Provider Status
                    boolean isGPSEnabled = false, isNetworkEnabled = false;
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    try {
                        // A provider check that throws leaves its flag false, counting that
                        // provider as off.
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                    }
                    try {
                        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                    }

                    // Only four combinations are tracked; with GPS on, network off and permission
                    // granted no branch matches, yet "Location_Test" is still logged with an empty
                    // bundle.
                    if (Havashenas.getInstance() != null && analytics != null) {
                        if ((isGPSEnabled && isNetworkEnabled) && hasFineLocationPermission()) {
                            Havashenas.getInstance().trackEvent("Location_Test", "[1]-Loc=1 , Perm=1", "");
                            bundle.putString("Location_Test", "[1]-Loc=1 , Perm=1");
                        } else if ((!isGPSEnabled && !isNetworkEnabled) && !hasFineLocationPermission()) {
                            Havashenas.getInstance().trackEvent("Location_Test", "[2]-Loc=0 , Perm=0", "");
                            bundle.putString("Location_Test", "[2]-Loc=0 , Perm=0");
                        } else if ((!isGPSEnabled && !isNetworkEnabled) && hasFineLocationPermission()) {
                            Havashenas.getInstance().trackEvent("Location_Test", "[3]-Loc=0 , Perm=1", "");
                            bundle.putString("Location_Test", "[3]-Loc=0 , Perm=1");
                        } else if ((isGPSEnabled && isNetworkEnabled) && !hasFineLocationPermission()) {
                            Havashenas.getInstance().trackEvent("Location_Test", "[4]-Loc=1 , Perm=0", "");
                            bundle.putString("Location_Test", "[4]-Loc=1 , Perm=0");
                        }
                        analytics.logEvent("Location_Test", bundle);
                    }

                } else if (payload.has("isSpeedTest")) {
                    // Speed test setup needs both "v3_speed_enabled2" and "v3_speed_enabled" set
                    // to 1; otherwise the payload is ignored.
                    if (settings.getIntSetting(this, "v3_speed_enabled2") != 1)
                        return;
                    if (settings.getIntSetting(this, "v3_speed_enabled") != 1) return;
                    try {
                        SpeedCheckerInitializer.initialize(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other system payload goes to the handler as a JSONObject in msg.obj.
                    // Without a registered handler it is dropped.
                    if (handler == null) return;
                    // The receiver gets a Message whose what is left at 0 and must read the
                    // payload from obj.
                    Message msg = new Message();
                    msg.obj = payload;
                    handler.sendMessage(msg);
                }

            }
        } catch (JSONException e) {
            // Missing or mistyped keys end up here; other failures, such as a bad stationId, are
            // caught below.
            Log.e(LOG_TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * The task's result is not awaited; registration runs in the background and the caller returns
     * at once.
     */
    public final void sendTokenToServer(String token) {
        // On API 11+ it runs on the thread pool rather than the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RegisterTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
        } else {
            new RegisterTokenTask().execute(token);
        }
    }

    /**
     * commit writes synchronously and its success flag is ignored; the token is kept under
     * "regId", replacing any earlier one.
     */
    public final void saveRegistrationId(String token) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", token);
        editor.commit();
    }

    /**
     * Non-static inner class, so it uses the enclosing service's settings, apiAvailability and
     * context.
     */
    public class RegisterTokenTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(String... params) {

            // Always returns true, whether or not the network was available or the request
            // succeeded.
            boolean result = true;
            if (settings.isNetworkAvailable(getApplicationContext())) {

                // Stays null if the package lookup fails, and is sent that way.
                String versionCode = null;
                try {
                    versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                try {
                    String token = params[0];

                    String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                    // The endpoint is read from the "push_token_url" setting, not fixed in code.
                    HttpRequest request = new HttpRequest(settings.getStringSetting(getApplicationContext(), "push_token_url"));

                    request.addParam("versioncode", versionCode);
                    request.addParam("osversion", osVersion);

                    // regid, registeredmail and registeredphone are each added only when non-null
                    // and non-empty; versioncode, osversion, googleplaystatus and androidid are
                    // always sent.
                    if (token != null && !token.equals(""))
                        request.addParam("regid", token);

                    if (settings.getEmail(getApplicationContext()) != null && !settings.getEmail(getApplicationContext()).equals("")) {
                        request.addParam("registeredmail", settings.getEmail(getApplicationContext()));
                    }

                    if (settings.getPhone(getApplicationContext()) != null && !settings.getPhone(getApplicationContext()).equals("")) {
                        request.addParam("registeredphone", settings.getPhone(getApplicationContext()));
                    }

                    // The status is sent as its integer text; e.g. ConnectionResult.SUCCESS goes
                    // as "0".
                    int playStatus = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

                    request.addParam("googleplaystatus", String.valueOf(playStatus));
                    // add deviceid
                    request.addParam("androidid", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

                    // The response is ignored; any failure is only printed.
                    request.execute(HttpRequest.HttpMethod.POST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
        }
    }


    // Check Location Permission
    public boolean hasFineLocationPermission() {
        // Reports false when the permission check itself throws.
        Boolean result = false;
        try {
            result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    // Show Notification
    public final void showEarthquakeNotification(Context context, String stateName, String locationName, String magValue) {
        // An empty or null field drops the alert without any notification.
        if (stateName == null || stateName.equals("") || locationName == null || locationName.equals("") || magValue == null || magValue.equals("")) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on each call on Android O and later; re-creating an existing
        // channel id does not reset the user's importance choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_03");

        Intent notificationIntent = new Intent(getApplicationContext(), EqActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Masking to the low 28 bits keeps the value below 268,435,456, so the int is never
        // negative; it serves as both the PendingIntent request code and the notification id, so
        // earlier alerts are neither replaced nor retargeted.
        final int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setTicker("\u0647\u0634\u062f\u0627\u0631 \u0632\u0644\u0632\u0644\u0647");
        builder.setContentTitle("\u0647\u0634\u062f\u0627\u0631 \u0632\u0644\u0632\u0644\u0647");
        // The text is built by placing the location name and state name between fixed strings.
        builder.setContentText("\u0632\u0644\u0632\u0644\u0647 \u00ab" + locationName + "\u00bb \u0631\u0627 \u062f\u0631 " + stateName
                + " \u0644\u0631\u0632\u0627\u0646\u062f\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f");
        builder.setSmallIcon(R.drawable.ic_stat_earthquake);
        notificationManager.notify(uniqueInt, builder.build());

    }

    public final void showAirNotification(Context context, String station, String stateName, int stationid) {
        if (station == null || station.equals("") || stateName == null || stateName.equals("")) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_03");
        Intent notificationIntent = new Intent(getApplicationContext(), AirActivity.class);
        // The state name travels to AirActivity as the "statename" extra.
        notificationIntent.putExtra("statename", stateName);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This value only separates the PendingIntents; the notification id below is the station
        // id.
        final int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setTicker("\u0647\u0634\u062f\u0627\u0631 \u0622\u0644\u0648\u062f\u06af\u06cc \u0647\u0648\u0627");
        builder.setContentTitle("\u0647\u0634\u062f\u0627\u0631 \u0622\u0644\u0648\u062f\u06af\u06cc \u0647\u0648\u0627");
        builder.setContentText("\u0647\u0648\u0627\u06cc \u0627\u06cc\u0633\u062a\u06af\u0627\u0647 " + station
                + " \u062f\u0631 \u0627\u0633\u062a\u0627\u0646 " + stateName
                + " \u0622\u0644\u0648\u062f\u0647 \u0627\u0633\u062a. \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f...");
        builder.setSmallIcon(R.drawable.ic_stat_air);

        // Using stationid as the id means a new alert for the same station replaces the old one,
        // while different stations stack.
        notificationManager.notify(stationid, builder.build());
    }

    public final void showActivityNotification(Context context, String activityName, String title, String text) {
        if (activityName == null || activityName.equals("") || title == null
                || title.equals("") || text == null || text.equals("")) {
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_03");
            // activityName must be a fully qualified class name; an unknown name throws
            // ClassNotFoundException and nothing is shown.
            Intent notificationIntent = new Intent(getApplicationContext(), Class.forName(activityName));

            final int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_message);

            // The fixed id 239 means each new activity notification replaces the previous one.
            notificationManager.notify(239, builder.build());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void showUrlNotification(Context context, String url, String title, String text) {
        if (url == null || url.equals("") || title == null
                || title.equals("") || text == null || text.equals("")) {
            return;
        }
        try {
            // Uses the service's own system service rather than the context argument.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_03", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_03");

            // An implicit VIEW intent, so whatever app handles the URL's scheme opens it.
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(url));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means each URL notification rewrites the
            // same PendingIntent with the latest URL.
            PendingIntent urlPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(urlPendingIntent);
            builder.setAutoCancel(true);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_message);

            // The fixed id 312 means each new URL notification replaces the previous one.
            notificationManager.notify(312, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
