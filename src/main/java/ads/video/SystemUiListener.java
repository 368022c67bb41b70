package ads.video;

import android.view.View;

import com.raykaad.VideoActivity;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
	public final View view;

	public SystemUiListener(VideoActivity activity, View view) {
		this.view = view;
	}

	// Re-applies immersive fullscreen flags whenever the system bars come back.
	public void onSystemUiVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			view.setSystemUiVisibility(5894);
		}

	}
}
