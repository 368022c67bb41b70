// Stand-in for the DG ad SDK (ir.dgad): full-screen ads shown as a local test placeholder.
package ir.dgad;

import android.app.Activity;

import standin.AdScreen;

public class Dgad {
    /** Set only by a test's own call: nothing is shown. */
    public static boolean noFill;

    public static void showFullAd(Activity activity) {
        if (!noFill) {
            AdScreen.show(activity, "DG", null, null);
        }
    }

    public static void showRandomPopup(Activity activity) {
        showFullAd(activity);
    }
}
