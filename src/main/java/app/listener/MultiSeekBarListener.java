/*
 * Routes seek bar changes by kind. Kinds 0 and 1 write the new value into the play-time and volume
 * labels of the alarm settings screen. Any other kind treats target as the main activity and
 * schedules an immediate ServiceTask carrying the progress with code 3.
 */
package app.listener;

import android.content.Context;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import radio.ServiceTask;
import app.ui.ActivityHost;
import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.RadioApplication;

public final class MultiSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final ActivityHost target;
	public final int kind;
	
	public MultiSeekBarListener(final ActivityHost target, final int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onStartTrackingTouch(@NonNull final SeekBar seekBar) {
	
	}

	@Override
	public void onStopTrackingTouch(@NonNull final SeekBar seekBar) {
	
	}

	@Override
	public void onProgressChanged(@NonNull final SeekBar seekBar, final int progress, final boolean fromUser) {
		final Context applicationContext;
		
		switch (kind) {
		default:
			// Only user drags count, so setting progress from code triggers no service task or
			// label change.
			if (fromUser) {
				applicationContext = ((MainActivity) target).getApplicationContext();
				final ServiceTask task = new ServiceTask(progress, 3, applicationContext);
				RadioApplication.scheduleDelayed(task, 0, "changedProgressRadioService");
			}
			break;
		case 1:
			if (fromUser) {
				((AlarmSettingActivity) target).volumeView.setText("" + progress);
			}
			break;
		case 0:
			if (fromUser) {
				((AlarmSettingActivity) target).playTimeView.setText("" + progress);
			}
			break;
		}
	}
}
