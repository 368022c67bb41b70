package ads.video;

public class LoadDoneNotifier implements Runnable {
	public final AdLoader owner;
	public final String videoInfo;

	public LoadDoneNotifier(AdLoader owner, String videoInfo) {
		this.owner = owner;
		this.videoInfo = videoInfo;
	}

	public void run() {
		LoadCallback cb = owner.callback;
		if (cb != null) {
			cb.onLoadDone(videoInfo);
		}

		owner.callback = null;
	}
}
