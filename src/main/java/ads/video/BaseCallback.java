/*
 * An empty marker interface that declares nothing for implementers.
 */
package ads.video;

public interface BaseCallback {
}
