/*
 * Runnable that reports load completion to the owner's callback, if one is set, and then clears
 * that callback so later events are dropped.
 */
package ads.video;

public class LoadDoneNotifier implements Runnable {
	public final AdLoader owner;
	public final String id;

	public LoadDoneNotifier(AdLoader owner, String id) {
		this.owner = owner;
		this.id = id;
	}

	public void run() {
		LoadCallback callback = owner.callback;
		if (callback != null) {
			callback.onLoadDone(id);
		}

		owner.callback = null;
	}
}
