/*
 * Mirrors a seek bar's progress into a label on the new alarm settings screen, picked by the mode
 * given at construction: mode 0 writes the play time label and any other mode writes the volume
 * label. The touch start and stop callbacks do nothing.
 */
package app.listener;

import android.widget.SeekBar;

import tw.com.privaza.chineseradio.AlarmSettingNewActivity;

public final class AlarmSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AlarmSettingNewActivity activity;
    public final int mode;

    public AlarmSeekBarListener(AlarmSettingNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                // Only drags by the user update the label, so progress set from code leaves the
                // text as it was.
                if (fromUser) {
                    activity.playTimeView.setText("" + progress);
                }
                break;
            default:
                if (fromUser) {
                    activity.volumeView.setText("" + progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
