package compat;

import android.app.AlarmManager;
import android.app.PendingIntent;

import androidx.core.app.AlarmManagerCompat;

/**
 * androidx.core's AlarmManagerCompat under the name AlarmSettingActivity calls it by (that class is
 * final, so this one hands the call on).
 */
public final class ExactAlarmHelper {

    private ExactAlarmHelper() {
    }

    /** An exact alarm that also fires while the device idles (Doze). */
    public static void setExactAndAllowWhileIdle(AlarmManager alarmManager, int type, long triggerAtMillis,
            PendingIntent operation) {
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, type, triggerAtMillis, operation);
    }
}
