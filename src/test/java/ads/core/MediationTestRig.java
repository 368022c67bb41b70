/*
 * Shared setup for the mediation tests under Robolectric. reset clears every singleton and network
 * switch so no state leaks between tests, then points the HTTP client at a local server. The other
 * helpers record callbacks, pump the main looper until background answers arrive, move fake time,
 * and fetch a zone's waterfall ahead of a request.
 */
package ads.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ads.core.adnetworks.admob.AdMobAdapter;
import ads.core.adnetworks.unityads.UnityAdsAdapter;
import ads.core.adnetworks.vungle.VungleAdapter;
import app.ads.tapsell.TapsellImp;
import app.network.RetrofitClient;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.sdk.Tapsell;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.MediationEndpoints;

/**
 * Fresh mediation singletons and stand-in switches for each test, with the app's calls pointed at
 * the local server.
 */
public final class MediationTestRig {

    public static void reset() {
        // Nulling each instance makes the next getInstance build a fresh object, so a test never
        // sees state left by the one before.
        TapsellPlusController.instance = null;
        AdNetworkInitializer.instance = null;
        SdkSession.instance = null;
        PreferencesManager.instance = null;
        WaterfallManager.instance = null;
        WaterfallStore.instance = null;
        StateManager.instance = null;
        ResponseManager.instance = null;
        ReportManager.instance = null;
        CacheManager.instance = null;
        ShowManager.instance = null;
        TapsellImp.instance = null;
        UnityAdsAdapter.instance = null;
        VungleAdapter.instance = null;
        AdMobAdapter.instance = null;
        // Turning a noFill flag on makes that network's load fail; each test turns on only the
        // ones it needs.
        Tapsell.noFill = false;
        UnityAds.noFill = false;
        Vungle.noFill = false;
        MobileAds.noFill = false;
        MobileAds.initialized = false;
        UnityAds.gameId = null;
        UnityAds.gdprConsent = null;
        Vungle.appId = null;
        Vungle.consent = null;
        Tapsell.gdprConsent = null;
        RetrofitClient.retrofit = null;
        // From here on, requests go to the local server's base URL plus the mediation prefix.
        RetrofitClient.serverOverride = LocalServer.start().baseUrl() + MediationEndpoints.PREFIX;
        MediationEndpoints.received.clear();
        // Registers the loopback address, which these requests come from, with the value IR in the
        // server's client table.
        MediationEndpoints.clients.put("127.0.0.1", "IR");
    }

    /** A request callback that writes "response" or "error <message>" into events. */
    public static AdRequestCallback recorder(List<String> events) {
        return new AdRequestCallback() {
            @Override
            public void response() {
                events.add("response");
            }

            @Override
            public void error(String message) {
                events.add("error " + message);
            }
        };
    }

    /** Runs the main looper until the condition holds; server answers arrive from other threads. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked first, so one that already holds returns without idling. After
        // 501 failed tries of about 10 ms each, roughly five seconds, the test fails.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tries > 500) fail("timed out");
            try {
                // The real sleep gives server threads time to answer, since idling the looper
                // alone does not wait for them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void advance(long millis) {
        // Runs the tasks due within the given span of fake time; this is how tests fire the
        // waterfall's gap and time-out timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Fetches the zone's waterfall from the server, as a first request does, and waits for it. */
    public static void primeWaterfall(String appId, String zoneId) {
        SdkSession.getInstance().appId = appId;
        WaterfallStore.getInstance().updateWaterfall(zoneId);
        // Returns once a cached waterfall exists for the zone.
        await(() -> WaterfallStore.getInstance().getCachedWaterfall(zoneId) != null);
    }
}
