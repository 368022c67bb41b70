// Stand-in for the Tapsell ad SDK: its service locator. The stand-in has no direct-ad service.
package ir.tapsell.sdk;

import ads.support.DirectAdCommunication;

public class TapsellInjector {
    public DirectAdCommunication getDirectCommunicationService() {
        return null;
    }
}
