// Stand-in for the ClickYab ad SDK (com.clickyab): the events of a banner.
package com.clickyab;

public interface ClickYabAdListener {
    void onLoadFinished();

    void onClose();

    void onNoAds(int errorCode, String reason);
}
