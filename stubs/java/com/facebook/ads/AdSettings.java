// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): test devices.
package com.facebook.ads;

public class AdSettings {
    /**
     * Empty body: the device hash is not recorded.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
