package ads.video;

public class LoadStartNotifier implements Runnable {
	public final AdLoader owner;
	public final String videoInfo;

	public LoadStartNotifier(AdLoader owner, String videoInfo) {
		this.owner = owner;
		this.videoInfo = videoInfo;
	}

	public void run() {
		LoadCallback cb = owner.callback;
		if (cb != null) {
			cb.onLoadStart(videoInfo);
		}

	}
}
