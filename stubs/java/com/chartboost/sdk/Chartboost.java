// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): its entry point. Rewarded videos cache a local test ad for the
// location on the main looper and show it as a placeholder; set noFill from a test to make
// caching fail.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public class Chartboost {
    /** Set only by a test's own call: caching then fails with NO_AD_FOUND. */
    public static boolean noFill;

    public enum CBPIDataUseConsent {
        YES_BEHAVIORAL, NO_BEHAVIORAL
    }

    private static ChartboostDelegate delegate;
    private static Activity activity;
    private static final Set<String> cached = new HashSet<>();

    /**
     * The app id and signature are ignored; only the activity is kept.
     */
    public static void startWithAppId(Activity host, String appId, String appSignature) {
        activity = host;
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate newDelegate) {
        delegate = newDelegate;
    }

    public static void onCreate(Activity host) {
        activity = host;
    }

    public static void onStart(Activity host) {
        activity = host;
    }

    public static void onResume(Activity host) {
        activity = host;
    }

    public static void cacheRewardedVideo(final String location) {
        AdScreen.post(() -> {
            if (noFill) {
                if (delegate != null) delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            cached.add(location);
            if (delegate != null) delegate.didCacheRewardedVideo(location);
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!cached.remove(location)) {
            return;
        }
        final ChartboostDelegate shown = delegate;
        AdScreen.show(activity, "Chartboost rewarded video", () -> shown.willDisplayVideo(location), () -> {
            // The reward is always 1 and completion is always reported on close, unlike the real
            // SDK.
            shown.didCompleteRewardedVideo(location, 1);
            shown.didDismissRewardedVideo(location);
        });
    }
}
