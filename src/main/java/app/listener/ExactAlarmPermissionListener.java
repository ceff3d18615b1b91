/*
 * Answers a dialog about exact alarm permission: both buttons dismiss it and, when finishOnClose
 * is set, finish the host activity. The positive button then opens the system screen that lets
 * this package schedule exact alarms.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ui.ActivityHost;
import tw.com.privaza.chineseradio.RadioApplication;

public final class ExactAlarmPermissionListener implements DialogInterface.OnClickListener {
    public final ActivityHost activity;
    public final boolean finishOnClose;

    public ExactAlarmPermissionListener(boolean finishOnClose, ActivityHost activity) {
        this.finishOnClose = finishOnClose;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Buttons other than positive and negative do nothing, not even dismiss.
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                if (finishOnClose) {
                    activity.finish();
                }
                // The package: URI limits the settings screen to this app, built from the host
                // activity's package name.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                // The intent is started from the application instance rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RadioApplication.getInstance().startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                if (finishOnClose) {
                    activity.finish();
                }
                break;
        }
    }
}
