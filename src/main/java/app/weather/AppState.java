/*
 * A process-wide static slot; any class may read or replace it.
 */
package app.weather;

import android.os.Handler;

/** The handler CityActivity signals when it opens (message 1); null while no screen listens. */
public class AppState {
    public static Handler handler;
}
