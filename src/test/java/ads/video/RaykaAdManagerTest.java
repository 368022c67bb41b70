/*
 * Robolectric tests of the in-house video and full-screen ads: loading, opening the VideoActivity
 * screen, page calls through the JavaScript bridge, reports, and closing. Helpers point the ad
 * host at a local server, open the screen the manager started for a result, and finish the page
 * load by hand. Under Robolectric the web view and video view neither load nor play, so the tests
 * fire their listeners directly and then check the controller's state and what the server
 * received.
 */
package ads.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.raykaad.VideoActivity;

import java.util.function.BooleanSupplier;

import localserver.InhouseAdEndpoints;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RaykaAdManagerTest {

    /** An activity of the app's process, with the in-house ad host pointed at the local server. */
    public static Activity host() {
        // commit writes synchronously, so the host is in preferences before the activity and any
        // ad request read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Api.HOST_KEY, LocalServer.start().baseUrl()).commit();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep followed by a main-looper idle, about ten seconds in
        // all; the final assert reports a time-out if the condition still fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static VideoActivity openScreen(Activity activity) {
        // Takes the next activity the host started for a result; the assertions require
        // VideoActivity and request code 1234.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1234, started.requestCode);
        // Builds the ad screen from that same intent, so it runs with whatever the manager put in
        // it.
        return Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
    }

    static VideoAdController loadVideo(Activity activity) throws Exception {
        RaykaAdManager.loadVideo(activity);
        VideoAdController controller = RaykaAdManager.video;
        waitFor(() -> shadowOf(controller.webView).getLastLoadedUrl() != null);
        assertFalse(RaykaAdManager.isVideoReady(activity));
        // Robolectric never finishes page loads, so onPageFinished is called by hand; the video
        // counts as ready only after that call.
        shadowOf(controller.webView).getWebViewClient().onPageFinished(controller.webView, shadowOf(controller.webView).getLastLoadedUrl());
        assertTrue(RaykaAdManager.isVideoReady(activity));
        return controller;
    }

    @Test
    public void fullScreenAdOpensVideoActivityWithItsPageAndBackClosesIt() throws Exception {
        Activity activity = host();
        RaykaAdManager.loadFullAd(activity);
        RaykaAdManager.showFullAd(activity);
        VideoActivity screen = openScreen(activity);
        VideoAdController controller = AdManager.videoController;
        waitFor(() -> shadowOf(controller.webView).getLastLoadedUrl() != null);
        assertEquals(controller.adData.getString("url"), shadowOf(controller.webView).getLastLoadedUrl());
        assertTrue(controller.adData.getString("url").endsWith(".html"));
        // The controller's container is placed directly in the screen's content view.
        assertSame(screen.findViewById(android.R.id.content), controller.container.getParent());

        // Back finishes the screen and detaches the container, so the container can be attached
        // again later.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(controller.container.getParent());
    }

    @Test
    public void fullScreenAdClosesItsScreenWhenTheServerCannotBeReached() throws Exception {
        Activity activity = host();
        // Nothing listens on loopback port 1, so the ad request fails.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Api.HOST_KEY, "http://127.0.0.1:1").commit();
        RaykaAdManager.loadFullAd(activity);
        RaykaAdManager.showFullAd(activity);
        VideoActivity screen = openScreen(activity);
        // The screen closes itself once loading fails, with no back press.
        waitFor(screen::isFinishing);
        assertNull(AdManager.videoController.container.getParent());
        assertFalse(AdManager.videoController.isReady());
    }

    @Test
    public void videoLoadsShowsPlaysToTheEndClosesAndShowsAgain() throws Exception {
        Activity activity = host();
        VideoAdController controller = loadVideo(activity);
        // The video view gets the mp4 url, and the page loads the same path ending in .html.
        String video = controller.adData.getString("url");
        assertEquals(video, shadowOf(controller.videoView).getVideoURIString());
        assertEquals(video.replace(".mp4", ".html"), shadowOf(controller.webView).getLastLoadedUrl());

        RaykaAdManager.showVideo(activity);
        VideoActivity screen = openScreen(activity);
        assertSame(screen.findViewById(android.R.id.content), controller.container.getParent());
        // Preparing the video starts playback; the listener is fired by hand, with no player
        // object.
        shadowOf(controller.videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(controller.videoView.isPlaying());
        // Completion hides the video view and tells the page by running complete();.
        shadowOf(controller.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, controller.videoView.getVisibility());
        assertEquals("complete();", shadowOf(controller.webView).getLastEvaluatedJavascript());

        ((JsBridge) shadowOf(controller.webView).getJavascriptInterface("Android")).onBackPressedResult("1");
        assertTrue(screen.isFinishing());
        assertNull(controller.container.getParent());

        // The same loaded controller serves a second show and reattaches its container to the new
        // screen.
        RaykaAdManager.showVideo(activity);
        VideoActivity again = openScreen(activity);
        assertSame(again.findViewById(android.R.id.content), controller.container.getParent());
    }

    @Test
    public void pageCallsReachTheVideoController() throws Exception {
        Activity activity = host();
        VideoAdController controller = loadVideo(activity);
        RaykaAdManager.showVideo(activity);
        VideoActivity screen = openScreen(activity);
        JsBridge page = (JsBridge) shadowOf(controller.webView).getJavascriptInterface("Android");
        String id = controller.adData.getString("id");

        page.mute(true);
        assertTrue(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
        page.setOrientation(0);
        assertEquals(0, screen.getRequestedOrientation());
        // A back result of 0 keeps the screen open but hides the video; that change is posted, so
        // the looper is idled before the check.
        page.onBackPressedResult("0");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, controller.videoView.getVisibility());
        assertFalse(screen.isFinishing());

        // videoViewPass marks the data ready and sends a video_view report with the ad id, which
        // the server records.
        page.videoViewPass(id, "0");
        assertTrue(controller.dataReady);
        waitFor(() -> InhouseAdEndpoints.reports.contains("video_view video " + id + " Activity"));

        // click opens the ad's link in a new activity and reports the click in the same way.
        page.click(id, "[2]");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(controller.adData.getString("link"), opened.getDataString());
        waitFor(() -> InhouseAdEndpoints.reports.contains("click video " + id + " Activity"));
    }
}
