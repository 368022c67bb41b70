package ads.video;

import android.view.View;

import com.raykaad.Banner;

public class BannerClickListener implements View.OnClickListener {
    public final BannerShowTask task;

    public BannerClickListener(BannerShowTask task) {
        super();
        this.task = task;
    }

    public void onClick(View v) {
        try {
            // With a "two" entry, the first tap only reveals the action text; the next tap opens the ad.
            if (task.loader.banner.adData.has("two") && task.loader.banner.actionButton.getVisibility() != View.VISIBLE) {
                // An empty "two" value falls back to the built-in label instead of showing a blank
                // button.
                if (task.loader.banner.adData.getString("two").isEmpty()) {
                    task.loader.banner.actionButton.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u062a\u0628\u0644\u06cc\u063a");
                } else {
                    task.loader.banner.actionButton.setText(task.loader.banner.adData.getString("two"));
                }

                task.loader.banner.actionButton.setVisibility(View.VISIBLE);
                task.loader.banner.webView.setVisibility(View.GONE);
            } else {
                Api.trackClick(task.loader.context, task.loader.banner.adData, Banner.getType(task.loader.banner), Banner.getPage(task.loader.banner));
                if (Banner.getListener() != null) {
                    Banner.getListener().onClick();
                }

                // All views are hidden before load is called, so the clicked ad is off screen
                // while the next one is fetched.
                task.loader.banner.container.setVisibility(View.INVISIBLE);
                task.loader.banner.webView.setVisibility(View.GONE);
                task.loader.banner.container.setVisibility(View.GONE);
                task.loader.banner.actionButton.setVisibility(View.GONE);
                task.loader.banner.load(task.loader.context);
            }
        } catch (Exception e) {
            // Any failure, such as a JSON read error, takes the same path as a failed load: the
            // banner collapses and the listener gets onReady.
            task.loader.banner.container.setVisibility(View.GONE);
            task.loader.banner.webView.setVisibility(View.GONE);
            if (Banner.getListener() != null) {
                Banner.getListener().onReady();
            }
        }

    }
}
