// Stand-in for the Tapsell ad SDK: the platform a request comes from.
package ir.tapsell.sdk.models;

public enum SdkPlatformEnum {
    TAPSELL_PLUS
}
