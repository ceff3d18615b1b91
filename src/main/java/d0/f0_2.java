package d0;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * androidx.core's NotificationManagerCompat.Api26Impl as the shrinker left it: a(manager, channel)
 * is createNotificationChannel on the platform manager (Android O and above).
 */
public final class f0_2 {
    private f0_2() {
    }

    public static void a(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
