package ads.core;

/**
 * Result of an asynchronous load: exactly one method reports success or failure.
 */
public interface LoadCallback {
    void onLoaded();
    void onFailed();
}
