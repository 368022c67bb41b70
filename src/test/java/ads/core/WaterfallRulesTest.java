/*
 * Robolectric tests of mediation rules. A request ends with a time-out when later steps come too
 * late, and it fails once every network of its waterfall has failed. GDPR consent is stored and
 * handed to each network. Each test starts from a reset rig, initializes the app, and waits for
 * the networks to start before frames are paused.
 */
package ads.core;

import static ads.core.MediationTestRig.advance;
import static ads.core.MediationTestRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ads.core.adnetworks.admob.AdMobAdapter;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.GdprEnum;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.sdk.Tapsell;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Records into events, so each assertion reads the callback history as one list string.
     */
    private final AdRequestCallback callback = MediationTestRig.recorder(events);

    @Before
    public void setUp() {
        MediationTestRig.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapsellPlus.initialize(activity, "weather-app");
        // Initialization finishes on other threads; waiting for AdMob, Unity Ads and Vungle to
        // start keeps it from overlapping the tests' timers.
        await(() -> MobileAds.initialized && UnityAds.gameId != null && Vungle.appId != null);
        // From here frames wait for advance: an animation's frames would otherwise move the fake
        // clock while await idles the looper, and the request's timers would fire early.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theTimeOutEndsARequestWhoseNextStepComesTooLate() {
        MediationTestRig.primeWaterfall("weather-app", "video-slow");
        UnityAds.noFill = true;
        // Kept so the test can tell when the request's own fetch has replaced the cached
        // waterfall.
        WaterfallModel primed = WaterfallStore.getInstance().getCachedWaterfall("video-slow");
        TapsellPlus.requestRewardedVideo(activity, "video-slow", callback);
        // The request fetches the zone's waterfall again; its answer lands before fake time runs.
        await(() -> WaterfallStore.getInstance().getCachedWaterfall("video-slow") != primed);
        // 7900 ms of fake time pass with no outcome; another 5000 ms, 12900 in total, brings the
        // time-out error.
        advance(7900);
        assertTrue(events.isEmpty());
        advance(5000);
        assertEquals("[error Time out]", events.toString());
        // After the time-out, the AdMob adapter holds no loaded ad.
        assertTrue(AdMobAdapter.getInstance(activity.getApplication()).ads.isEmpty());
    }

    @Test
    public void theRequestFailsOnceEveryNetworkOfTheWaterfallFailed() {
        MediationTestRig.primeWaterfall("weather-app", "video-unity-first");
        // Every network that can answer is set to no fill, so each step of the waterfall fails.
        UnityAds.noFill = true;
        MobileAds.noFill = true;
        Tapsell.noFill = true;
        WaterfallModel primed = WaterfallStore.getInstance().getCachedWaterfall("video-unity-first");
        TapsellPlus.requestRewardedVideo(activity, "video-unity-first", callback);
        await(() -> WaterfallStore.getInstance().getCachedWaterfall("video-unity-first") != primed);
        // There is no result at 1900 ms; by 2100 ms every step has failed and a single combined
        // error arrives.
        advance(1900);
        assertTrue(events.isEmpty());
        advance(200);
        assertEquals("[error All ad networks returned the error]", events.toString());
    }

    @Test
    public void consentIsStoredAndHandedToEveryNetwork() {
        // Storing an EU location with no consent choice gives UNKNOWN_USER_CONSENT.
        PreferencesManager.getInstance().putString("PREF_GDPR_LOCATION", "GDPR_EU");
        assertEquals(GdprEnum.UNKNOWN_USER_CONSENT, GdprManager.getGdprStatus());

        // Applying consent stores the status and pushes the flag to Tapsell, Unity Ads and Vungle;
        // declining reverses all three.
        GdprManager.applyConsent(activity, true);
        assertEquals(GdprEnum.USER_APPROVED, GdprManager.getGdprStatus());
        assertEquals("[true, true, true]", List.of(Tapsell.gdprConsent, UnityAds.gdprConsent, Vungle.consent).toString());

        GdprManager.applyConsent(activity, false);
        assertEquals(GdprEnum.USER_DECLINE, GdprManager.getGdprStatus());
        assertEquals("[false, false, false]", List.of(Tapsell.gdprConsent, UnityAds.gdprConsent, Vungle.consent).toString());
    }
}
