package ads.video;

import android.content.Context;
import android.view.View;

import com.raykaad.Banner;

import org.json.JSONObject;

public class BannerLoadTask implements Runnable {
    public final Banner banner;
    public final Context context;

    public BannerLoadTask(Banner banner, Context context) {
        super();
        this.banner = banner;
        this.context = context;
    }

    public void run() {
        try {
            if (Banner.getListener() != null) {
                Banner.getListener().onReset();
            }

            JSONObject response = new JSONObject(Api.fetch(this.context, Banner.getType(this.banner), Banner.getPage(this.banner)));
            // An empty selection makes get(0) throw, which takes the failure branch below.
            this.banner.adData = (JSONObject)Api.selectAd(this.context, response.getJSONArray("ad")).get(0);
            this.banner.handler.post(new BannerShowTask(this));
        } catch (Exception e) {
            // View changes happen only inside the posted task, on the handler's thread.
            this.banner.handler.post(() -> {
                this.banner.container.setVisibility(View.GONE);
                this.banner.webView.setVisibility(View.GONE);
                if (Banner.getListener() != null) {
                    Banner.getListener().onReady();
                }
            });
        }

    }
}
