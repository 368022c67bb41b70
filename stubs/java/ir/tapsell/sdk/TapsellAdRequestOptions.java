// Stand-in for the Tapsell ad SDK: options of an ad request.
package ir.tapsell.sdk;

import ir.tapsell.sdk.models.SdkPlatformEnum;

public class TapsellAdRequestOptions {
    public int cacheType;
    public SdkPlatformEnum sdkPlatform;

    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setSdkPlatform(SdkPlatformEnum sdkPlatform) {
        this.sdkPlatform = sdkPlatform;
    }
}
