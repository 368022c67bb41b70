/*
 * Every request goes through post, which form-encodes name/value pairs, sends them over
 * HttpURLConnection and returns the body as UTF-8 text. URLs are built from HOST, and url() then
 * swaps HOST for any override stored in default preferences. fetch runs on the caller's thread and
 * throws on failure. The click and view reports run post on a new thread and only log failures,
 * and trackVideoData also hands its work to a new thread.
 */
package ads.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// Talks to the in-house ad server: ad fetch, click and view reports.
public class Api {
    public static final String HOST = "http://sdk.adserver.example";
    // Default preferences key; when set, its value replaces HOST (e.g. a local server).
    public static final String HOST_KEY = "inhouse_ad_host";

    /**
     * Cuts HOST's length off the front and prefixes the chosen host: for HOST + "/v1/ad.php" and
     * an override H, the result is H + "/v1/ad.php", so the argument must begin with HOST.
     */
    public static String url(Context context, String url) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HOST_KEY, HOST) + url.substring(HOST.length());
    }

    public static String fetch(Context context, String type, String page) throws Exception {
        return post(context, HOST + "/v1/ad.php", buildParams(context, type, page));
    }

    public static JSONArray selectAd(Context context, JSONArray ads) {
        return ads;
    }

    // Reports the click and opens the ad's target.
    public static void trackClick(Context context, JSONObject ad, String type, String page) throws Exception {
        List<NameValuePair> params = buildParams(context, type, page);
        // A missing id or key throws here, before any report is sent; a missing link throws only
        // after the click report has started.
        params.add(new BasicNameValuePair("id", ad.getString("id")));
        params.add(new BasicNameValuePair("key", ad.getString("key")));
        if (ad.has("click")) {
            params.add(new BasicNameValuePair("click", ad.getString("click")));
        }
        report(context, "/v1/click.php", params);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("link"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void trackView(Context context, String type, String id, String key, String page) {
        List<NameValuePair> params = buildParams(context, type, page);
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("key", key));
        report(context, "/v1/view.php", params);
    }

    public static void trackVideoData(Context context, String type, JSONObject ad, String raw, String page) {
        // Runs on its own thread, so the caller never waits for the reporting work.
        new Thread(new VideoViewReporter(context, type, page, ad, raw)).start();
    }

    /**
     * Every request carries type, page and the app's package name, and callers append their own
     * pairs after these.
     */
    public static List<NameValuePair> buildParams(Context context, String type, String page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("package", context.getPackageName()));
        return params;
    }

    public static void evaluate(String js, WebView webView) {
        // evaluateJavascript must run on the WebView's UI thread; the script's result is dropped.
        webView.evaluateJavascript(js, null);
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    public static void log(String message) {
        Log.d("Api", message);
    }

    public static void mute(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }

    public static void unmute(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
    }

    /**
     * Fire and forget: errors are only logged, and nothing reaches the caller.
     */
    static void report(final Context context, final String path, final List<NameValuePair> params) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    post(context, HOST + path, params);
                } catch (Exception e) {
                    log("report failed: " + e);
                }
            }
        }).start();
    }

    static String post(Context context, String url, List<NameValuePair> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            // Pairs are joined with & and each part is URL-encoded; for example, type full and
            // page Main give type=full&page=Main.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url(context, url)).openConnection();
        // Turning on output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so such a response surfaces as an
        // exception from post.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
