// Stand-in for the ClickYab ad SDK (com.clickyab): a full-screen ad, shown as a local test placeholder.
package com.clickyab;

import android.app.Activity;

import standin.AdScreen;

public class ClickYabFullAd {
    private final Activity activity;

    public ClickYabFullAd(Activity activity, String token) {
        this.activity = activity;
    }

    public void show() {
        if (!Banner.noFill) {
            AdScreen.show(activity, "ClickYab", null, null);
        }
    }
}
