// Stand-in for the Tapsell ad SDK: the native ad template inflated into its parent.
package ir.tapsell.sdk.nativeads;

import android.view.View;
import android.view.ViewGroup;

public class TapsellNativeBannerViewManager {
    public final ViewGroup parent;
    public final View template;

    public TapsellNativeBannerViewManager(ViewGroup parent, View template) {
        this.parent = parent;
        this.template = template;
    }
}
