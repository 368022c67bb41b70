/*
 * Contract for a host that applies an orientation, attaches a layout and handles back-press
 * results.
 */
package ads.video;

import android.widget.RelativeLayout;

public interface VideoViewHost extends BaseCallback {
    void applyOrientation(int orientation);

    void attachLayout(RelativeLayout layout);

    void onBackPressed(String result);
}
