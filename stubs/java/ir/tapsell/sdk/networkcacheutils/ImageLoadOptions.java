// Stand-in for the Tapsell ad SDK: how ImageLoader shows an image.
package ir.tapsell.sdk.networkcacheutils;

public class ImageLoadOptions {
    /** What the view shows until the image arrives. */
    public enum g_2 {
        HIDE_IMAGE_VIEW
    }

    /** How the bitmap is decoded. */
    public enum b_2 {
        HIGHEST_CONFIG_LOW_MEMORY
    }

    public g_2 initialReplacementType;
    public b_2 bitmapDecodingMethod;

    public void setInitialReplacementType(g_2 type) {
        initialReplacementType = type;
    }

    public void setBitmapDecodingMethod(b_2 method) {
        bitmapDecodingMethod = method;
    }
}
