package ir.tapsell.plus;

import static ads.core.MediationTestRig.advance;
import static ads.core.MediationTestRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.TextView;

import adcolony.AdColonyImp;
import adcolony.AdColonyInterstitial;
import adcolony.AdColonyRewardedVideo;

import ads.core.MediationTestRig;
import ads.core.ShowRequest;
import ads.core.TapsellLogger;
import ads.core.TapsellPlusController;

import app.ads.facebook.FacebookInterstitialController;
import app.ads.facebook.FacebookRewardedVideoController;
import app.applovin.AppLovinInterstitialHandler;
import app.applovin.AppLovinRewardedHandler;
import app.core.callback.AdEventAdapter;
import app.core.callback.AdEventListener;

import com.app.weatherclock.R;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import ir.tapsell.plus.imp.tapsell.TapsellNativeAdapter;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.sdk.Tapsell;

import java.util.ArrayList;
import java.util.List;

import localserver.MediationEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TapsellPlusTest {
    private Activity activity;
    /**
     * Holds the callback strings from all listeners in one list, in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        MediationTestRig.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SharedPreferences prefs() {
        // The mediation layer keeps its app id, network config and GDPR state in these
        // preferences.
        return activity.getSharedPreferences("tapsellPlusPreferences", Context.MODE_PRIVATE);
    }

    private AdRequestCallback requestCallback() {
        // The recorder turns request results into "response" or "error <message>" entries in
        // events.
        return MediationTestRig.recorder(events);
    }

    private AdShowListener showListener() {
        // Show callbacks map to fixed strings, and errors carry their message after "error ".
        return new AdShowListener() {
            public void onOpened() { events.add("opened"); }
            public void onClosed() { events.add("closed"); }
            public void onRewarded() { events.add("rewarded"); }
            public void onError(String message) { events.add("error " + message); }
        };
    }

    @Test
    public void initializeStartsTheNetworksTheServerNamesAndRefusesAnEmptyKey() {
        TapsellPlus.initialize(activity, "weather-app");
        // Network start-up runs asynchronously, so the test waits until the Unity, Vungle and
        // MobileAds stubs report that they are initialized.
        await(() -> UnityAds.gameId != null && Vungle.appId != null && MobileAds.initialized);
        assertEquals("unity-game-3021", UnityAds.gameId);
        // The app id and the network config received from the server are both saved to the
        // preferences.
        assertEquals("weather-app", prefs().getString("PREF_APP_ID", null));
        assertTrue(prefs().getString("PREF_AD_NETWORK_CONFIG", "").contains("VUNGLE"));
        try {
            // An empty app id is refused with a RuntimeException instead of being stored.
            TapsellPlus.initialize(activity, "");
            fail();
        } catch (RuntimeException e) {
            assertEquals("appId should not be empty", e.getMessage());
        }
    }

    @Test
    public void debugModeTurnsDebugLoggingOnAndLeavesTheConsentAlone() {
        TapsellPlusController.setDebugMode(activity, true);
        assertTrue(TapsellLogger.isEnabled());
        // -1 is the default passed in, so it shows that debug mode never writes a consent value.
        assertEquals(-1, prefs().getInt("PREF_GDPR_CONSENT", -1));
        TapsellPlusController.setDebugMode(activity, false);
        assertFalse(TapsellLogger.isEnabled());
    }

    @Test
    public void rewardedVideoFallsToTheNextNetworkOnNoFillAndShowsIt() {
        TapsellPlus.initialize(activity, "weather-app");
        await(() -> MobileAds.initialized && UnityAds.gameId != null);
        // The waterfall is primed with Unity Ads first, and noFill makes Unity fail, so the
        // request has to fall through to the next network.
        MediationTestRig.primeWaterfall("weather-app", "video-unity-first");
        UnityAds.noFill = true;

        TapsellPlus.requestRewardedVideo(activity, "video-unity-first", requestCallback());
        // After 900 ms of advanced time nothing has been answered; by 2900 ms the single response
        // has arrived.
        advance(900);
        assertTrue(events.isEmpty());
        advance(2000);
        assertEquals("[response]", events.toString());

        TapsellPlus.showAd(activity, "video-unity-first", showListener());
        advance(10);
        // Dismissing the ad's dialog ends the show, which produces opened, rewarded and closed in
        // that order.
        ShadowDialog.getLatestDialog().dismiss();
        advance(10);
        assertEquals("[response, opened, rewarded, closed]", events.toString());
        // The view report of the request: AdMob filled and won, Unity Ads did not fill.
        await(() -> !MediationEndpoints.received.isEmpty());
        // Each entry in received is a path and body pair; the first one is the view report for
        // this request.
        String[] report = MediationEndpoints.received.get(0);
        assertTrue(report[0].startsWith("view/"));
        assertTrue(report[1].contains("\"adNetwork\":\"AD_MOB\",\"responseTime\""));
        assertTrue(report[1].contains("\"isFilled\":true,\"isWin\":true"));
        assertTrue(report[1].contains("\"adNetwork\":\"UNITY_ADS\""));
        assertTrue(report[1].contains("\"message\":\"No fill\""));
    }

    @Test
    public void bannerIsPlacedIntoAnEmptyContainerOnly() {
        FrameLayout full = new FrameLayout(activity);
        full.addView(new TextView(activity));
        TapsellPlus.showBannerAd(activity, full, "banner-zone", TapsellPlusBannerType.BANNER_320x50, requestCallback());
        TapsellPlus.showBannerAd(activity, null, "banner-zone", TapsellPlusBannerType.BANNER_320x50, requestCallback());
        // The container that already has a child is rejected first and the null container second,
        // and neither produces a response.
        assertEquals("[error adContainer should not have child, error adContainer should not be null]", events.toString());

        events.clear();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        TapsellPlus.showBannerAd(activity, container, "banner-zone", TapsellPlusBannerType.BANNER_320x50, requestCallback());
        await(() -> !events.isEmpty());
        assertEquals("[response]", events.toString());
        // The banner is added as the only child of the empty container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeBannerIsBoundIntoTheTemplateAtOnce() {
        FrameLayout parent = new FrameLayout(activity);
        // The template is inflated into the parent straight away, before any ad has been
        // requested.
        AdHolder holder = TapsellPlus.createAdHolder(activity, parent, R.layout.tapsell_plus_ad_banner_12);
        assertEquals(1, parent.getChildCount());

        TapsellPlus.requestNativeBanner(activity, "native-zone", requestCallback());
        await(() -> !events.isEmpty());
        assertEquals("[response]", events.toString());
        TapsellPlus.showAd(activity, holder, "native-zone");
        // The screens read the ad's title from the template's call-to-action view right after showAd.
        assertEquals("Test ad", ((TextView) parent.findViewById(R.id.cta)).getText().toString());
    }

    @Test
    public void showWithNoLoadedAdReportsTheErrorInEveryAdapter() {
        AdEventListener listener = new AdEventListener() {
            public void onAdOpened(String adId) { }
            public void onAdError(String adId, String message) { events.add("error " + message); }
            public void onAdRewarded(String adId) { }
            public void onAdClosed(String adId) { }
        };
        // Each adapter is shown with no loaded ad and reports through the shared listener. Only
        // the AppLovin interstitial answers "sdk not initialized"; the others answer "The ad
        // wasn't loaded yet.".
        new FacebookInterstitialController(listener).show(null);
        new FacebookRewardedVideoController(listener).show(null);
        new AppLovinRewardedHandler(listener).showRewardedAd(activity, null);
        new AppLovinInterstitialHandler(listener).showInterstitialAd(activity, null);
        new AdColonyInterstitial(listener).show(null);
        new AdColonyRewardedVideo(listener).show(null);
        ShowRequest request = new ShowRequest();
        request.adHolder = TapsellPlus.createAdHolder(activity, new FrameLayout(activity), R.layout.tapsell_plus_ad_banner_12);
        request.listener = showListener();
        // The native adapter's error goes to the request's show listener, which adds the final
        // "error Ad holder is null".
        new TapsellNativeAdapter().showAd(activity, request, null, "native-zone");
        String notLoaded = "error The ad wasn't loaded yet., ";
        assertEquals("[" + notLoaded + notLoaded + notLoaded + "error sdk not initialized, " + notLoaded + notLoaded
                + "error Ad holder is null]", events.toString());
    }

    @Test
    public void anExpiredAdColonyAdIsNotReadyUntilItsRefillWhichAnswersNoOldRequest() {
        AdColonyImp adColony = new AdColonyImp();
        adColony.requestInterstitial(activity, "adcolony-zone", "adcolony-zone", new AdEventAdapter() {
            public void onAdWin(AdNetworkEnum adNetwork) { events.add("win"); }
            public void onAdFailed(String message) { events.add("failed " + message); }
        });
        // The first fill answers the request with a win after 10 ms.
        advance(10);
        assertEquals("[win]", events.toString());
        // Once the stored ad expires, the zone is marked for a new request.
        adColony.ads.get("adcolony-zone").ad.expire();
        assertTrue(adColony.shouldRequest("adcolony-zone"));
        advance(10);
        // The refill reaches no old callback, so events still holds only the first win, and the
        // zone stops asking for a request.
        assertEquals("[win]", events.toString());
        assertFalse(adColony.shouldRequest("adcolony-zone"));
    }

    @Test
    public void consentDialogInTheEuStoresTheDeclineAndTellsEveryNetwork() {
        // The server sees the loopback client as coming from Germany, so initialization stores an
        // EU location.
        MediationEndpoints.clients.put("127.0.0.1", "DE");
        TapsellPlus.initialize(activity, "weather-app");
        await(() -> prefs().contains("PREF_GDPR_LOCATION") && Vungle.appId != null && UnityAds.gameId != null);

        TapsellPlus.requestRewardedVideo(activity, "video-zone", requestCallback());
        advance(10);
        // The request is held until the consent dialog, shown as the fragment tagged "dialog", is
        // answered, which is why events is still empty.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertTrue(events.isEmpty());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(10);

        // Declining stores 1 and passes false consent to the Tapsell, Unity Ads and Vungle stubs
        // before the request goes on.
        assertEquals(1, prefs().getInt("PREF_GDPR_CONSENT", 0));
        assertEquals(Boolean.FALSE, Tapsell.gdprConsent);
        assertEquals(Boolean.FALSE, UnityAds.gdprConsent);
        assertEquals(Boolean.FALSE, Vungle.consent);
        await(() -> !events.isEmpty());
        assertEquals("[response]", events.toString());
    }

    @Test
    public void showErrorsGoToTheErrorLogAndSdkCrashesToTheCrashStore() throws Exception {
        // The previous handler is swapped for a recorder and put back in finally, so later tests
        // keep the original handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> events.add("default handler"));
        try {
            TapsellPlus.showAd(activity, "nothing-loaded", showListener());
            assertEquals("[error Ad is not ready]", events.toString());

            // The crash goes through whatever handler is now installed, is reported to the server,
            // and still reaches the recording handler set above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals("[error Ad is not ready, default handler]", events.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The error log and the crash are sent as two reports whose order is not fixed, so both
        // are joined before checking.
        await(() -> MediationEndpoints.received.size() == 2);
        String all = MediationEndpoints.received.get(0)[0] + MediationEndpoints.received.get(0)[1]
                + MediationEndpoints.received.get(1)[0] + MediationEndpoints.received.get(1)[1];
        assertTrue(all.contains("sdk-error-log{\"message\":\"Ad is not ready\",\"errorType\":\"PLUS_SHOW_ERROR\""));
        assertTrue(all.contains("\"type\":\"IllegalStateException\",\"value\":\"boom\""));
    }
}
