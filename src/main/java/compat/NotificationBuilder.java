package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * androidx.core's NotificationCompat.Builder with the short method names NotificationController
 * calls. Field u stands for the builder's own notification (mNotification, which the library
 * keeps package-private): the small icon and ticker text written on it are applied when a()
 * builds.
 *
 * k(), m(), j() and i() take no argument: they are setPriority(PRIORITY_LOW) (as the channel's
 * IMPORTANCE_LOW), setVisibility(VISIBILITY_PUBLIC) (as the channel's lock screen visibility),
 * setOnlyAlertOnce(true) and setOngoing(true).
 */
public final class NotificationBuilder extends NotificationCompat.Builder {
    public final Notification u = new Notification();

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    /** The text cut to the length a notification keeps (limitCharSequenceLength). */
    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** setWhen. */
    public void n(long when) {
        setWhen(when);
    }

    /** setPriority(PRIORITY_LOW). */
    public void k() {
        setPriority(NotificationCompat.PRIORITY_LOW);
    }

    /** setVisibility(VISIBILITY_PUBLIC). */
    public void m() {
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    /** setFlag; the only mask used is FLAG_AUTO_CANCEL, the inlined setAutoCancel. */
    public void g(int mask, boolean value) {
        if (mask == Notification.FLAG_AUTO_CANCEL) {
            setAutoCancel(value);
        }
    }

    /** setContentIntent. */
    public void c(PendingIntent intent) {
        setContentIntent(intent);
    }

    /** setOnlyAlertOnce(true). */
    public void j() {
        setOnlyAlertOnce(true);
    }

    /** setGroup. */
    public void h(String groupKey) {
        setGroup(groupKey);
    }

    /** setOngoing(true). */
    public void i() {
        setOngoing(true);
    }

    /** setStyle. */
    public void l(NotificationCompat.Style style) {
        setStyle(style);
    }

    /** setCustomContentView. */
    public void e(RemoteViews views) {
        setCustomContentView(views);
    }

    /** setCustomBigContentView. */
    public void d(RemoteViews views) {
        setCustomBigContentView(views);
    }

    /** setCustomHeadsUpContentView. */
    public void f(RemoteViews views) {
        setCustomHeadsUpContentView(views);
    }

    /** build, after taking the icon and ticker text written on u. */
    public Notification a() {
        setSmallIcon(u.icon);
        setTicker(u.tickerText);
        return build();
    }
}
