/*
 * Receives the result of a Tapsell native banner request made for MainActivity. onResponse moves
 * to the UI thread, binds the first ad id to the view manager, and then styles the bound layout
 * under adParent. Several of those views and the optional animations are stored in MainActivity
 * fields, so the activity can reach them after this callback returns. Layout tweaks depend on the
 * v2_tapsell_icon and v2_tapsell_sponsored flags, which together decide the workspace weight.
 */
package com.app.weatherclock;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import ir.tapsell.sdk.AdRequestCallback;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;
import ir.tapsell.sdk.nativeads.views.RateStarView;

/**
 * Fills the native ad layout inside adParent once Tapsell answers, with colours, flags and
 * animations taken from stored settings. On failure it hands over to MainActivity.showAlternateAd,
 * unless that alternate is this Tapsell native ad itself.
 */
public class TapsellAdCallback implements AdRequestCallback {
    /**
     * The zone passed to bindAd, so the bound ad matches the zone it was requested for.
     */
    final String tapsellZoneId;
    private final MainActivity mainActivity;
    private final LinearLayout adParent;
    private final TapsellNativeBannerViewManager nativeBannerViewManager;

    public TapsellAdCallback(MainActivity activity, TapsellNativeBannerViewManager nativeBannerViewManager, String zone, LinearLayout adParent) {
        this.mainActivity = activity;
        this.nativeBannerViewManager = nativeBannerViewManager;
        this.tapsellZoneId = zone;
        this.adParent = adParent;
    }

    @Override
    public void onResponse(String[] ads) {
        // Posts to the main thread, so views are changed there whichever thread the SDK calls back
        // on.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first ad id is bound; with none, the next network is tried. Binding
                // comes first because the title copied below is read from the bound view.
                if (ads == null || ads.length == 0) {
                    if (mainActivity.prefs.getIntSetting(mainActivity, "alternatead1") != 5) mainActivity.showAlternateAd();
                    return;
                }
                TapsellNativeBannerManager.bindAd(mainActivity, nativeBannerViewManager, tapsellZoneId, ads[0]);
                // Both fonts are loaded from assets on every response.
                Typeface font = Typeface.createFromAsset(mainActivity.getAssets(), "yekan.ttf");
                Typeface boldFont = Typeface.createFromAsset(mainActivity.getAssets(), "iransansblack.ttf");

                // tapsellTitleSource is the view bindAd filled; its text is copied into
                // tapsellTitleView below.
                mainActivity.tapsellTitleSource = adParent.findViewById(R.id.tapsellAdsTitle);
                mainActivity.tapsellTitleView = adParent.findViewById(R.id.tapsellTitle);
                mainActivity.tapsellDescView = adParent.findViewById(R.id.tapsellDesc);
                LinearLayout tapsellContent = adParent.findViewById(R.id.tapsellContent);
                RelativeLayout tapsellIconBack = adParent.findViewById(R.id.tapsellIconBack);
                mainActivity.tapsellIcon = adParent.findViewById(R.id.tapsellIcon);

                // Color.parseColor throws IllegalArgumentException on a value it can't parse, and
                // nothing in this method catches it.
                mainActivity.tapsellTitleView.setTextColor(Color.parseColor(mainActivity.prefs.getStringSetting(mainActivity.getApplicationContext(), "v2_tapsell_title_color_1")));
                mainActivity.tapsellDescView.setTextColor(Color.parseColor(mainActivity.prefs.getStringSetting(mainActivity.getApplicationContext(), "v2_tapsell_desc_color_1")));
                tapsellContent.setBackgroundColor(Color.parseColor(mainActivity.prefs.getStringSetting(mainActivity.getApplicationContext(), "v2_tapsell_back_color_1")));
                tapsellIconBack.setBackgroundColor(Color.parseColor(mainActivity.prefs.getStringSetting(mainActivity.getApplicationContext(), "v2_tapsell_next_back_color_1")));

                // The title is copied and made bold only when the source view returned text.
                if (mainActivity.tapsellTitleSource.getText() != null) {
                    mainActivity.tapsellTitleView.setText(mainActivity.tapsellTitleSource.getText().toString());
                    mainActivity.tapsellTitleView.setTypeface(boldFont);
                }

                mainActivity.tapsellDescView.setTypeface(font);
                ViewCompat.setElevation(mainActivity.tapsellTitleView, 1.0f);

                // When the icon flag is 1, the star rating is shown with gold full stars and grey
                // empty ones, stroke off. Otherwise the workspace gets a fixed weight of 29 with
                // zero width, so the weight decides its share.
                if (mainActivity.prefs.getIntSetting(mainActivity.getApplicationContext(), "v2_tapsell_icon") == 1) {
                    RelativeLayout starContainer = adParent.findViewById(R.id.tapsellStarContainer);
                    if (starContainer != null) {
                        starContainer.setVisibility(View.VISIBLE);
                    }

                    RateStarView rateStarView = adParent.findViewById(R.id.tapsellStars);
                    if (rateStarView != null) {
                        rateStarView.setStrokeEnabled(false);
                        rateStarView.setFullColor(Color.parseColor("#ffc600"));
                        rateStarView.setEmptyColor(Color.parseColor("#a0a0a0"));
                    }
                } else {
                    LinearLayout tapsellWorkspace = adParent.findViewById(R.id.tapsellWorkspace);
                    if (tapsellWorkspace != null) {
                        LinearLayout.LayoutParams workSpaceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        workSpaceParams.weight = 29f;
                        tapsellWorkspace.setLayoutParams(workSpaceParams);
                    }
                }

                if (mainActivity.prefs.getIntSetting(mainActivity.getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                    RelativeLayout sponsoredLink = adParent.findViewById(R.id.sponsoredLink);
                    if (sponsoredLink != null) {
                        sponsoredLink.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The new weight adds 1 to the current one: with the icon flag off as well, 29
                    // becomes 30. The cast assumes the workspace sits in a LinearLayout.
                    LinearLayout tapsellWorkspace = adParent.findViewById(R.id.tapsellWorkspace);
                    if (tapsellWorkspace != null) {
                        LinearLayout.LayoutParams workSpaceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        workSpaceParams.weight = ((LinearLayout.LayoutParams) tapsellWorkspace.getLayoutParams()).weight + 1f;
                        tapsellWorkspace.setLayoutParams(workSpaceParams);
                    }
                }

                // The animations are kept in MainActivity fields so the activity holds the same
                // Animation objects set on the views.
                if (mainActivity.prefs.getIntSetting(mainActivity.getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                    mainActivity.nextAnimation = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.ads_button);
                    mainActivity.tapsellIcon.setAnimation(mainActivity.nextAnimation);
                }

                if (mainActivity.prefs.getIntSetting(mainActivity.getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                    mainActivity.titleAnimation = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.ads_button2);
                    mainActivity.tapsellTitleView.setAnimation(mainActivity.titleAnimation);
                }
            }
        });
    }

    @Override
    public void onFailed(String error) {
        // Same fallback rule as an empty response: any alternatead1 value other than 5 asks
        // MainActivity for its alternate ad.
        if (mainActivity.prefs.getIntSetting(mainActivity, "alternatead1") != 5) mainActivity.showAlternateAd();
    }
}
