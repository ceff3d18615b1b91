package listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import util.AppSettings;

/**
 * The sleep-timer dialog's buttons.
 * Kind 3, on the dialog: OK arms the timer MainActivity.pendingIndex minutes from now (0 minutes
 * clears it), Reset clears the armed timer, and every button closes the dialog; the drawer's
 * sleep row is then redrawn. Kind 2, on the seek bar: the preset buttons set that many minutes and
 * the minus and plus buttons step by one minute; the choice is kept as "userSettingSleepTime".
 */
public final class SleepTimerButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Object target;
    public final int kind;

    public SleepTimerButtonListener(MainActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Context context = activity.getApplicationContext();
        int id = view.getId();
        if (kind == 3) {
            if (id == R.id.sleep_btn_ok) {
                if (MainActivity.pendingIndex > 0) {
                    long sleepTime = System.currentTimeMillis() + MainActivity.pendingIndex * 60000L;
                    AppSettings.setSleepTime(context, sleepTime);
                    AlarmSettingActivity.scheduleSleepTimer(context, sleepTime);
                } else {
                    AlarmSettingActivity.cancelSleepTimer(context);
                    AppSettings.setSleepTime(context, 0L);
                }
            } else if (id == R.id.sleep_btn_reset) {
                AlarmSettingActivity.cancelSleepTimer(context);
                AppSettings.setSleepTime(context, 0L);
            }
            ((Dialog) target).dismiss();
            MainActivity.refreshSleepAndAlarmViews(activity, false);
            return;
        }

        SeekBar seekBar = (SeekBar) target;
        int minutes;
        if (id == R.id.btnDecrement) {
            minutes = seekBar.getProgress() - 1;
        } else if (id == R.id.btnIncrement) {
            minutes = seekBar.getProgress() + 1;
        } else if (id == R.id.btn15) {
            minutes = 15;
        } else if (id == R.id.btn30) {
            minutes = 30;
        } else if (id == R.id.btn45) {
            minutes = 45;
        } else if (id == R.id.btn60) {
            minutes = 60;
        } else if (id == R.id.btn90) {
            minutes = 90;
        } else if (id == R.id.btn120) {
            minutes = 120;
        } else if (id == R.id.btn180) {
            minutes = 180;
        } else if (id == R.id.btn240) {
            minutes = 240;
        } else {
            return;
        }
        seekBar.setProgress(Math.max(0, Math.min(seekBar.getMax(), minutes)));
        AppSettings.getSettings(context).putInt("userSettingSleepTime", seekBar.getProgress());
    }
}
