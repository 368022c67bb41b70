// Stand-in for the ClickYab ad SDK (com.clickyab): the banner view (laid out in XML). It loads when made and shows a
// labelled placeholder; set noFill from a test to make it answer onNoAds.
package com.clickyab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.AdScreen;

public class Banner extends FrameLayout {
    /** Set only by a test's own call: banners and full ads then have no ad. */
    public static boolean noFill;

    private ClickYabAdListener listener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdScreen.post(() -> {
            if (noFill) {
                if (listener != null) listener.onNoAds(204, "No ad available");
                return;
            }
            addView(AdScreen.label(context, "ClickYab test banner"));
            if (listener != null) listener.onLoadFinished();
        });
    }

    public void setClickYabAdListener(ClickYabAdListener listener) {
        this.listener = listener;
    }
}
