/*
 * Callback for loading a file: it reports either a failure or the loaded file.
 */
package ads.video;

import java.io.File;

public interface FileLoadCallback {
    void onLoadFailed();

    void onLoaded(File file);
}
