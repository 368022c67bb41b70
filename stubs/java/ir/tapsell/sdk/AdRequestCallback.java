// Stand-in for the Tapsell ad SDK: the answer to a native ad request (the ad ids, or the failure).
package ir.tapsell.sdk;

public interface AdRequestCallback {
    void onResponse(String[] adIds);

    void onFailed(String error);
}
