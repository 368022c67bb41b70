/*
 * Runnable that reports a load success to the owner's callback, if one is set, and leaves the
 * callback in place for later events.
 */
package ads.video;

public class LoadSuccessNotifier implements Runnable {
	public final AdLoader owner;
	public final String id;

	public LoadSuccessNotifier(AdLoader owner, String id) {
		this.owner = owner;
		this.id = id;
	}

	public void run() {
		LoadCallback callback = owner.callback;
		if (callback != null) {
			callback.onLoadSuccess(id);
		}

	}
}
