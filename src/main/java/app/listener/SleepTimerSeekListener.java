/*
 * Tracks the sleep timer seek bar. Every progress change is copied into MainActivity.pendingIndex
 * and shown in the label, and the value is saved as userSettingSleepTime only when the user lets
 * go, giving one write per drag.
 */
package app.listener;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import storage.PreferenceStore;
import util.AppSettings;
import tw.com.privaza.chineseradio.MainActivity;

public final class SleepTimerSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final MainActivity activity;
	public final TextView label;
	
	public SleepTimerSeekListener(final MainActivity activity, final TextView label) {
		super();
		this.activity = activity;
		this.label = label;
	}

	@Override
	public void onStartTrackingTouch(@NonNull final SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(@NonNull final SeekBar seekBar) {
		final Context applicationContext = activity.getApplicationContext();
		
		// Save to user settings.
		final int sleepTime = MainActivity.pendingIndex;
		final PreferenceStore settings = AppSettings.getSettings(applicationContext);
		try {
			settings.putInt("userSettingSleepTime", sleepTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(@NonNull final SeekBar seekBar, final int progress, final boolean fromUser) {
		MainActivity.pendingIndex = progress;
		// Locale.US keeps the digits ASCII whatever the device language.
		final String progressText = String.format(Locale.US, "%d", MainActivity.pendingIndex);
		label.setText(progressText);
	}
}
