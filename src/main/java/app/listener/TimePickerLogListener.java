/*
 * Logs the hour and minute chosen in a time picker dialog to standard output and does nothing
 * else.
 */
package app.listener;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimePickerLogListener implements TimePickerDialog.OnTimeSetListener {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        System.out.println("--- hourOfDay: " + hourOfDay + " ,minute: " + minute);
    }
}
