package compat;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * androidx.core's NotificationManagerCompat as NotificationController uses it: platformManager is
 * the platform NotificationManager, b(ChannelSpec) creates a notification channel (low
 * importance, as the platform channel NotificationController makes on O and above).
 */
public final class NotificationManagerHelper {
    public final NotificationManager platformManager;
    private final NotificationManagerCompat manager;

    public NotificationManagerHelper(Context context) {
        this.manager = NotificationManagerCompat.from(context);
        this.platformManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** createNotificationChannel. */
    public void b(ChannelSpec channel) {
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channel.getId(),
                NotificationManagerCompat.IMPORTANCE_LOW).setName(channel.b).setDescription(channel.d).build());
    }
}
