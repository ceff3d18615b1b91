/*
 * Lets the user edit one stored radio alarm and turns stored alarms into AlarmManager
 * registrations. The activity fills its pickers, weekday boxes, station spinner and seek bars from
 * the AlarmDao row named by the "_id" extra. On save it cancels the pending intents of the enabled
 * alarms, writes the row, and then calls rescheduleAlarms. That method works out the next trigger
 * time of every stored alarm and registers only the first one. Once, repeat and sleep alarms each
 * use their own request code and an intent category to build PendingIntents, and the cancel
 * methods rebuild those same intents so the system can match them.
 */
package tw.com.privaza.chineseradio;

import app.favorites.FavoriteChannelStore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ui.ScreenRowsAdapter;

import compat.ExactAlarmHelper;

import app.listener.AlarmSettingClickListener;
import app.listener.MultiSeekBarListener;
import app.listener.TimePickerLogListener;
import app.listener.TimePickerShowLogListener;

import app.audio.effects.ThemeUtil;
import app.audio.effects.AlarmData;
import app.audio.effects.CalendarAlarm;

import settings.AppSettings;

import app.ui.ActivityHost;
import androidx.appcompat.app.ActionBar;

import resources.VolumeHelper;

import database.AlarmDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

import tw.com.privaza.chineseradio.controller.BaseChannel;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.TimerBroadcastReceiver;

/**
 * The activity is its own formatter and listener for both number pickers, and its own check
 * listener for the seven weekday boxes.
 */
public class AlarmSettingActivity extends ActivityHost implements
		OnValueChangeListener, Formatter, OnScrollListener,
		OnCheckedChangeListener {
	public NumberPicker minutePicker;
	public NumberPicker hourPicker;
	public String[] alarmCategories=null;
	public TextView repeatDescView;
	public TextView playTimeView;
	public TextView volumeView;
	public SeekBar volumeSeekBar;
	public SeekBar playTimeSeekBar;
	public CheckBox stateCheckBox = null;
	public CheckBox wifiCheckBox = null;
	public CheckBox recorderCheckBox = null;
	public CheckBox monCheckBox;
	public CheckBox tueCheckBox;
	public CheckBox wedCheckBox;
	public CheckBox thuCheckBox;
	public CheckBox friCheckBox;
	public CheckBox satCheckBox;
	public CheckBox sunCheckBox;
	public Spinner stationSpinner;
	/**
	 * Captured when the activity is built and used only to seed the pickers; a loaded alarm then
	 * overwrites both pickers in onCreate.
	 */
	public final Calendar calendar = Calendar.getInstance();
	/**
	 * Only saved and restored with the instance state; nothing shown here reads it.
	 */
	public boolean weekChoiceFlag = false;
	/**
	 * Holds the favourite channels from FavoriteChannelStore. Restoring the station in onCreate
	 * treats spinner positions as indexes into this list.
	 */
	public ArrayList favoriteChannels = null;
	/**
	 * Holds the alarmCategories strings of the checked weekday boxes. As a TreeSet it stays sorted
	 * and ignores duplicates, so checking the same box twice leaves one entry.
	 */
	public TreeSet selectedWeek = new TreeSet();
	/**
	 * Comes from the "_id" intent extra; 0 is used when the extra is absent.
	 */
	public int alarmId = 0;
	/**
	 * Registers a one-shot broadcast to TimerBroadcastReceiver at calendarAlarm's time. The intent
	 * carries AlarmOnce=true and the alarm id.
	 */
	public static void scheduleOnceAlarm(CalendarAlarm calendarAlarm, Context context, AlarmData data) {
		PendingIntent pendingIntent;
		try {
			AlarmManager alarmSettingMgr;
			Intent intent = new Intent(context,
					TimerBroadcastReceiver.class);
			intent.putExtra("AlarmFlag", true);
			intent.putExtra("AlarmOnce", true);
			intent.putExtra("_id",data.id);
			// PendingIntent matching compares categories but not extras, so "once" plus createDate
			// keeps each alarm's intent distinct under the shared request code. cancelOnceAlarm
			// rebuilds exactly this category.
			intent.addCategory("once"+data.createDate);
			// Request code 499 is reserved for once-alarms. FLAG_UPDATE_CURRENT replaces the
			// extras when a matching PendingIntent already exists.
			pendingIntent = PendingIntent.getBroadcast(context, 499,
					intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			alarmSettingMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			AppSettings preference = AppSettings.getInstance(context);
			// "alarmClockAction" defaults to true. On API 21 and later the system alarm-clock API
			// is used then; turning the setting off falls back to plain exact alarms.
			boolean sysAlarmShow = preference.getBoolean("alarmClockAction", true);
			if (sysAlarmShow && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				Intent activityPending = new Intent(context,
						AlarmMainActivity.class);
				activityPending.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent sysPending = PendingIntent.getActivity(context,
						4991, activityPending,
						PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
				// With setAlarmClock the system shows the upcoming alarm, and sysPending (request
				// code 4991) opens AlarmMainActivity when the user taps that display.
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendarAlarm.calendar.getTimeInMillis(), sysPending);
				alarmSettingMgr.setAlarmClock(info, pendingIntent);
			}
			else
			{
				long time = calendarAlarm.calendar.getTimeInMillis();
				// API 23 and later goes through ExactAlarmHelper's allow-while-idle call; older
				// devices use setExact. Both paths use RTC_WAKEUP, so the time is wall-clock
				// milliseconds.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)			
				{
					ExactAlarmHelper.setExactAndAllowWhileIdle(alarmSettingMgr , AlarmManager.RTC_WAKEUP, time, pendingIntent);

				}
				else
				{
					alarmSettingMgr.setExact(AlarmManager.RTC_WAKEUP, time,pendingIntent);
				}
			}
			Resources res=context.getResources();
			// Only writes the trigger time to standard output in %tc form; it shows nothing to the
			// user.
			System.out.printf(res.getString(R.string.activity_alarm_alarm_once_msg)+":%tc%n", calendarAlarm.calendar);
		} catch (SecurityException exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * Registers the sleep timer at the absolute time sleepTime, given in epoch milliseconds. It
	 * follows the same alarm-clock or exact-alarm choice as scheduleOnceAlarm.
	 */
	public static void scheduleSleepTimer(Context context,long sleepTime)
	{
		AlarmManager alarmSettingMgr;
		PendingIntent pendingIntent;
		try {
			Intent intent = new Intent();
			// The "sleepOnce" category with request code 299 identifies the single sleep-timer
			// intent. cancelSleepTimer must build the same pair to match it.
			intent.addCategory("sleepOnce");
			// cancelFlag=false tells the receiver this broadcast is the timer firing.
			// cancelSleepTimer sends true instead, but extras play no part in matching.
			intent.putExtra("cancelFlag", false);
			intent.setClass(context, TimerBroadcastReceiver.class);
			System.out.printf("sleepTime>> %tc%n",new Date(sleepTime));
			pendingIntent = PendingIntent.getBroadcast(context, 299,
					intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			alarmSettingMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			AppSettings preference = AppSettings.getInstance(context);
			boolean sysAlarmShow = preference.getBoolean("alarmClockAction", true);
			if (sysAlarmShow && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				Intent activityPending = new Intent(context,
						MainActivity.class);
				activityPending.putExtra("alarmClockShow", true);
				// Request code 2991 keeps this show intent separate from the once and repeat show
				// intents. The alarmClockShow extra is passed to MainActivity.
				PendingIntent sysPending = PendingIntent.getActivity(context,
						2991, activityPending,
						PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(sleepTime, sysPending);
				alarmSettingMgr.setAlarmClock(info, pendingIntent);
			}
			else
			{
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)			
				{
					ExactAlarmHelper.setExactAndAllowWhileIdle(alarmSettingMgr , AlarmManager.RTC_WAKEUP, sleepTime, pendingIntent);

				}
				else
				{
					alarmSettingMgr.setExact(AlarmManager.RTC_WAKEUP, sleepTime,pendingIntent);
				}
			}
			System.out.println("settingAlarm>> sleep once");
		} catch (SecurityException exception) {
			exception.printStackTrace();
		}		
	}
	/**
	 * Rebuilds the single next alarm from every stored row. For each row it computes a trigger
	 * Calendar per applicable day and collects them in a TreeSet. Only the first element of that
	 * set, under CalendarAlarm's own ordering, is registered, as a once-alarm or a repeat alarm
	 * depending on its row.
	 */
	public static void rescheduleAlarms(Context context,String[] alarmCategories) {
		ArrayList favorites = AlarmDao.loadAllAlarms(context);
		TreeSet alarms = new TreeSet();
		if (favorites != null && favorites.size() != 0) {
			try {
				for (Object obj : favorites) {
					AlarmData data = (AlarmData) obj;
					// hour and minute are stored as strings. A non-numeric value throws here, and
					// the catch below then skips all remaining rows.
					int hour = Integer.parseInt(data.hour);
					int minute = Integer.parseInt(data.minute);
					// Today at the alarm's hour and minute, with the current seconds kept. It is
					// built before now, so an alarm set for the current minute compares as not
					// later than now and is treated as already passed.
					Calendar plainCalendar = Calendar.getInstance();
					plainCalendar.setTimeInMillis(System.currentTimeMillis());
					plainCalendar.set(Calendar.HOUR_OF_DAY, hour);
					plainCalendar.set(Calendar.MINUTE, minute);
					Calendar now = Calendar.getInstance();
					// today as 1 = Monday ... 7 = Sunday
					int day = now.get(Calendar.DAY_OF_WEEK) - 1;
					// DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday. Subtracting 1 and mapping 0 to
					// 7 gives 1 = Monday to 7 = Sunday; for example Sunday gives 1-1=0, which
					// becomes 7.
					day = day == 0 ? 7 : day;
					int monDelta = 0;
					int tueDelta = 0;
					int wedDelta = 0;
					int thuDelta = 0;
					int friDelta = 0;
					int satDelta = 0;
					int sunDelta = 0;
					// An empty or missing weekDays marks a one-time alarm. It fires today if the
					// time is still ahead, otherwise tomorrow.
					if (data.weekDays==null||data.weekDays.trim().length()==0)
					{
						if (plainCalendar.getTimeInMillis() > now
								.getTimeInMillis()) {
							alarms.add(createOnceSchedule(
									calculateAlarmTime(hour, minute, 0), data));
						} else {
							int monday=day + 1;
							// monday is day+1, which is always greater than day, so the result is
							// always 1. For example, Wednesday (3) gives 4-3=1 day, which is
							// tomorrow.
							monday= monday > day?monday - day: monday +Math.abs(day - 7);
							alarms.add(createOnceSchedule(calculateAlarmTime(
									hour, minute, monday), data));
						}
					}
					else
					{
					// weekDays is a comma-joined list of alarmCategories strings, with index 0 for
					// Monday through index 6 for Sunday. Tokens that match no category are
					// ignored.
					String[] weekDays = data.weekDays.split(",");
					for (String weekDay : weekDays) {
						if (weekDay.equals(alarmCategories[0])) {
							monDelta = 1;
						} else if (weekDay.equals(alarmCategories[1])) {
							tueDelta = 1;
						} else if (weekDay.equals(alarmCategories[2])) {
							wedDelta = 1;
						} else if (weekDay.equals(alarmCategories[3])) {
							thuDelta = 1;
						} else if (weekDay.equals(alarmCategories[4])) {
							friDelta = 1;
						} else if (weekDay.equals(alarmCategories[5])) {
							satDelta = 1;
						} else if (weekDay.equals(alarmCategories[6])) {
							sunDelta = 1;
						}				
					}
					// days to add from today to reach each selected weekday
					if (plainCalendar.getTimeInMillis() > now
							.getTimeInMillis()) {
						// The time is still ahead today, so >= lets today's own weekday fire
						// today. For a target t the offset is t-day when t >= day, otherwise
						// 7-day+t. Example: today Wednesday (3) with Monday selected gives 4+1=5
						// days. With Wednesday selected it gives 0.
						if (monDelta != 0) {
							int mon=1;
							mon= (mon >= day) ? 1 - day:Math.abs(day - 7) + 1;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, mon), alarmCategories[0],data));
						}
						if (tueDelta != 0) {
							int tue=2;
							tue = (tue >= day) ? 2 - day:Math.abs(day - 7) + 2;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, tue), alarmCategories[1],data));
						}
						if (wedDelta != 0) {
							int wed = 3;
							wed = (wed >= day) ? 3 - day:Math.abs(day - 7) + 3;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, wed), alarmCategories[2],data));
						}
						if (thuDelta != 0) {
							int thu=4;
							thu= (thu >= day) ? 4 - day:Math.abs(day - 7) + 4;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute,thu), alarmCategories[3],data));
						}
						if (friDelta != 0) {
							int fri=5;
							fri= (fri >= day) ? 5 - day:Math.abs(day - 7) + 5;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, fri), alarmCategories[4],data));
						}
						if (satDelta != 0) {
							int sat=6;
							sat= (sat >= day) ? 6 - day:Math.abs(day - 7) + 6;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sat), alarmCategories[5],data));
						}
						if (sunDelta != 0) {
							int sun=7;
							sun= (sun >= day) ? 7 - day :Math.abs(day - 7) + 7;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sun), alarmCategories[6],data));
						}
					} else {
						if (monDelta != 0) {
							int mon=1;
							// The time has passed today, so the strict > pushes today's weekday a
							// full week ahead. Example: today Wednesday (3) with Wednesday
							// selected gives 4+3=7. On Sunday (7), abs(day-7) is 0, so Monday
							// gives 1.
							mon= (mon > day) ? 1 - day:Math.abs(day - 7) + 1;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, mon), alarmCategories[0],data));
						}
						if (tueDelta != 0) {
							int tue=2;
							tue= (tue > day) ? 2 - day:Math.abs(day - 7) + 2;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, tue), alarmCategories[1],data));
						}
						if (wedDelta != 0) {
							int wed = 3;
							wed= (wed > day) ? 3 - day:Math.abs(day - 7) + 3;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, wed), alarmCategories[2],data));
						}
						if (thuDelta != 0) {
							int thu=4;
							thu= (thu > day) ? 4 - day:Math.abs(day - 7) + 4;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute,thu), alarmCategories[3],data));
						}
						if (friDelta != 0) {
							int fri=5;
							fri= (fri > day) ? 5 - day:Math.abs(day - 7) + 5;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, fri), alarmCategories[4],data));
						}
						if (satDelta != 0) {
							int sat=6;
							sat= (sat > day) ? 6 - day:Math.abs(day - 7) + 6;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sat), alarmCategories[5],data));
						}
						if (sunDelta != 0) {
							int sun=7;
							sun= (sun > day) ? 7 - day :Math.abs(day - 7) + 7;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sun), alarmCategories[6],data));
						}
					}
					}				
				}
				System.out.println("AlarmDatas:" + alarms);
				// If weekDays held only unknown tokens, the set is empty and first() throws
				// NoSuchElementException. The catch below prints it and nothing is scheduled.
				CalendarAlarm nearestAlarm = (CalendarAlarm) alarms.first();
				AlarmData nearData=nearestAlarm.repeat;
				// The chosen element carries its source row in repeat. That row's weekDays decides
				// whether it is registered under the "once" category or under its weekday
				// category.
				if (nearData.weekDays==null||nearData.weekDays.trim().length()==0)
				{
					scheduleOnceAlarm(nearestAlarm, context, nearData);
				}
				else
				{
					scheduleRepeatAlarm(nearestAlarm, context, nearData);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}	
	}
	/**
	 * Looks up the enabled alarm row with the given createDate and computes its next trigger time
	 * with the same day arithmetic as rescheduleAlarms. It only logs that time and shows it in a
	 * toast; registration is left to rescheduleAlarms. The two copies of the arithmetic have to
	 * stay in step.
	 */
	public static void scheduleAlarmFromDb(Context context,String[] alarmCategories,long createDate) {
	
		SQLiteDatabase db=null;
		Cursor cursor = null;
		AlarmData favorite=null;
		try
		{
			db=AlarmDao.getDatabase(context);
			// The state column is compared with the string "true", so a disabled alarm matches no
			// row and the method returns without a toast.
			cursor = db.rawQuery("Select * from Alarm where alarmState=? and createDate=?",
				new String[] { "true",String.valueOf(createDate)});
			if (cursor.moveToFirst()) {
				// Columns are read by position 0 to 10, so the Alarm table's column order must
				// match these indexes.
				favorite = new AlarmData();
				favorite.id = cursor.getInt(0);	
				favorite.hour = cursor.getString(1);
				favorite.minute = cursor.getString(2);		
				favorite.weekDays = cursor.getString(3);
				favorite.stationId = cursor.getString(4);
				favorite.stateOn = cursor.getString(5);
				favorite.wifiOn= cursor.getString(6);
				favorite.recorderOn= cursor.getString(7);
				favorite.playTime= cursor.getString(8);
				favorite.volume= cursor.getString(9);
				favorite.createDate= cursor.getLong(10);

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}finally{
			if (cursor!=null&&!cursor.isClosed())
			{
			cursor.close();
			}
			if (db!=null)
			{
				db.close();
			}
		}
		TreeSet alarms = new TreeSet();
		// favorite stays null when no row matched or the query failed.
		if (favorite==null) {
			return;
		}else {
			try {
					int hour = Integer.parseInt(favorite.hour);
					int minute = Integer.parseInt(favorite.minute);
					Calendar plainCalendar = Calendar.getInstance();
					plainCalendar.setTimeInMillis(System.currentTimeMillis());
					plainCalendar.set(Calendar.HOUR_OF_DAY, hour);
					plainCalendar.set(Calendar.MINUTE, minute);
					Calendar now = Calendar.getInstance();
					// today as 1 = Monday ... 7 = Sunday
					int day = now.get(Calendar.DAY_OF_WEEK) - 1;
					day = day == 0 ? 7 : day;
					int monDelta = 0;
					int tueDelta = 0;
					int wedDelta = 0;
					int thuDelta = 0;
					int friDelta = 0;
					int satDelta = 0;
					int sunDelta = 0;
					if (favorite.weekDays==null||favorite.weekDays.trim().length()==0)
					{
						if (plainCalendar.getTimeInMillis() > now
								.getTimeInMillis()) {
							alarms.add(createOnceSchedule(
									calculateAlarmTime(hour, minute, 0), favorite));
						} else {
							int monday=day + 1;
							monday= monday > day?monday - day: monday +Math.abs(day - 7);
							alarms.add(createOnceSchedule(calculateAlarmTime(
									hour, minute, monday), favorite));
						}
					}
					else
					{
					String[] weekDays = favorite.weekDays.split(",");
					for (String weekDay : weekDays) {
						if (weekDay.equals(alarmCategories[0])) {
							monDelta = 1;
						} else if (weekDay.equals(alarmCategories[1])) {
							tueDelta = 1;
						} else if (weekDay.equals(alarmCategories[2])) {
							wedDelta = 1;
						} else if (weekDay.equals(alarmCategories[3])) {
							thuDelta = 1;
						} else if (weekDay.equals(alarmCategories[4])) {
							friDelta = 1;
						} else if (weekDay.equals(alarmCategories[5])) {
							satDelta = 1;
						} else if (weekDay.equals(alarmCategories[6])) {
							sunDelta = 1;
						}			
					}
					// days to add from today to reach each selected weekday
					if (plainCalendar.getTimeInMillis() > now
							.getTimeInMillis()) {
						if (monDelta != 0) {
							// Same offset rule as in rescheduleAlarms, using >= because the time
							// is still ahead today.
							int mon= (1 >= day) ? 1 - day:Math.abs(day - 7) + 1;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, mon), alarmCategories[0],favorite));
						}
						if (tueDelta != 0) {
							int tue= (2 >= day) ? 2 - day:Math.abs(day - 7) + 2;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, tue), alarmCategories[1],favorite));
						}
						if (wedDelta != 0) {
							int wed= (3 >= day) ? 3 - day:Math.abs(day - 7) + 3;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, wed), alarmCategories[2],favorite));
						}
						if (thuDelta != 0) {
							int thu= (4 >= day) ? 4 - day:Math.abs(day - 7) + 4;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute,thu), alarmCategories[3],favorite));
						}
						if (friDelta != 0) {
							int fri= (5 >= day) ? 5 - day:Math.abs(day - 7) + 5;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, fri), alarmCategories[4],favorite));
						}
						if (satDelta != 0) {
							int sat= (6 >= day) ? 6 - day:Math.abs(day - 7) + 6;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sat), alarmCategories[5],favorite));
						}
						if (sunDelta != 0) {
							int sun= (7 >= day) ? 7 - day :Math.abs(day - 7) + 7;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sun), alarmCategories[6],favorite));
						}
					} else {
						if (monDelta != 0) {
							// Strict > because the time has already passed today, so today's own
							// weekday lands 7 days ahead.
							int mon= (1 > day) ? 1 - day:Math.abs(day - 7) + 1;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, mon), alarmCategories[0],favorite));
						}
						if (tueDelta != 0) {
							int tue= (2 > day) ? 2 - day:Math.abs(day - 7) + 2;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, tue), alarmCategories[1],favorite));
						}
						if (wedDelta != 0) {
							int wed= (3 > day) ? 3 - day:Math.abs(day - 7) + 3;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, wed), alarmCategories[2],favorite));
						}
						if (thuDelta != 0) {
							int thu= (4 > day) ? 4 - day:Math.abs(day - 7) + 4;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute,thu), alarmCategories[3],favorite));
						}
						if (friDelta != 0) {
							int fri= (5 > day) ? 5 - day:Math.abs(day - 7) + 5;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, fri), alarmCategories[4],favorite));
						}
						if (satDelta != 0) {
							int sat= (6 > day) ? 6 - day:Math.abs(day - 7) + 6;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sat), alarmCategories[5],favorite));
						}
						if (sunDelta != 0) {
							int sun= (7 > day) ? 7 - day :Math.abs(day - 7) + 7;
							alarms.add(createRepeatSchedule(calculateAlarmTime(hour,
									minute, sun), alarmCategories[6],favorite));
						}
					}
					}
				System.out.println("AlarmDatas:" + alarms);
				// Takes the first trigger under CalendarAlarm's ordering. With a single row, the
				// set holds one element per selected weekday.
				CalendarAlarm nearestAlarm = (CalendarAlarm) alarms.first();
				AlarmData nearData=nearestAlarm.repeat;
				Resources res=context.getResources();
				if (nearData.weekDays==null||nearData.weekDays.trim().length()==0)
				{
					 System.out.printf("AlarmMsg:"+res.getString(R.string.activity_alarm_alarm_once_msg)+":%tc%n",
					 nearestAlarm.calendar);
					// In the pattern, %< reuses the same Calendar for each field: year, full month
					// name, day of month, abbreviated weekday in brackets, and 24-hour HH:MM. The
					// month and weekday names follow the default locale.
					RadioApplication.showLongToast(context, 
					 String.format(Locale.getDefault(),"%s%n%tY-%<tB-%<td(%<ta) %<TR",res.getString(R.string.activity_alarm_alarm_once_msg),
					 nearestAlarm.calendar));
				}
				else
				{
					System.out.printf("AlarmMsg:"+res.getString(R.string.activity_alarm_alarm_schdule_msg)+":%tc%n",
							nearestAlarm.calendar);
					RadioApplication.showLongToast(context, 
							String.format(Locale.getDefault(),"%s%n%tY-%<tB-%<td(%<ta) %<TR",res.getString(R.string.activity_alarm_alarm_schdule_msg),
							nearestAlarm.calendar));
				}
				
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}	
	}
	/**
	 * Cancels a once-alarm by rebuilding the intent that scheduleOnceAlarm used. The request code
	 * is 499 and the category is "once" plus createDate, which are the parts PendingIntent
	 * matching compares.
	 */
	public static void cancelOnceAlarm(Context context,AlarmData data) {
		int code=499;
		Intent intent = new Intent(context,
					TimerBroadcastReceiver.class);
		intent.putExtra("AlarmFlag", true);
		intent.putExtra("AlarmOnce", true);
		intent.putExtra("_id",data.id);
		intent.addCategory("once"+String.valueOf(data.createDate));
		// getBroadcast returns the matching PendingIntent, or creates one if none exists, so the
		// cancel calls below are harmless when nothing was registered.
		PendingIntent  pendingIntent = PendingIntent.getBroadcast(context, code, intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmSettingMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		// The AlarmManager registration is removed first, then the PendingIntent itself is
		// cancelled so the system no longer holds it.
		alarmSettingMgr.cancel(pendingIntent);
		pendingIntent.cancel();
		System.out.println("cancel alarm>>once" + data.createDate);
	}
	/**
	 * Rebuilds the "sleepOnce"/299 intent and cancels both the alarm registration and the
	 * PendingIntent.
	 */
	public static void cancelSleepTimer(Context context)
	{
		try {
			AlarmManager alarmSettingMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.addCategory("sleepOnce");
			intent.putExtra("cancelFlag", true);
			intent.setClass(context, TimerBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 299, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			alarmSettingMgr.cancel(pendingIntent);
			pendingIntent.cancel();
			System.out.println("cancelAlarm>> sleep once");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Cancels the registrations of every enabled row. A once-row loses its "once" intent; a repeat
	 * row loses one intent per weekday category.
	 */
	public static void cancelAlarms(Context context,String[] alarmCategories) {
		ArrayList favorites = AlarmDao.loadEnabledAlarms(context);
		if (favorites != null && favorites.size() != 0) {
			for (Object obj : favorites) {
				AlarmData data = (AlarmData) obj;
				if (data.weekDays==null||data.weekDays.trim().length()==0)
				{
					cancelOnceAlarm(context,data);
				}
				else
				{
					if (data.weekDays!=null&&data.weekDays.trim().length()!=0)
					{
						AlarmManager	alarmSettingMgr = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						// Every one of the seven categories is cancelled, not only the stored
						// days. Whichever weekday rescheduleAlarms picked, its intent (request
						// code 399, category plus createDate) is covered.
						for (String category : alarmCategories) {
							PendingIntent pendingIntent;
							Intent intent = new Intent(context,
									TimerBroadcastReceiver.class);
							intent.putExtra("AlarmFlag", true);
							intent.putExtra("AlarmOnce", false);
							intent.putExtra("_id",data.id);
							intent.addCategory(category+String.valueOf(data.createDate));
							pendingIntent = PendingIntent.getBroadcast(context, 399,
									intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
							alarmSettingMgr.cancel(pendingIntent);
							pendingIntent.cancel();
							System.out.println("cancel alarm>>" + category+data.createDate);
						}
					}
					else
					{
						cancelOnceAlarm(context,data);
					}
				}
				System.out.println("cancel all alarm:" + data);
			}
		}
	}
	/**
	 * Returns today at hour:minute:00, moved forward by weekday days. Milliseconds keep their
	 * current value.
	 */
	public static Calendar calculateAlarmTime(int hour, int minute, int weekday) {
		Calendar plainCalendar = Calendar.getInstance();
		plainCalendar.setTimeInMillis(System.currentTimeMillis());
		plainCalendar.set(Calendar.HOUR_OF_DAY, hour);
		plainCalendar.set(Calendar.MINUTE, minute);
		plainCalendar.set(Calendar.SECOND, 0);
		// For a GregorianCalendar, adding to DAY_OF_WEEK adds whole days and rolls into the next
		// month or year. For example, an offset of 5 from a Wednesday lands on next Monday.
		plainCalendar.add(Calendar.DAY_OF_WEEK, weekday);

		return plainCalendar;
	}

	/**
	 * Wraps a trigger time for a one-time alarm. repeat holds the source row, which the schedulers
	 * read for the id and createDate.
	 */
	public static CalendarAlarm createOnceSchedule(Calendar calendar, AlarmData data) {
		CalendarAlarm alarm = new CalendarAlarm();
		alarm.calendar = calendar;
		alarm.category = "once";
		alarm.once = true;
		alarm.repeat = data;
		return alarm;
	}

	/**
	 * Wraps one weekday occurrence of a repeating alarm. category is the alarmCategories string
	 * that becomes part of the intent category.
	 */
	public static CalendarAlarm createRepeatSchedule(Calendar calendar,
			String category, AlarmData data) {
		CalendarAlarm alarm = new CalendarAlarm();
		alarm.calendar = calendar;
		alarm.category = category;
		alarm.once = false;
		alarm.repeat = data;
		return alarm;
	}

	/**
	 * Registers one weekday occurrence of a repeating alarm. It uses request code 399,
	 * AlarmOnce=false, and the category formed from the weekday string plus createDate.
	 * cancelAlarms rebuilds these for all seven weekdays.
	 */
	public static void scheduleRepeatAlarm(CalendarAlarm calendarAlarm,
			Context context, AlarmData data) {
		PendingIntent pendingIntent;
		try {
			AlarmManager alarmSettingMgr;
			Intent intent = new Intent(context,
					TimerBroadcastReceiver.class);
			intent.putExtra("AlarmFlag", true);
			intent.putExtra("AlarmOnce", false);
			intent.putExtra("_id",data.id);
			// Including the weekday keeps Monday's and Tuesday's intents for one alarm distinct,
			// because the request code is shared.
			intent.addCategory(calendarAlarm.category+data.createDate);
			pendingIntent = PendingIntent.getBroadcast(context, 399,
					intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			alarmSettingMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			AppSettings preference = AppSettings.getInstance(context);
			boolean sysAlarmShow = preference.getBoolean("alarmClockAction", true);
			if (sysAlarmShow&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				Intent activityPending = new Intent(context,
						AlarmMainActivity.class);
				activityPending.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 3991 keeps this alarm-clock show intent separate from the once
				// (4991) and sleep (2991) ones.
				PendingIntent sysPending = PendingIntent.getActivity(context,
						3991, activityPending,
						PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendarAlarm.calendar.getTimeInMillis(), sysPending);
				alarmSettingMgr.setAlarmClock(info, pendingIntent);
			}
			else
			{
				long time = calendarAlarm.calendar.getTimeInMillis();
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)			
				{
					ExactAlarmHelper.setExactAndAllowWhileIdle(alarmSettingMgr , AlarmManager.RTC_WAKEUP, time, pendingIntent);

				}
				else
				{
					alarmSettingMgr.setExact(AlarmManager.RTC_WAKEUP, time,pendingIntent);
				}
			}
			Resources res=context.getResources();
			System.out.printf(res.getString(R.string.activity_alarm_alarm_schdule_msg)+":%tc%n", calendarAlarm.calendar);
		} catch (SecurityException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Only logs picker changes; the chosen values are read from the pickers when saving.
	 */
	@Override
	public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i("tag", "oldValue:" + oldVal + "   ; newValue: " + newVal);
	}

	/**
	 * Used as the formatter for both pickers. Values below 10 get a leading zero, so 5 is shown as
	 * "05" and 12 stays "12".
	 */
	@Override
	public final String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	/**
	 * Required by OnScrollListener; scroll state changes are ignored.
	 */
	@Override
	public final void onScrollStateChange(NumberPicker view, int scrollState) {
	}

	/**
	 * Changes the play-time seek bar from the preset and step buttons, then copies the bar's
	 * progress back into the text view.
	 */
	public void btnDurationClick(View v) {
		int duration=0;
		try
		{
		 // If the text is not a number, duration stays 0, so increment gives 1 and decrement gives
		 // -1.
		 duration = Integer.valueOf(playTimeView.getText().toString());
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		int btnID = v.getId();	
		if (btnID == R.id.button15) {
			playTimeSeekBar.setProgress(15);
		} else if (btnID == R.id.button30) {
			playTimeSeekBar.setProgress(30);
		} else if (btnID == R.id.button45) {
			playTimeSeekBar.setProgress(45);
		} else if (btnID == R.id.button60) {
			playTimeSeekBar.setProgress(60);
		} else if (btnID == R.id.buttonIncrement) {
			// SeekBar clamps progress to its range, so stepping below 0 or above the max has no
			// effect.
			playTimeSeekBar.setProgress(++duration);
		} else if (btnID == R.id.buttonDecrement) {
			playTimeSeekBar.setProgress(--duration);
		}
		// Shows the progress after clamping rather than duration. With the text at "0", decrement
		// leaves "0".
		playTimeView.setText(""+playTimeSeekBar.getProgress());
	}
	/**
	 * Opens a 24-hour TimePickerDialog set to the current time. Its listeners only log, so the
	 * chosen time does not reach the pickers through this code.
	 */
	public void calender_click(View v) {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(
				this, new TimePickerLogListener(),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		OnShowListener onShow = new TimePickerShowLogListener();
		dialog.setOnShowListener(onShow);
		dialog.show();
	}

	/**
	 * The check listener for the weekday boxes. Each box's tag is its alarmCategories string, so
	 * selectedWeek mirrors the checked boxes, and the repeat text is refreshed on every change.
	 */
	@Override
	public final void onCheckedChanged(final CompoundButton checkBox,
			boolean isChecked) {
		if (isChecked) {
			selectedWeek.add(checkBox.getTag().toString());
		} else {
			selectedWeek.remove(checkBox.getTag().toString());
		}
		updateRepeatDesc();
	}

	/**
	 * Builds the views and wires their listeners, then loads the alarm named by the "_id" extra
	 * into them. The screen finishes when no favourite channels exist or when no row has that id.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		ThemeUtil.applyActivityTheme(this);		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alarm_setting);
		// These strings are the weekday tokens stored in weekDays, and also the box tags. Index 0
		// is Monday through index 6 for Sunday.
		alarmCategories = getResources().getStringArray(R.array.alarmCategory);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);
		hourPicker = (NumberPicker) this
				.findViewById(R.id.hourNumberPicker);
		hourPicker.setFormatter(this);
		hourPicker.setOnValueChangedListener(this);
		hourPicker.setOnScrollListener(this);
		// The hour picker covers 0–23 and the minute picker 0–59, matching HOUR_OF_DAY and MINUTE.
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		minutePicker = (NumberPicker) this
				.findViewById(R.id.minuteNnumberPicker);
		minutePicker.setFormatter(this);
		minutePicker.setOnValueChangedListener(this);
		minutePicker.setOnScrollListener(this);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setValue(calendar.get(Calendar.MINUTE));	
		stateCheckBox = (CheckBox) this
				.findViewById(R.id.alarm_checkbox_state);
		repeatDescView = (TextView) this
				.findViewById(R.id.textViewRepeatDesc);
		// The integer passed to AlarmSettingClickListener tells which box it serves: 0 for state,
		// 1 for wifi, 2 for recorder.
		stateCheckBox.setOnClickListener(new AlarmSettingClickListener(this,0));
		wifiCheckBox = (CheckBox) this
				.findViewById(R.id.auto_wifi_checkBox);
		wifiCheckBox.setOnClickListener(new AlarmSettingClickListener(this,1));
		recorderCheckBox = (CheckBox) this
				.findViewById(R.id.auto_recorder_checkBox);
		recorderCheckBox
				.setOnClickListener(new AlarmSettingClickListener(this,2));
		monCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxMon);
		tueCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxTue);
		wedCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxWed);
		thuCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxThu);
		friCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxFri);
		satCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxSat);
		sunCheckBox = (CheckBox) this
				.findViewById(R.id.checkBoxSun);
		// Check listeners and tags are set before the stored weekdays are applied below. Those
		// setChecked calls therefore fill selectedWeek through onCheckedChanged.
		monCheckBox.setOnCheckedChangeListener(this);
		monCheckBox.setTag(alarmCategories[0]);
		tueCheckBox.setOnCheckedChangeListener(this);
		tueCheckBox.setTag(alarmCategories[1]);
		wedCheckBox.setOnCheckedChangeListener(this);
		wedCheckBox.setTag(alarmCategories[2]);
		thuCheckBox.setOnCheckedChangeListener(this);
		thuCheckBox.setTag(alarmCategories[3]);
		friCheckBox.setOnCheckedChangeListener(this);
		friCheckBox.setTag(alarmCategories[4]);
		satCheckBox.setOnCheckedChangeListener(this);
		satCheckBox.setTag(alarmCategories[5]);
		sunCheckBox.setOnCheckedChangeListener(this);
		sunCheckBox.setTag(alarmCategories[6]);
		playTimeView = (TextView) this
				.findViewById(R.id.textViewPlayTime);
		playTimeSeekBar = (SeekBar) this
				.findViewById(R.id.seekBarPlayTime);
		playTimeSeekBar
				.setOnSeekBarChangeListener(new MultiSeekBarListener(this, 0));
		volumeView = (TextView) this
				.findViewById(R.id.textViewVolume);
		volumeSeekBar = (SeekBar) this
				.findViewById(R.id.seekBarVolume);	
		volumeSeekBar
				.setOnSeekBarChangeListener(new MultiSeekBarListener(this, 1));
		try {
			stationSpinner = (Spinner) this
					.findViewById(R.id.spinnerStation);
			favoriteChannels = FavoriteChannelStore
					.loadFavoritesSorted(getApplicationContext());
			if (favoriteChannels.size() > 0) {
				stationSpinner.setAdapter(new ScreenRowsAdapter(this));
			} else {
				RadioApplication
						.showCenteredLongToast(getApplication(),
								R.string.activity_alarm_must_favoritechannel);
				// finish() does not end onCreate, so the alarm loading below still runs.
				this.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A missing extra gives id 0. If findById returns null for it, the screen finishes below.
		alarmId = getIntent().getIntExtra("_id", 0);
		AlarmData data = AlarmDao.findById(getApplicationContext(), alarmId);
		if (data != null)
		{
			// The fields are collected into an array only for logging and for positional access
			// below: 0 hour, 1 minute, 2 weekDays, 3 station, 4 state, 5 wifi, 6 recorder, 7 play
			// time, 8 volume.
			String[] itemArray={data.hour,data.minute,data.weekDays,data.stationId,data.stateOn,data.wifiOn,data.recorderOn,data.playTime,data.volume};
			for(String item:itemArray)
			{
				System.out.println("load alarmData:" + item);
			}
			// An empty hour or minute string keeps the current-time default in the picker.
			if (!itemArray[0].equals(""))
			{
				int hour = Integer.parseInt(itemArray[0]);
				hourPicker.setValue(hour);
			}
			if (!itemArray[1].equals(""))
			{
				int minute = Integer.parseInt(itemArray[1]);
				minutePicker.setValue(minute);
			}
			String weekDays = itemArray[2];
			if (weekDays != null) {
				String[] weekArray = weekDays.split(",");
				for (String week : weekArray) {

					if (week.equals(alarmCategories[0])) {
						monCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[1])) {
						tueCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[2])) {
						wedCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[3])) {
						thuCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[4])) {
						friCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[5])) {
						satCheckBox.setChecked(true);
					} else if (week.equals(alarmCategories[6])) {
						sunCheckBox.setChecked(true);
					}
				}
			}
			String station = itemArray[3];
			// The spinner starts at position 0. It is then moved to the last list entry whose
			// channel ID equals the stored station, so an unknown station leaves the first
			// favourite selected.
			if (station != null) {
				if (favoriteChannels.size() > 0) {
					stationSpinner.setSelection(0);
				}
				for (int k = 0; k < favoriteChannels.size(); k++) {
					FavoriteChannel favoriteChannel = (FavoriteChannel) favoriteChannels
							.get(k);
					String channelID = favoriteChannel.getChannelID();
					if (channelID.equals(station)) {				
						stationSpinner.setSelection(k);
					}
				}
			}
			String alarmState = itemArray[4];
			if (alarmState != null) {
				// Boolean.parseBoolean is true only for "true", ignoring case, so any other stored
				// text shows the off state.
				boolean state = Boolean.parseBoolean(alarmState);
				if (state) {
					stateCheckBox.setText(R.string.activity_alarm_state_on);
				} else {
					stateCheckBox.setText(R.string.activity_alarm_state_off);
				}
				stateCheckBox.setChecked(state);
			}
			String autoOnWifi = itemArray[5];
			if (autoOnWifi != null) {
				boolean state = Boolean.parseBoolean(autoOnWifi);
				if (state) {
					wifiCheckBox.setText(R.string.confirm_yes);
				} else {
					wifiCheckBox.setText(R.string.confirm_no);
				}
				wifiCheckBox.setChecked(state);
			}
			String autoRecorder = itemArray[6];
			if (autoRecorder != null) {
				boolean state = Boolean.parseBoolean(autoRecorder);
				if (state) {
					recorderCheckBox.setText(R.string.confirm_yes);
				} else {
					recorderCheckBox.setText(R.string.confirm_no);
				}
				recorderCheckBox.setChecked(state);
			}
			String autoStop = itemArray[7];
			if (autoStop != null) {
				// A non-numeric play time throws NumberFormatException here, and onCreate has no
				// catch around it.
				int value = Integer.parseInt(autoStop);
				playTimeSeekBar.setProgress(value);
				playTimeView.setText(""+value);
			}		
			String autoVolume = itemArray[8];
			if (autoVolume != null) {
				final int[] rangeValues=VolumeHelper.getVolumeRange(getApplicationContext());
				int value = Integer.parseInt(autoVolume);
				// A stored volume of -1 is replaced by rangeValues[0]. The bar's max then becomes
				// rangeValues[1].
				if (value==-1)
				{
					value=rangeValues[0];
				}
				volumeSeekBar.setProgress(value);
				volumeView.setText(""+value);
				volumeSeekBar.setMax(rangeValues[1]);
			}
			// Refreshes the text for the once case too, since no box may have fired
			// onCheckedChanged.
			updateRepeatDesc();
		}
		else
		{
			this.finish();
		}
	}

	/**
	 * Adds the save item from the activity_alarm_setting_menu resource.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_alarm_setting_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home finishes the screen. Save builds an AlarmData from the widgets, rejects duplicates,
	 * cancels the current registrations, writes the row, shows the next trigger, and registers the
	 * next alarm again.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
		} else if (itemId == R.id.alarmSave) {
			// Without favourites there is no selected channel to save, so the save is skipped.
			if (favoriteChannels == null || favoriteChannels.size() == 0) {
				return super.onOptionsItemSelected(item);
			}
			BaseChannel favoriteChannel = (FavoriteChannel) stationSpinner
					.getSelectedItem();
			int hourValue = hourPicker.getValue();
			int minuteValue = minutePicker.getValue();
			// TreeSet.toString gives "[a, b]". Removing brackets and spaces turns it into "a,b",
			// the comma-joined form that the rescheduling code splits. An empty set becomes "",
			// which marks a one-time alarm.
			String weekDays = selectedWeek.toString().replace("[", "")
					.replace("]", "").replace(" ", "");
			Calendar plainCalendar = Calendar.getInstance();
			plainCalendar.setTimeInMillis(System.currentTimeMillis());
			plainCalendar.set(Calendar.HOUR_OF_DAY, hourValue);
			plainCalendar.set(Calendar.MINUTE, minuteValue);
			String[] itemArray={
					String.valueOf(hourValue), 
					String.valueOf(minuteValue),
					String.valueOf(weekDays),
					favoriteChannel.getChannelID(),
					String.valueOf(stateCheckBox.isChecked()),
					String.valueOf(wifiCheckBox.isChecked()),
					String.valueOf(recorderCheckBox.isChecked()),
					String.valueOf(playTimeView.getText().toString().trim()),
					String.valueOf(volumeView.getText().toString().trim())};
			for(String item1:itemArray)
			{
				System.out.println("save alarmData:" + item1);
			}	
			AlarmData alarmData = new AlarmData();
			alarmData.id = alarmId;
			alarmData.hour = itemArray[0];
			alarmData.minute = itemArray[1];
			alarmData.weekDays = itemArray[2];
			alarmData.stationId = itemArray[3];
			alarmData.stateOn = itemArray[4];
			alarmData.wifiOn = itemArray[5];
			alarmData.recorderOn = itemArray[6];
			alarmData.playTime = itemArray[7];
			alarmData.volume = itemArray[8];
			// The duplicate check runs before anything is cancelled, so a rejected save leaves the
			// existing registrations in place.
			boolean duplicate = AlarmDao.isDuplicate(
					getApplicationContext(), alarmData);
			if (duplicate) {
				RadioApplication.showLongToast(getApplicationContext(),
						R.string.alarm_duplicate);
				return super.onOptionsItemSelected(item);
			}
			// Cancellation runs before the row is written. cancelAlarms rebuilds intents from the
			// enabled rows as they stand, and these still carry the createDate the old
			// registrations used.
			cancelAlarms(getApplicationContext(), alarmCategories);
			int checkResult = AlarmDao.saveAlarm(getApplicationContext(),
					alarmData);
			// A result of -7 or -1 is reported as a duplicate. Registrations were already
			// cancelled above, so rescheduleAlarms restores the next one before returning.
			if (checkResult == -7 || checkResult == -1) {
				RadioApplication.showLongToast(getApplicationContext(),
						R.string.alarm_duplicate);
				rescheduleAlarms(getApplicationContext(),
						alarmCategories);
				return super.onOptionsItemSelected(item);
			}

			// Unchecking the state only adds this toast. The row is still saved and the reschedule
			// below still runs.
			if (!stateCheckBox.isChecked()) {
				RadioApplication.showShortToast(getApplicationContext(),
						R.string.activity_alarm_alarm_remove_all);
			}
			// The row is read back to get its createDate. scheduleAlarmFromDb finds the row by
			// createDate and shows a toast only when the alarm is enabled.
			AlarmData data = AlarmDao.findById(getApplicationContext(), alarmId);
			if (data != null)
			{
			scheduleAlarmFromDb( this,alarmCategories,data.createDate);
			}
			// This call performs the actual registration, picking across all rows rather than only
			// the one just edited.
			rescheduleAlarms(getApplicationContext(), alarmCategories);
			this.finish();
			MainActivity.sendHandlerMessage(2000);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key must match the one written in onSaveInstanceState. This runs after onCreate, so
		// the restored selectedWeek replaces the set that onCreate built from the stored weekdays.
		favoriteChannels = (ArrayList) savedInstanceState
				.getSerializable("ffavoriteChannelsav");
		weekChoiceFlag = savedInstanceState.getBoolean("weekChoiceFlag");
		selectedWeek = (TreeSet) savedInstanceState
				.getSerializable("selectedWeek");

	}

	@Override
	public final void onResume() {
		super.onResume();
		// On API 29 and later the wifi option is cleared and set to "no" on every resume, so it is
		// saved as false from this screen. Below 29 the box is only enabled.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
		{
			wifiCheckBox.setChecked(false);
			wifiCheckBox.setText(R.string.confirm_no);
		}
		else
		{
			wifiCheckBox.setEnabled(true);
		}
	}
	
	/**
	 * Saves the favourites, flag and weekday set under the keys that onRestoreInstanceState reads
	 * back.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("ffavoriteChannelsav", favoriteChannels);
		outState.putBoolean("weekChoiceFlag", weekChoiceFlag);
		outState.putSerializable("selectedWeek", selectedWeek);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the play-once text when no weekday box is checked. Otherwise it lists the selected
	 * days between two localized phrases.
	 */
	public final void updateRepeatDesc() {
		// The decision uses the boxes' checked state; the text itself is built from selectedWeek.
		// The two agree because onCheckedChanged keeps them in step.
		boolean flag = monCheckBox.isChecked() || thuCheckBox.isChecked()
				|| wedCheckBox.isChecked() || tueCheckBox.isChecked()
				|| friCheckBox.isChecked() || satCheckBox.isChecked()
				|| sunCheckBox.isChecked();

		if (!flag) {
			repeatDescView
					.setText(R.string.activity_alarm_alarm_playonce_desc);
		} else {
			// Starts from the sorted set's "a, b" form and swaps each category string for its
			// localized day name in alarmCategories order.
			String dayDesc = selectedWeek.toString().replace("[", "")
					.replace("]", "");
			Resources res=getResources();
			if (dayDesc.contains(alarmCategories[0])) {
				dayDesc = dayDesc.replace(alarmCategories[0],
						res.getString(R.string.activity_alarm_mon));
			}
			if (dayDesc.contains(alarmCategories[1])) {
				dayDesc = dayDesc.replace(alarmCategories[1],
						res.getString(R.string.activity_alarm_tue));
			}
			if (dayDesc.contains(alarmCategories[2])) {
				dayDesc = dayDesc.replace(alarmCategories[2],
						res.getString(R.string.activity_alarm_wed));
			}
			if (dayDesc.contains(alarmCategories[3])) {
				dayDesc = dayDesc.replace(alarmCategories[3],
						res.getString(R.string.activity_alarm_thu));
			}
			if (dayDesc.contains(alarmCategories[4])) {
				dayDesc = dayDesc.replace(alarmCategories[4],
						res.getString(R.string.activity_alarm_fri));
			}
			if (dayDesc.contains(alarmCategories[5])) {
				dayDesc = dayDesc.replace(alarmCategories[5],
						res.getString(R.string.activity_alarm_sat));
			}
			if (dayDesc.contains(alarmCategories[6])) {
				dayDesc = dayDesc.replace(alarmCategories[6],
						res.getString(R.string.activity_alarm_sun));
			}
			// The final text is part1, then the joined day names, then part2, separated by single
			// spaces.
			repeatDescView.setText(String.format("%s %s %s",
					res.getString(R.string.activity_alarm_alarm_everyweek_part1), dayDesc,res.getString(R.string.activity_alarm_alarm_everyweek_part2)));
		}
	}

}
