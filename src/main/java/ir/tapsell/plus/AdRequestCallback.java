/*
 * Receives the single outcome of an ad request; a native request also gets its cache id through
 * the optional overload.
 */
package ir.tapsell.plus;

/**
 * Result of an ad request: response() when an ad is ready, error(message) otherwise.
 */
public abstract class AdRequestCallback {

    public abstract void response();

    /**
     * Called right after response() with the cache id of a native ad (null for other types).
     */
    public void response(String cacheId) {
    }

    public abstract void error(String message);
}
