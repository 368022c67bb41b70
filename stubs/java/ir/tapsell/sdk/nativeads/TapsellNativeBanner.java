// Stand-in for the Tapsell ad SDK: the content of a native ad.
package ir.tapsell.sdk.nativeads;

public class TapsellNativeBanner {
    public String adId;
    public String title;
    public String description;
    public String iconUrl;
    public String callToActionText;
    public String portraitImageUrl;
    public String landscapeImageUrl;
}
