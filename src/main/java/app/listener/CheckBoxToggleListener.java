/*
 * Keeps the timer Wi-Fi preference in step with a check box: each change sets the box's text to
 * yes or no and stores the checked state as the boolean timerUpOffWiFi.
 */
package app.listener;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import storage.PreferenceStore;
import util.AppSettings;
import tw.com.privaza.chineseradio.MainActivity;

public final class CheckBoxToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final MainActivity activity;
	/**
	 * Text updates go to this box rather than to the buttonView argument of the callback.
	 */
	public final CheckBox checkBox;
	
	public CheckBoxToggleListener(final MainActivity activity, 
			final CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            checkBox.setText(android.R.string.yes);
            final PreferenceStore settings = AppSettings.getSettings(activity.getApplicationContext());
            // A failed write is printed and the label keeps its new text, so the view and the
            // stored value can differ.
            try {
				settings.putBoolean("timerUpOffWiFi", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else {
            checkBox.setText(android.R.string.no);
            final PreferenceStore settings = AppSettings.getSettings(activity.getApplicationContext());
            try {
				settings.putBoolean("timerUpOffWiFi", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
}
