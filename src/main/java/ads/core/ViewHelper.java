/*
 * Null-tolerant helpers that fill ad views: they set text, or load an image from a URL through an
 * ImageLoader with preset ImageLoadOptions.
 */
package ads.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.networkcacheutils.ImageLoadOptions;
import ir.tapsell.sdk.networkcacheutils.ImageLoader;

public class ViewHelper {

    /**
     * A null view is skipped and null text shows as empty; the view must be a TextView or the cast
     * throws.
     */
    public static void setTextSafe(View textView, String text) {
        if (textView == null) return;
        if (text == null)
            text = "";
        ((TextView) textView).setText(text);
    }

    public static void loadImageHidingPlaceholder(ImageLoader imageLoader,
                                                  View imageView,
                                                  String url) {
        // Both preset loaders choose HIDE_IMAGE_VIEW as the initial replacement type; the
        // low-memory one also sets the HIGHEST_CONFIG_LOW_MEMORY decoding method.
        ImageLoadOptions options = new ImageLoadOptions();
        options.setInitialReplacementType(ImageLoadOptions.g_2.HIDE_IMAGE_VIEW);
        loadImage(imageLoader, imageView, url, options);
    }

    public static void loadImageLowMemory(ImageLoader imageLoader,
                                          View imageView,
                                          String url) {
        ImageLoadOptions options = new ImageLoadOptions();
        options.setBitmapDecodingMethod(ImageLoadOptions.b_2.HIGHEST_CONFIG_LOW_MEMORY);
        options.setInitialReplacementType(ImageLoadOptions.g_2.HIDE_IMAGE_VIEW);
        loadImage(imageLoader, imageView, url, options);
    }

    public static void loadImage(ImageLoader imageLoader,
                                 View imageView,
                                 String url,
                                 ImageLoadOptions options) {
        // Any null argument makes the call a silent no-op, while a non-null view that is not an
        // ImageView throws on the cast.
        if (imageLoader == null || imageView == null || url == null || options == null) return;
        imageLoader.DisplayImage(url, (ImageView) imageView, null, null, options);
    }

}
