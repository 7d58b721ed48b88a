/*
 * Static helpers that post and clear message notifications. showMessageNotification first makes
 * sure the channel exists and then posts under the caller's id, so a second call with the same id
 * replaces the earlier notification instead of adding one.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norrovik.almaali.R;

/**
 * Message notifications, one per sender id, on the "messages" channel.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "messages";

    private NotificationHelper() {
    }

    public static void showMessageNotification(Context context, int id, String name, String text, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id is already
        // registered changes nothing beyond its name, so doing this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "الرسائل", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message_black_24dp)
                .setContentTitle(name)
                .setContentText(text)
                .setNumber(count)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /**
     * Removes every notification this app has posted, not only message ones.
     */
    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
