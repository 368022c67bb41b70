/*
 * Runnable that calls the owner's startLoad and then finishLoad for the same id, in that order.
 */
package ads.video;

public class PageLoadTask implements Runnable {
	public final AdLoader owner;
	public final String id;

	public PageLoadTask(AdLoader owner, String id) {
		this.owner = owner;
		this.id = id;
	}

	public void run() {
		owner.startLoad(id);
		owner.finishLoad(id);
	}
}
