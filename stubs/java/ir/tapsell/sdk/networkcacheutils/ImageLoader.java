// Stand-in for the Tapsell ad SDK: loads an image from a URL into an ImageView on a worker thread.
package ir.tapsell.sdk.networkcacheutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import standin.AdScreen;

public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView view, Drawable loading, Drawable failed,
                             ImageLoadOptions options) {
        if (options != null && options.initialReplacementType == ImageLoadOptions.g_2.HIDE_IMAGE_VIEW) {
            view.setVisibility(View.INVISIBLE);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        if (options != null && options.bitmapDecodingMethod == ImageLoadOptions.b_2.HIGHEST_CONFIG_LOW_MEMORY) {
            decode.inSampleSize = 2;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            } catch (Exception ignored) {
            }
            final Bitmap loaded = bitmap;
            AdScreen.post(() -> {
                if (loaded != null) {
                    view.setImageBitmap(loaded);
                    view.setVisibility(View.VISIBLE);
                } else if (failed != null) {
                    view.setImageDrawable(failed);
                    view.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }
}
