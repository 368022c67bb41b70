/*
 * Runnable that reports a failed load and its exception to the owner's callback, if set, and then
 * clears the callback.
 */
package ads.video;

public class LoadFailNotifier implements Runnable {
	public final AdLoader owner;
	public final String id;
	public final Exception exception;

	public LoadFailNotifier(AdLoader owner, String id, Exception exception) {
		this.owner = owner;
		this.id = id;
		this.exception = exception;
	}

	public void run() {
		LoadCallback callback = owner.callback;
		if (callback != null) {
			// A null id is reported as an empty string.
			String info = id;
			if (info == null) {
				info = "";
			}
			callback.onLoadFailed(info, exception);
		}
		owner.callback = null;
	}
}
