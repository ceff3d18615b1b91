/*
 * Restores timed work after a system broadcast. It re-arms a stored sleep timer if that time is
 * still in the future, cancels the alarm categories after a time zone, clock or date change, and
 * then reschedules the alarms for the categories in R.array.alarmCategory. Each step runs in its
 * own try block, so an exception is printed and the next step still runs. An exact-alarm
 * permission change on Android 12 or later is only logged, and an empty alarm list ends the method
 * before rescheduling.
 */
package tw.com.privaza.chineseradio.controller;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import util.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import storage.PreferenceStore;

import database.AlarmDao;

import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.R;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = null;
        boolean timerUp = false;
        if (intent != null){
            action = intent.getAction();
            if  ((action != null && action.contains(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                System.out.println("----ScheduleExactAlarmPermission Allow from Receiver");
                return;

            } else {
                // The "TimerUp" extra defaults to false when it is absent, and it is only logged
                // below.
                timerUp = intent.getBooleanExtra("TimerUp", false);

            }
        }
        System.out.printf("%s>>%s , TimerUp:%b%n", "BootReceiver", action, timerUp);

        try {
            long timeInMillis;
            PreferenceStore preferences = AppSettings.getPreferences(context);
            // sleepTime stays 0 when the preference is missing, because ItemNotFoundException is
            // swallowed. A value of 0 means there is no timer to restore.
            long sleepTime = 0;
            try {
                String sleepTimeStr = preferences.getString("sleepTime");
                PreferenceStore.verifyType(sleepTimeStr, Long.class, "sleepTime");
                try {
                    sleepTime = Long.parseLong(sleepTimeStr);
                } catch (NumberFormatException e) {
                    // A stored value that is not a number is rethrown as WrongTypeException. The
                    // outer catch prints it and skips the sleep-timer step.
                    throw new WrongTypeException(e);
                }
            } catch (ItemNotFoundException ignored) {
            }
            Calendar calendar = Calendar.getInstance();
            timeInMillis = calendar.getTimeInMillis();
            if (sleepTime != 0){
                // Only a future time is re-armed. For example, a stored time 1000 ms after now is
                // scheduled again, and a past time is dropped without a message.
                if (sleepTime > timeInMillis) {
                    AlarmSettingActivity.scheduleSleepTimer(context, sleepTime);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            ArrayList<?> list = AlarmDao.loadAlarms(context);
            if (list == null || list.size() == 0) {
                // Nothing scheduled: the closing alarm item is not set either
                return;
            }
            // These three time-change actions cancel the existing alarms first, before the block
            // below schedules them again.
            if (action.equals("android.intent.action.TIMEZONE_CHANGED")
                    ||
                action.equals("android.intent.action.TIME_SET")
                    ||
                action.equals("android.intent.action.DATE_CHANGED")){
                System.out.println("boot/time>>cancelAllAlarmTime");
                AlarmSettingActivity.cancelAlarms(context, context.getResources().getStringArray(R.array.alarmCategory));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String[] array = context.getResources().getStringArray(R.array.alarmCategory);
            System.out.println("exactAlarm/boot/time>>setClosingAlarmItem");
            // Runs for every action that reaches this point, including boot, and rebuilds the
            // alarms for each category in the array.
            AlarmSettingActivity.rescheduleAlarms(context, array);
        } catch (Exception e){
            e.printStackTrace();

        }
    }
}
