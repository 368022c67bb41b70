package ads.video;

public class LoadSuccessNotifier implements Runnable {
	public final AdLoader owner;
	public final String videoInfo;

	public LoadSuccessNotifier(AdLoader owner, String videoInfo) {
		this.owner = owner;
		this.videoInfo = videoInfo;
	}

	public void run() {
		LoadCallback cb = owner.callback;
		if (cb != null) {
			cb.onLoadSuccess(videoInfo);
		}

	}
}
