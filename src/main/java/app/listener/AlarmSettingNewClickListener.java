/*
 * Keeps the label of a check box on the new alarm settings screen in step with its checked state,
 * with the box picked by the mode given at construction: 0 for the alarm state, 1 for automatic
 * Wi-Fi and any other value for automatic recording. The clicked view is cast to CheckBox, so only
 * check boxes may use this listener.
 */
package app.listener;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import tw.com.privaza.chineseradio.AlarmSettingNewActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;

public final class AlarmSettingNewClickListener implements View.OnClickListener {
    public final AlarmSettingNewActivity activity;
    public final int mode;

    public AlarmSettingNewClickListener(AlarmSettingNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The alarm state box shows on or off text, while the two automatic options show
                // yes or no.
                if (((CheckBox) v).isChecked()) {
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_on);
                } else {
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_off);
                }
                break;
            case 1: {
                CheckBox cb = (CheckBox) v;
                // From Android 9 (API level P) on, automatic Wi-Fi cannot be turned on: the box is
                // unchecked again, labelled no, and a centered long toast reports it as
                // unsupported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cb.setChecked(false);
                    activity.autoWifiCheckBox.setText(R.string.confirm_no);
                    RadioApplication.showCenteredLongToast(activity.getApplicationContext(),
                            R.string.not_supported_pie);
                } else if (cb.isChecked()) {
                    activity.autoWifiCheckBox.setText(R.string.confirm_yes);
                } else {
                    activity.autoWifiCheckBox.setText(R.string.confirm_no);
                }
                break;
            }
            default:
                if (((CheckBox) v).isChecked()) {
                    activity.autoRecorderCheckBox.setText(R.string.confirm_yes);
                } else {
                    activity.autoRecorderCheckBox.setText(R.string.confirm_no);
                }
                break;
        }
    }
}
