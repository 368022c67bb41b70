/*
 * Turns push messages into output the user sees. handleNotification acts only when one of the
 * app's processes is in the foreground: it sends a local broadcast and plays the default sound.
 * The show methods always post a notification, fetching the image first when a URL is given.
 * Failures in sound, image fetching and time parsing are swallowed, so none of them stops a
 * message.
 */
package app.weather.util.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.weatherclock.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Shows the user's push messages as notifications, or hands them to the open app with a sound. */
public class NotificationHelper {
    /** The channel the push service's alerts use as well. */
    public static final String CHANNEL_ID = "my_channel_03";

    /**
     * Held for the helper's lifetime; it supplies the system services and the package name.
     */
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /** A notification message's body: the open app gets it as a local "pushNotification" broadcast. */
    public void handleNotification(String body) {
        // In the background the message is dropped here.
        if (!isAppInBackground(context)) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", body);
            LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);
            playNotificationSound();
        }
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        show(title, message, timeStamp, intent, null);
    }

    /** Falls back to the plain notification when the image cannot be fetched. */
    public void showNotificationMessageWithImage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // fetchBitmap does network I/O on the calling thread, so this must be called off the main
        // thread. On the main thread the request throws, the exception is caught, and the image is
        // always missing.
        show(title, message, timeStamp, intent, fetchBitmap(imageUrl));
    }

    private void show(String title, String message, String timeStamp, Intent intent, Bitmap image) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel keeps the importance the user set, so calling this
            // before every notification is enough to make sure the channel exists on Android 8 and
            // later.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "اعلان‌های هواشناس", NotificationManager.IMPORTANCE_HIGH));
        }
        // Keeping the low 28 bits of the clock keeps the id positive after the cast. The id is
        // also used as the request code, which gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not rewrite an earlier notification's extras.
        int id = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(getTimeMilliSec(timeStamp))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // A decoded image gets the expanded picture style, with the message as its summary;
        // otherwise the full message shows as expanded text.
        if (image != null) {
            builder.setLargeIcon(image)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        manager.notify(id, builder.build());
    }

    private static Bitmap fetchBitmap(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, which the caller treats
                // like a failed fetch.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A bad or null URL, a timeout and an HTTP error all end here.
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in milliseconds; now when it cannot be read. */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            // The stamp is parsed in the device's default time zone; a null stamp or one in
            // another shape throws and falls back to now.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp);
            return date.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** True unless one of this app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this lists only the caller's own processes; a null list
        // counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String name : process.pkgList) {
                        if (name.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public void playNotificationSound() {
        try {
            // getRingtone can return null; that case and any playback error are logged and
            // ignored.
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
