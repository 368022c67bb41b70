// Stand-in for the Tapsell ad SDK: the settings handed to Tapsell.initialize.
package ir.tapsell.sdk;

import android.content.Context;

public class TapsellConfiguration {
    public boolean debugMode;

    public TapsellConfiguration(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
