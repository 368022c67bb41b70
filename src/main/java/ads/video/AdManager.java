/*
 * A static slot that RaykaAdManager.open sets and PreparedListener reads.
 */
package ads.video;

public class AdManager {
    // The controller whose ad VideoActivity shows.
    public static VideoAdController videoController;
}
