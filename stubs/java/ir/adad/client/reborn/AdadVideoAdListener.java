// Stand-in for the Adad ad SDK (ir.adad.client): the events of a closable video ad.
package ir.adad.client.reborn;

public interface AdadVideoAdListener {
    void onAdadVideoAdLoad();

    void onAdadVideoAdShow();

    void onAdadVideoAdClick();

    void onAdadVideoAdStart();

    void onAdadVideoAdComplete();

    void onAdadVideoAdClosed();

    void onAdadVideoAdDestroy();

    void onAdadVideoAdError(int errorCode, String message);
}
