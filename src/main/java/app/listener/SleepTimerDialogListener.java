/*
 * Fills the sleep timer dialog from stored settings each time it is shown. The seek bar gets the
 * saved sleep time choice, which is also copied into MainActivity.pendingIndex, the check box
 * shows the timerUpOffWiFi flag, and the button is enabled only when a positive sleepTime is
 * stored.
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import util.AppSettings;
import storage.PreferenceStore;

public final class SleepTimerDialogListener implements DialogInterface.OnShowListener {
    public final SeekBar seekBar;
    public final CheckBox checkBox;
    public final Button button;
    public final MainActivity activity;

    public SleepTimerDialogListener(MainActivity activity, SeekBar seekBar, CheckBox checkBox, Button button) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
        this.button = button;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A missing userSettingSleepTime falls back to 0, which sets the seek bar to its start.
        int saved = AppSettings.getPreferences(activity.getApplicationContext()).getInt(
                "userSettingSleepTime", 0);
        seekBar.setProgress(saved);
        MainActivity.pendingIndex = saved;

        boolean isEnabled = AppSettings.getPreferences(activity.getApplicationContext()).getBoolean(
                "timerUpOffWiFi", false);
        checkBox.setChecked(isEnabled);
        // Both the checked state and the yes or no text follow the stored flag, so the label
        // matches the box on open.
        checkBox.setText(isEnabled ? android.R.string.yes : android.R.string.no);

        PreferenceStore store = AppSettings.getPreferences(activity.getApplicationContext());
        long time = 0;
        // sleepTime is stored as a string. If it is missing, time stays 0 and the button is
        // disabled; if it does not parse as a long, the error is rethrown as WrongTypeException,
        // which this method does not catch.
        try {
            String v = store.getString("sleepTime");
            PreferenceStore.checkType(v, Long.class, "sleepTime");
            try {
                time = Long.parseLong(v);
            } catch (NumberFormatException e2) {
                throw new WrongTypeException(e2);
            }
        } catch (ItemNotFoundException e) {
        }
        if (time > 0) {
            button.setEnabled(true);
            // The enabled button uses colorPrimary in theme mode 0 and colorAccentNight otherwise,
            // while the disabled button is drawn in the platform dark gray.
            int theme = AppSettings.getThemeMode(
                    activity.getApplicationContext()) == 0
                    ? R.color.colorPrimary : R.color.colorAccentNight;
            button.setTextColor(activity.getResources().getColor(theme));
        } else {
            button.setEnabled(false);
            button.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
    }
}
