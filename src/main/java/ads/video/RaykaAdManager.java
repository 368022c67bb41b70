/*
 * Keeps two controllers, one for inline video and one for full ads, and each load call replaces
 * its own. Showing puts the chosen controller into AdManager.videoController before opening its
 * activity, so the video screen and PreparedListener act on it. A show before any load does
 * nothing.
 */
package ads.video;

import android.app.Activity;

public class RaykaAdManager extends AdManager {
    public static final String FULL_TYPE = "full";

    static VideoAdController video;
    static VideoAdController full;

    public static void loadVideo(Activity activity) {
        video = new VideoAdController();
        // The calling activity's simple class name is passed on to openInline.
        video.openInline(activity, activity.getClass().getSimpleName());
    }

    /**
     * False until loadVideo has run; the activity argument is not used.
     */
    public static boolean isVideoReady(Activity activity) {
        return video != null && video.isReady();
    }

    public static void showVideo(Activity activity) {
        open(activity, video);
    }

    public static void loadFullAd(Activity activity) {
        full = new VideoAdController();
        full.type = FULL_TYPE;
    }

    public static void showFullAd(Activity activity) {
        open(activity, full);
    }

    static void open(Activity activity, VideoAdController controller) {
        if (controller != null) {
            // Set before openActivity so that the opened screen finds this controller.
            videoController = controller;
            controller.openActivity(activity, activity.getClass().getSimpleName());
        }
    }

    // The same two jobs under the names the other screens call.
    public static void init(Activity activity) { loadFullAd(activity); }
    public static void initialize(Activity activity) { loadFullAd(activity); }
    public static void prepare(Activity activity) { loadFullAd(activity); }
    public static void showFull(Activity activity) { showFullAd(activity); }
    public static void show(Activity activity) { showFullAd(activity); }
    public static void prepareVideoAd(Activity activity) { loadVideo(activity); }
    public static boolean isVideoAdReady(Activity activity) { return isVideoReady(activity); }
    public static void showVideoAd(Activity activity) { showVideo(activity); }
}
