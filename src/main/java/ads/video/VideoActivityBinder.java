package ads.video;

import android.widget.RelativeLayout;

import com.raykaad.VideoActivity;

public class VideoActivityBinder implements VideoViewHost {
    public final VideoActivity activity;

    public VideoActivityBinder(VideoActivity activity) {
        this.activity = activity;
    }

    public void applyOrientation(int orientation) {
        this.activity.setRequestedOrientation(orientation);
    }

    public void attachLayout(RelativeLayout layout) {
        this.activity.setContentView(layout);
        // The prepared listener is set on the video view of the static AdManager.videoController,
        // not on anything read from the layout passed in.
        AdManager.videoController.videoView.setOnPreparedListener(new PreparedListener(this));
    }

    public void onBackPressed(String result) {
        if (result != null && result.equals("1")) {
            this.activity.close();
        }

    }
}
