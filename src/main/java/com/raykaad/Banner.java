/*
 * Builds a hidden, full-width box that holds a web view and an action text stacked in the same 50
 * dp space. It then starts BannerLoadTask on a new thread to fetch the ad, handing it this banner.
 * The static getters expose the ad type, the page name and the shared listener. handler is bound
 * to the main looper, so work posted to it runs on the UI thread.
 */
package com.raykaad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import ads.video.BannerLoadTask;
import ads.video.InterstitialListener;

// An in-house banner: fetches an ad of its type for the screen it is placed on and shows its image.
public class Banner extends FrameLayout {
    public static final String TYPE = "banner";
    /**
     * Static, so one listener is shared by every banner.
     */
    public static InterstitialListener listener;

    public JSONObject adData;
    public Handler handler;
    public View container;
    public WebView webView;
    public TextView actionButton;

    public Banner(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        // 50 dp converted to pixels: at density 2.0 this is 100.
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        FrameLayout box = new FrameLayout(context);
        webView = new WebView(context);
        box.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundColor(Color.rgb(0, 121, 107));
        actionButton.setTextColor(Color.WHITE);
        box.addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        container = box;
        // Everything starts GONE, so the banner takes no space until something makes the container
        // visible.
        container.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        load(context);
    }

    public void load(Context context) {
        new Thread(new BannerLoadTask(this, context)).start();
    }

    public static String getType(Banner banner) {
        return TYPE;
    }

    public static String getPage(Banner banner) {
        // The page is the simple class name of the banner's context, such as "WeekActivity" when
        // the banner is placed in that activity.
        return banner.getContext().getClass().getSimpleName();
    }

    public static InterstitialListener getListener() {
        return listener;
    }
}
