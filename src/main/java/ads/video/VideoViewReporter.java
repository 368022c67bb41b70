package ads.video;

import android.content.Context;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class VideoViewReporter implements Runnable {
    public final String slot;

    public final Context context;

    public final String zone;

    public final JSONObject videoInfo;

    public final String muted;

    public VideoViewReporter(Context context, String zone, String slot, JSONObject videoInfo, String muted) {
        this.context = context;
        this.zone = zone;
        this.slot = slot;
        this.videoInfo = videoInfo;
        this.muted = muted;
    }

    public void run() {
        try {
            Api.log("SEND Video View");
            List params = Api.buildParams(this.context, this.zone, this.slot);
            params.add(new BasicNameValuePair("id", this.videoInfo.getString("id")));
            params.add(new BasicNameValuePair("key", this.videoInfo.getString("key")));
            params.add(new BasicNameValuePair("mute", this.muted));
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Api.url(this.context, "http://sdk.adserver.example/v1/video_view.php"));
            post.setEntity(new UrlEncodedFormEntity(params));
            client.execute(post);
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            ;
        }
    }
}
