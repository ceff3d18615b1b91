package d0;

import androidx.core.app.NotificationCompat;

/**
 * androidx.core's NotificationCompat.DecoratedCustomViewStyle under its shrunk name.
 */
public final class s_2 extends NotificationCompat.DecoratedCustomViewStyle {
}
