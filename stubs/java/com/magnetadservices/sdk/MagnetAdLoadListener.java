// Stand-in for the Magnet ad SDK (com.magnetadservices.sdk): the events of an ad load.
package com.magnetadservices.sdk;

public interface MagnetAdLoadListener {
    void onReceive();

    void onFail(int errorCode, String message);

    void onPreload(int loadLimit, String message);

    void onClose();
}
