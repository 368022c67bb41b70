package ads.video;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class VideoViewReporter implements Runnable {
    public final String page;

    public final Context context;

    public final String type;

    public final JSONObject ad;

    public final String muted;

    public VideoViewReporter(Context context, String type, String page, JSONObject ad, String muted) {
        this.context = context;
        this.type = type;
        this.page = page;
        this.ad = ad;
        this.muted = muted;
    }

    /**
     * The network I/O happens inside run, and Android forbids networking on the main thread, so
     * this must run on a background thread.
     */
    public void run() {
        try {
            Api.log("SEND Video View");
            List<NameValuePair> params = Api.buildParams(this.context, this.type, this.page);
            params.add(new BasicNameValuePair("id", this.ad.getString("id")));
            params.add(new BasicNameValuePair("key", this.ad.getString("key")));
            params.add(new BasicNameValuePair("mute", this.muted));
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Api.url(this.context, Api.HOST + "/v1/video_view.php"));
            post.setEntity(new UrlEncodedFormEntity(params));
            // The response is never read; only sending the request matters.
            client.execute(post);
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            ;
        }
    }
}
