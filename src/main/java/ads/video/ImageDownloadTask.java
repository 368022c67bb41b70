/*
 * doInBackground copies the bytes at the first URL into a new temp file off the main thread.
 * onPostExecute then calls onLoaded or onLoadFailed depending on whether a file came back.
 */
package ads.video;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Downloads an ad image into the cache folder; the callback hears of it on the main thread.
public class ImageDownloadTask extends AsyncTask<String, Void, File> {
    public final Context context;
    public final FileLoadCallback callback;

    public ImageDownloadTask(Context context, FileLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected File doInBackground(String... urls) {
        try {
            // Each call makes a fresh, uniquely named file, so parallel downloads never write to
            // the same one.
            File file = File.createTempFile("ad_", ".img", context.getCacheDir());
            try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // Any failure, including a missing URL argument, becomes null and so leads to
            // onLoadFailed; a partly written file is left in the cache.
            return null;
        }
    }

    protected void onPostExecute(File file) {
        if (file != null) {
            callback.onLoaded(file);
        } else {
            callback.onLoadFailed();
        }
    }
}
