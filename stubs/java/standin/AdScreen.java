// Stand-in helper shared by the ad SDK stand-ins in stubs/java (not an outside SDK itself): the
// placeholder views and full-screen placeholder that the test ads show, and the main-looper post
// through which every test ad answers.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdScreen {

    private AdScreen() {
    }

    /** Runs the answer later on the main looper, never inside the request call. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** A coloured box with a short label: what a test banner or native ad shows. */
    public static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 121, 107));
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 8, 8, 8);
        return view;
    }

    /**
     * Shows a full-screen test ad. Over an activity it is a dialog that a tap or back closes; with
     * no activity window there is nothing to draw on, so it opens and closes at once.
     */
    public static void show(Context context, String network, final Runnable onOpened, final Runnable onClosed) {
        post(() -> {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                TextView view = label(context, "Test ad: " + network + "\n(tap to close)");
                view.setOnClickListener(v -> dialog.dismiss());
                dialog.setContentView(view);
                dialog.setOnDismissListener(d -> run(onClosed));
                dialog.show();
                run(onOpened);
            } else {
                run(onOpened);
                run(onClosed);
            }
        });
    }

    private static void run(Runnable r) {
        if (r != null) {
            r.run();
        }
    }
}
