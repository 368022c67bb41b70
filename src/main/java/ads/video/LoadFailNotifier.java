package ads.video;

public class LoadFailNotifier implements Runnable {
	public final AdLoader owner;
	public final String videoInfo;
	public final Exception e;

	public LoadFailNotifier(AdLoader owner, String videoInfo, Exception e) {
		this.owner = owner;
		this.videoInfo = videoInfo;
		this.e = e;
	}

	public void run() {
		LoadCallback cb = owner.callback;
		if (cb != null) {
			String info = videoInfo;
			if (info == null) {
				info = "";
			}
			cb.onLoadFailed(info, e);
		}
		owner.callback = null;
	}
}
