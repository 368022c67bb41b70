// Stand-in for the start-up SDK that HelloActivity starts with the app's StartupModule. The app gives it no
// work to do beyond being started, so the stand-in only keeps what it was started with.
package lib.sdk.core.startup;

import android.content.Context;

import app.module.core.StartupModule;

public final class SdkStarter {
    private static StartupModule module;

    private SdkStarter() {
    }

    public static void start(Context context, StartupModule startupModule) {
        module = startupModule;
    }
}
