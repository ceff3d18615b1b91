package d0;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * androidx.core's NotificationManagerCompat as NotificationController uses it: b is the platform
 * NotificationManager, b(n_2) creates a notification channel (low importance, as the platform
 * channel NotificationController makes on O and above).
 */
public final class k0_2 {
    public final NotificationManager b;
    private final NotificationManagerCompat manager;

    public k0_2(Context context) {
        this.manager = NotificationManagerCompat.from(context);
        this.b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** createNotificationChannel. */
    public void b(n_2 channel) {
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channel.a(),
                NotificationManagerCompat.IMPORTANCE_LOW).setName(channel.b).setDescription(channel.d).build());
    }
}
