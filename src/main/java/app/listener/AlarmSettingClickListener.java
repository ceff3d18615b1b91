/*
 * Keeps the label of an alarm setting check box in step with its checked state, with the box
 * picked by the mode given at construction: 0 for the alarm state, 1 for the Wi-Fi option and any
 * other value for the recorder option. The clicked view is cast to CheckBox, so this listener must
 * only be attached to check boxes.
 */
package app.listener;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;

public final class AlarmSettingClickListener implements View.OnClickListener {
    public final AlarmSettingActivity activity;
    public final int mode;

    public AlarmSettingClickListener(AlarmSettingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The alarm state box shows on or off text, while the other two boxes show yes or
                // no.
                if (((CheckBox) v).isChecked()) {
                    activity.stateCheckBox.setText(R.string.activity_alarm_state_on);
                } else {
                    activity.stateCheckBox.setText(R.string.activity_alarm_state_off);
                }
                break;
            case 1: {
                CheckBox cb = (CheckBox) v;
                // On Android 9 (API level P) and later the Wi-Fi option is refused: the box is
                // forced back to unchecked, its label set to no, and a centered long toast reports
                // it as unsupported, whatever the user clicked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cb.setChecked(false);
                    activity.wifiCheckBox.setText(R.string.confirm_no);
                    RadioApplication.showCenteredLongToast(activity.getApplicationContext(),
                            R.string.not_supported_pie);
                } else if (cb.isChecked()) {
                    activity.wifiCheckBox.setText(R.string.confirm_yes);
                } else {
                    activity.wifiCheckBox.setText(R.string.confirm_no);
                }
                break;
            }
            default:
                if (((CheckBox) v).isChecked()) {
                    activity.recorderCheckBox.setText(R.string.confirm_yes);
                } else {
                    activity.recorderCheckBox.setText(R.string.confirm_no);
                }
                break;
        }
    }
}
