/*
 * Callback for a load identified by id: start, success, failure with its exception, and done.
 */
package ads.video;

public interface LoadCallback {
	public void onLoadFailed(String id, Exception exception);
	public void onLoadSuccess(String id);
	public void onLoadStart(String id);
	public void onLoadDone(String id);
}
