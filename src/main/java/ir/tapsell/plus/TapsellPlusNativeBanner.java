/*
 * Carries a native ad's texts and image links to the app. The second constructor carries an error
 * flag and message instead and leaves every ad field null.
 */
package ir.tapsell.plus;

/**
 * A native ad as plain data, or an error in its place.
 */
public class TapsellPlusNativeBanner {
    public String zoneId;
    public String adId;
    public String title;
    public String description;
    public String iconUrl;
    public String callToActionText;
    public String portraitImageUrl;
    public String landscapeImageUrl;
    /**
     * Left false by the first constructor; readers check it before using the ad fields.
     */
    public boolean error;
    public String errorMessage;

    public TapsellPlusNativeBanner(String zoneId, String adId, String title, String description,
                                   String iconUrl, String callToActionText,
                                   String portraitImageUrl, String landscapeImageUrl) {
        this.zoneId = zoneId;
        this.adId = adId;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.callToActionText = callToActionText;
        this.portraitImageUrl = portraitImageUrl;
        this.landscapeImageUrl = landscapeImageUrl;
    }

    /**
     * The error flag is stored as given, so passing false yields an empty banner that does not
     * read as an error.
     */
    public TapsellPlusNativeBanner(boolean error, String errorMessage) {
        this.error = error;
        this.errorMessage = errorMessage;
    }
}
