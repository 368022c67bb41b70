/*
 * Links the app to the background measurement client. init and initialize are the same entry, and
 * like handleMessage they only post work, so the caller returns before any client call runs.
 */
package app.speedtest.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.obletia.client.ObletiaClientService;

import obletia.session.ClientControl;

/**
 * The app's entry to the background measurement: starts the client service, which binds the
 * measurement service, and keeps it alive with the 60 s alarm. Work is posted to the main looper,
 * because the client's handlers need a looper and the push service calls from its own thread.
 */
public final class SpeedCheckerInitializer {

    public static void initialize(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Setup must come before start and polling, which is why all three run in one
                // posted task; polling is enabled with a 60000 ms period.
                ObletiaClientService.initialize(context);
                ObletiaClientService.start();
                ClientControl.startPolling(true, 60000);
            }
        });
    }

    public static void init(Context context) {
        initialize(context);
    }

    /** The push sender (project number) from which the measurement's messages come. */
    public static final String SENDER_ID = "418930626247";

    public static String getSenderId() {
        return SENDER_ID;
    }

    /**
     * A push for the measurement resumes a session that was started before.
     */
    public static void handleMessage(final Context context, RemoteMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The message's payload is never read; any message handed here only triggers
                // startSession.
                ClientControl.startSession(context);
            }
        });
    }
}
