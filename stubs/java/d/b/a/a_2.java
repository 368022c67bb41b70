// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): its entry point
// (configure, request an interstitial for a zone, set the reward listener). Requests fill with a
// local test ad on the main looper; set noFill from a test to make them answer "not filled".
package d.b.a;

import android.app.Activity;

import standin.AdScreen;

public class a_2 {
    /** Set only by a test's own call: requests then answer h_2.a (not filled). */
    public static boolean noFill;

    static Activity activity;
    static k_2 rewardListener;

    /** Configure with the app id and zones. */
    public static void a(Activity host, c_2 options, String appId, String[] zoneIds) {
        // The options, app id and zones are ignored here, unlike the real SDK, which configures
        // itself with them.
        activity = host;
    }

    /** Request an interstitial for the zone. */
    public static void a(final String zoneId, final h_2 listener) {
        AdScreen.post(() -> {
            if (noFill) {
                listener.a(new l_2());
            } else {
                listener.h(new g_2(zoneId, listener));
            }
        });
    }

    /** Set the reward listener. */
    public static void a(k_2 listener) {
        rewardListener = listener;
    }
}
