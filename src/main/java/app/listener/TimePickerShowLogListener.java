/*
 * Logs to standard output when a time picker dialog is shown and does nothing else.
 */
package app.listener;

import android.content.DialogInterface;

public final class TimePickerShowLogListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        System.out.println("---TimePickerDialog showing");
    }
}
