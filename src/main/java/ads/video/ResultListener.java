/*
 * Callback that receives a single boolean result.
 */
package ads.video;

public interface ResultListener extends BaseCallback {
    void onResult(boolean result);
}
