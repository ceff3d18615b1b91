/*
 * Launch screen that picks a day or night theme, shows the app version and copies device and
 * locale details into static fields on AlarmDao. It then either sends the user to country
 * selection or asks for the runtime permissions that fit the API level; below API 23 it goes
 * straight to the network check. checkNetworkAndAlert schedules background work through
 * RadioApplication.scheduleBackground, using a Handler from the UiHandler made by
 * createStartupHelper, so that helper must exist before the check runs. On every resume the saved
 * alarms are rebuilt into upcoming schedules, and the first one is probed for a live
 * PendingIntent; if none is found, a broadcast asks the app to re-arm its alarms.
 */
package tw.com.privaza.chineseradio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import task.UiTask;
import ui.NetworkUnavailableAlert;
import androidx.activity.EdgeToEdge;
import task.AppRunnable;

import app.listener.MessageDispatcher;
import app.listener.PermissionHintListener;

import app.audio.effects.AlarmData;
import app.audio.effects.CalendarAlarm;
import app.audio.effects.ThemeUtil;

import app.stream.util.StreamHelper;

import app.ui.ActivityHost;
import app.ui.UiHandler;

import database.AlarmDao;

import com.permissionx.guolindev.request.PermissionBuilder;

import storage.PreferenceStore;

import util.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import net.grandcentrix.tray.core.ItemNotFoundException;

import tw.com.privaza.chineseradio.controller.TimerBroadcastReceiver;
import tw.com.privaza.chineseradio.model.SyncLastUpdateRunnable;

public class WelcomeActivity extends ActivityHost {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Null until createStartupHelper runs; checkNetworkAndAlert dereferences it before its own try
     * block, so it must be set by then.
     */
    public WeakReference handlerRef = null;
    /**
     * Strong reference that keeps the UiHandler alive for as long as the activity, so handlerRef
     * does not clear early.
     */
    public UiHandler startupHelper = null;
    /**
     * Built in onCreate and dismissed in onDestroy if it is still showing.
     */
    public ProgressDialog progressDialog = null;
    public ProgressBar progressBar = null;
    public int pendingCount = 0;

    /**
     * Device details: the language and country come from the default Locale, the id is read from
     * preferences, the SDK level from Build, the versionName from the package and the time zone
     * from Calendar. All six AlarmDao fields are set together at the end. An exception before then
     * only prints a message and leaves every field unchanged.
     */
    public static void updateUserData(Context context) {
        try {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            PreferenceStore preferences = AppSettings.getPreferences(context);
            String fullDeviceUniqueID = null;
            try {
                // A missing key throws ItemNotFoundException, which is ignored so the id stays
                // null and a new one is made below.
                fullDeviceUniqueID = preferences.getString("deviceUniqueID");
            } catch (ItemNotFoundException e) {
            }

            if (fullDeviceUniqueID == null) {
                try {
                    // If saving fails, the new UUID is still used for this run, but it was not
                    // stored, so a later call can generate a different id.
                    fullDeviceUniqueID = UUID.randomUUID().toString();
                    preferences.putString("deviceUniqueID", fullDeviceUniqueID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String partOfID = fullDeviceUniqueID;
            int osver = Build.VERSION.SDK_INT;
            // Fallback used when the package lookup throws NameNotFoundException.
            String appver = "0.0";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appver = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            // Joins the zone ID and its long display name in the default locale with '@', e.g. an
            // ID such as Asia/Taipei followed by @ and the zone's name.
            String timezone = String.format("%s@%s", timeZone.getID(), timeZone.getDisplayName());
            AlarmDao.language = language;
            AlarmDao.country = country;
            AlarmDao.deviceId = partOfID;
            AlarmDao.osVersion = osver;
            AlarmDao.appVersion = appver;
            AlarmDao.timeZone = timezone;
        } catch (Exception e) {
            System.out.println("update user data fail");
        }

    }//updateUserData


    /*
    檢查網路並警告
     */
    public final void checkNetworkAndAlert() {
        // Reuses handlerRef while its UiHandler is alive; otherwise it wraps startupHelper in a
        // new weak reference. If both are empty, handler is null and that null is passed to every
        // task scheduled below. On the first run no network probe is made; later runs probe, then
        // schedule either sync tasks or unavailable alerts.
        WeakReference useHandlerRef = (WeakReference) (this.handlerRef.get() != null ? this.handlerRef : new WeakReference(this.startupHelper));
        Handler handler = (Handler) useHandlerRef.get();
        try {
            // Defaults to true, so only the first run takes this branch: it stores a fixed old
            // update time, clears the flag so the branch never repeats, and starts the startup
            // tasks with argument 1.
            if (AppSettings.getPreferences(this.getApplicationContext()).getBoolean("firstChannelUpdate", true)) {
                AppSettings.setChannelUpdateTime(this.getApplicationContext(), "1911-01-01 00:00:00");
                AppSettings.getPreferences(this.getApplicationContext()).putBoolean("firstChannelUpdate", false);
                (new StreamHelper(this.getApplicationContext(), handler)).scheduleStartupTasks(1);
            } else {
                boolean alive = false;

                try {
                    // The probe runs on its own thread, and join waits at most 1000 ms, so the
                    // caller (the main thread when called from onCreate) blocks for up to a
                    // second. The network counts as up only if the task's D field is non-null by
                    // then; a slower probe counts as down.
                    AppRunnable pingTask = new AppRunnable();
                    Thread pingThread = new Thread(pingTask);
                    pingThread.start();
                    pingThread.join(1000L);
                    // Reads D under the task's monitor so the value written by the probe thread is
                    // seen here.
                    synchronized (pingTask) {
                        if (pingTask.D != null) {
                            alive = true;
                        }
                    }
                } catch (Exception e) {
                    alive = false;
                }

                try {
                    if (alive) {//網路通
                        // Network up: posts kind 0 under the tag "301Alert" and the last-update
                        // sync, both with no delay.
                        RadioApplication.scheduleBackground(new MessageDispatcher(0, handler), 0L, "301Alert");
                        RadioApplication.scheduleBackground(new SyncLastUpdateRunnable(this.getApplicationContext(), handler), 0L, "syncLastUpdateRunnable");
                    } else {
                        // the 302 alert is always posted; its kind depends on how the 301 scheduling ended
                        int alertType = 3;
                        try {
                            try {
                                RadioApplication.scheduleBackground(new NetworkUnavailableAlert(this, 16, handler), 0L, "301Alert");
                                alertType = 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                alertType = 2;
                            }
                        } finally {
                            try {
                                // The 1400 ms delay makes this post run after the 301 task, which
                                // was scheduled with no delay.
                                RadioApplication.scheduleBackground(new MessageDispatcher(alertType, handler), 1400L, "302Alert");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }//if (alive) {//網路通
                } catch (Exception e) {
                    // Any failure in the branch above falls back to posting kind 4 under the same
                    // 302 tag.
                    try {
                        RadioApplication.scheduleBackground(new MessageDispatcher(4, handler), 1400L, "302Alert");
                    } catch (Exception ex) {
                        e.printStackTrace();
                    }
                }

            }//if (AppSettings.getPreferences(this.getApplicationContext()).getBoolean("firstChannelUpdate", true))

        } catch (Exception e) {
            e.printStackTrace();
        }

    }//checkNetworkAndAlert

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 to 24, clears the UI_MODE_NIGHT_MASK bits (0x30), so the override
        // configuration carries no night-mode value into the base context.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 25) {
            overrideConfiguration.uiMode &= ~0x30;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }//applyOverrideConfiguration


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Only a stored night mode of 1 selects the night theme. setTheme must run before
            // super.onCreate and setContentView so the layout inflates with it; if reading the
            // setting throws, the theme from the manifest stays.
            if (AppSettings.getNightMode(this) != 1) {//light mode
                setTheme(R.style.AppThemeNoActionBarFullScreen);
            } else {
                setTheme(R.style.AppThemeNoActionBarFullScreenNight);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only ConcurrentModificationException is caught here; any other exception from these
            // calls leaves onCreate.
            EdgeToEdge.enable(this);
            super.onCreate(savedInstanceState);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        // Outside any try, so a failure to inflate the layout stops onCreate.
        this.setContentView(R.layout.activity_welcome);

        try {
            this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar2);
            TextView tv = (TextView) this.findViewById(R.id.textviewVersion);
            String version = null;
            try {
                PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                version = pi.versionName;
                tv.setText(version);
                // The bar moves to 7 only when the version lookup succeeds; on
                // NameNotFoundException the label is blanked and the bar is left as it was.
                this.progressBar.setProgress(7);
            } catch (PackageManager.NameNotFoundException e) {
                tv.setText("");
            }

            updateUserData(this.getApplicationContext());
            int themeResId = ThemeUtil.getThemeResId(this);
            this.progressDialog = new ProgressDialog(this, themeResId);
            this.progressDialog.setTitle(R.string.app_name);
            this.progressDialog.setIcon( R.mipmap.ic_launcher);
            this.progressDialog.setMessage(this.getResources().getString(R.string.first_time_running));
            // An empty country code means no country has been chosen: UiTask 19 is scheduled after
            // 1000 ms and onCreate returns, so no permission request or network check happens on
            // this pass.
            if (AppSettings.getCountryCode(this.getApplicationContext()).equals("")) {
                RadioApplication.scheduleBackground(new UiTask(19, this), 1000L, "choiceCountryActivity");
                // no country chosen yet: skip the permission requests
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, including that early return and any exception, so
            // handlerRef and startupHelper are set before any later network check.
            this.createStartupHelper();
        }

        try {
            // API 33 and up asks for audio and notification permissions, 30 to 32 for storage
            // read, and 23 to 29 for storage read and write. Below 23 there are no runtime
            // prompts, so the network check runs at once.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT >= 33) {
                    this.requestMediaPermissions();
                } else if (Build.VERSION.SDK_INT >= 30) {
                    this.requestStoragePermission();
                } else {
                    this.requestLegacyPermissions();
                }
            } else {
                this.checkNetworkAndAlert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//onCreate


    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Dismissing a dialog that is still showing before the window is gone avoids Android's
            // leaked-window error.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//onDestroy


    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Does nothing when there are no saved alarms. A false result from hasActiveAlarm
            // re-arms at once. A true result re-arms only when the system reports no next alarm
            // clock on API 21 and up.
            ArrayList<AlarmData> alarmList = AlarmDao.getAlarms(this);
            String[] categories = this.getResources().getStringArray(R.array.alarmCategory);
            if (alarmList != null && alarmList.size() != 0) {
                if (hasActiveAlarm(alarmList, categories)) {
                    System.out.println("Alarm is already active");
                    if (Build.VERSION.SDK_INT >= 21) {
                        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                        // A matching PendingIntent can exist while the system holds no alarm
                        // clock; in that case the alarms are re-armed anyway.
                        AlarmManager.AlarmClockInfo cinfo = manager.getNextAlarmClock();
                        if (cinfo != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(cinfo.getTriggerTime());
                            System.out.printf("Alarm active time: %tc%n", calendar);
                        } else {
                            this.resetAlarm();
                        }
                    }
                } else {
                    this.resetAlarm();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    } //onResume


    /*
    檢查是否有 即將要觸發的設定alarm
     */
    public final boolean hasActiveAlarm(ArrayList<AlarmData> alarmList, String[] categories) {

        // Builds the next firing for each alarm into a TreeSet and takes its first element by
        // CalendarAlarm's own ordering. It then checks only that one alarm, as a repeating or a
        // one-shot alarm. Any exception, such as a non-numeric hour or minute, gives false.
        boolean foundAlarm = false;
        TreeSet<CalendarAlarm> calendarAlarms = new TreeSet();
        if (alarmList.size() == 0) {
            return false;
        } else {
            try {
                for (int i = 0; i < alarmList.size(); i++) {
                    AlarmData alarmData = (AlarmData) alarmList.get(i);
                    int hour = Integer.parseInt(alarmData.hour);
                    int min = Integer.parseInt(alarmData.minute);
                    // Today at the alarm's hour and minute; seconds and milliseconds are kept from
                    // the current time.
                    Calendar calendarTime = Calendar.getInstance();
                    calendarTime.setTimeInMillis(System.currentTimeMillis());
                    calendarTime.set(Calendar.HOUR_OF_DAY, hour);
                    calendarTime.set(Calendar.MINUTE, min);
                    Calendar now = Calendar.getInstance();
                    int week = now.get(Calendar.DAY_OF_WEEK);
                    // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7; for example,
                    // Sunday gives week 1, so day 0, which becomes 7.
                    int day = week - 1;
                    if (day == 0) {
                        day = 7;
                    }

                    String enableWeekSettings = null;
                    Calendar millis = null;
                    // A blank or null weekDays means a one-shot alarm. Otherwise it is a comma
                    // list whose entries are matched exactly against categories[0..6], taken in
                    // that order as Monday to Sunday; entries that do not match are ignored.
                    if (alarmData.weekDays != null && alarmData.weekDays.trim().length() != 0) {
                        boolean hasMon = false;
                        boolean hasTue = false;
                        boolean hasWed = false;
                        boolean hasThu = false;
                        boolean hasFri = false;
                        boolean hasSat = false;
                        boolean hasSun = false;
                        enableWeekSettings = alarmData.weekDays;
                        String[] weekDays = enableWeekSettings.split(",");
                        int count = weekDays.length;

                        int index;
                        for (index = 0; index < count; ++index) {
                            String day1 = weekDays[index];
                            if (day1.equals(categories[0])) {
                                hasMon = true;
                            } else if (day1.equals(categories[1])) {
                                hasTue = true;
                            } else if (day1.equals(categories[2])) {
                                hasWed = true;
                            } else if (day1.equals(categories[3])) {
                                hasThu = true;
                            } else if (day1.equals(categories[4])) {
                                hasFri = true;
                            } else if (day1.equals(categories[5])) {
                                hasSat = true;
                            } else if (day1.equals(categories[6])) {
                                hasSun = true;
                            }
                        }

                        // The alarm time is still ahead today, so a target day equal to today gets
                        // offset 0. Days after today get target minus day, and earlier days get 7
                        // minus day plus target. Trace: on a Wednesday (day 3), Wednesday gives 0,
                        // Friday gives 2 and Monday gives 4 plus 1, which is 5 days ahead.
                        if (calendarTime.getTimeInMillis() > now.getTimeInMillis()) {
                            if (hasMon) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 1 ? 1 - day : Math.abs(day - 7) + 1);
                                calendarAlarms.add( AlarmSettingActivity.createRepeatSchedule(millis, categories[0], alarmData));
                            }

                            if (hasTue) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 2 ? 2 - day : Math.abs(day - 7) + 2);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[1], alarmData));
                            }

                            if (hasWed) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 3 ? 3 - day : Math.abs(day - 7) + 3);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[2], alarmData));
                            }

                            if (hasThu) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 4 ? 4 - day : Math.abs(day - 7) + 4);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[3], alarmData));
                            }

                            if (hasFri) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 5 ? 5 - day : Math.abs(day - 7) + 5);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[4], alarmData));
                            }

                            if (hasSat) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 6 ? 6 - day : Math.abs(day - 7) + 6);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[5], alarmData));
                            }

                            if (hasSun) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day <= 7 ? 7 - day : Math.abs(day - 7) + 7);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[6], alarmData));
                            }
                        } else {
                            // The time has already passed today, so the test is a strict < and
                            // today's own weekday moves a full week ahead. Trace: on a Wednesday
                            // (day 3), Wednesday gives 4 plus 3, which is 7, and Thursday still
                            // gives 1.
                            if (hasMon) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 1 ? 1 - day : Math.abs(day - 7) + 1);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[0], alarmData));
                            }

                            if (hasTue) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 2 ? 2 - day : Math.abs(day - 7) + 2);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[1], alarmData));
                            }

                            if (hasWed) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 3 ? 3 - day : Math.abs(day - 7) + 3);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[2], alarmData));
                            }

                            if (hasThu) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 4 ? 4 - day : Math.abs(day - 7) + 4);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[3], alarmData));
                            }

                            if (hasFri) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 5 ? 5 - day : Math.abs(day - 7) + 5);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[4], alarmData));
                            }

                            if (hasSat) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 6 ? 6 - day : Math.abs(day - 7) + 6);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[5], alarmData));
                            }

                            if (hasSun) {
                                millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day < 7 ? 7 - day : Math.abs(day - 7) + 7);
                                calendarAlarms.add(AlarmSettingActivity.createRepeatSchedule(millis, categories[6], alarmData));
                            }
                        }

                    } else {
                        // A one-shot alarm fires today (offset 0) if its time is still ahead;
                        // otherwise the condition day + 1 >= day always holds, so the offset is 1,
                        // which is tomorrow.
                        if (calendarTime.getTimeInMillis() > now.getTimeInMillis()) {
                            millis = AlarmSettingActivity.calculateAlarmTime(hour, min, 0);
                            calendarAlarms.add(AlarmSettingActivity.createOnceSchedule(millis, alarmData));
                        } else {
                            millis = AlarmSettingActivity.calculateAlarmTime(hour, min, day + 1 >= day ? day + 1 - day : day + 1 + Math.abs(day - 7));
                            calendarAlarms.add(AlarmSettingActivity.createOnceSchedule(millis, alarmData));
                        }

                    }
                }

                // If every alarm has weekDays but none of the entries match a category, the set is
                // empty. first() then throws NoSuchElementException, which the catch turns into
                // false.
                AlarmData willAc = ((CalendarAlarm) calendarAlarms.first()).repeat;
                if (willAc.weekDays != null && willAc.weekDays.trim().length() != 0) {
                    foundAlarm = hasRepeatingAlarm(categories, willAc);
                    return foundAlarm;//檢查重複排程count
                } else {
                    foundAlarm = hasOnceAlarm(willAc);
                    return foundAlarm;//檢查單次排程count
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }//hasActiveAlarm


    /*
    檢查一次性排程
     */
    public final boolean hasOnceAlarm(AlarmData willAc) {
        // Returns false whenever the exact-alarm permission check fails, before any probe is made.
        boolean foundAlarm = false;
        if (!RadioApplication.checkExactAlarmPermission(this, null, false, false)) {
            return false;
        } else {
            // Rebuilds the scheduling Intent so that FLAG_NO_CREATE returns only a PendingIntent
            // that already exists; it creates none. Matching compares the component and
            // categories, not extras, so the category "once" plus createDate and request code 499
            // must equal the values used when the alarm was set.
            Intent intent = new Intent(this, TimerBroadcastReceiver.class);
            intent.putExtra("AlarmFlag", true);
            intent.putExtra("AlarmOnce", true);
            intent.putExtra("_id", willAc.id);
            intent.addCategory("once" + willAc.createDate);
            int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent piq = PendingIntent.getBroadcast(this, 499, intent, flag);
            if (piq != null) {
                foundAlarm = true;
            }

            System.out.println("check alarm>>once  , " + willAc + " , " + foundAlarm);
            return foundAlarm;
        }
    }//hasOnceAlarm


    /**
     * Probes one Intent for each category string, with the category name plus createDate and
     * request code 399, and stops at the first PendingIntent that exists. All seven categories are
     * probed, not only the days listed in weekDays. The result is false if the exact-alarm check
     * fails or no probe matches.
     */
    public final boolean hasRepeatingAlarm(String[] categories, AlarmData willAc) {
        if (!RadioApplication.checkExactAlarmPermission(this, null, false, false)) {
            return false;
        } else {
            boolean foundAlarm = false;
            String[] categoryList = categories;
            int count = categories.length;

            for(int index = 0; index < count; ++index) {
                String category = categoryList[index];
                Intent intent = new Intent(this, TimerBroadcastReceiver.class);
                intent.putExtra("AlarmFlag", true);
                intent.putExtra("AlarmOnce", false);
                intent.putExtra("_id", willAc.id);
                intent.addCategory(category + willAc.createDate);
                int flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent piq = PendingIntent.getBroadcast(this, 399, intent, flag);
                if (piq != null) {
                    foundAlarm = true;
                } else {
                    foundAlarm = false;
                }

                if (foundAlarm) {
                    break;//有任一天有符合重複排程觸發 就跳出判斷
                }
            }//for

            System.out.println("check alarm>>" + willAc + " , " + foundAlarm);
            return foundAlarm;
        }
    }//hasRepeatingAlarm


    /**
     * Each request method passes its own codes to PermissionHintListener: 0 to 2 for media, 3 to 5
     * for storage and 6 to 8 for legacy. In each triple they go to the explain-reason callback,
     * the forward-to-settings callback and the request result, in that order.
     */
    public final void requestStoragePermission() {
        ArrayList<String> permissionList = new ArrayList();
        StreamHelper streamHelper;

        permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
        // Unlike the media request, any exception here is caught and printed, so onCreate carries
        // on.
        try {
            streamHelper = new StreamHelper(this);
            PermissionBuilder permissionRequest = streamHelper.splitPermissions(permissionList);
            PermissionHintListener pdgListner = new PermissionHintListener(this, 3);
            permissionRequest.explainReasonCallback = pdgListner;
            PermissionHintListener sListner = new PermissionHintListener(this, 4);
            permissionRequest.forwardToSettingsCallback = sListner;
            PermissionHintListener deniedListner = new PermissionHintListener(this, 5);
            permissionRequest.request(deniedListner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//requestStoragePermission


    public final void requestMediaPermissions() {
        ArrayList<String> permissionList = new ArrayList();
        StreamHelper streamHelper;

        // Both are runtime permissions on API 33 and up, which is the only level that calls this
        // method.
        permissionList.add("android.permission.READ_MEDIA_AUDIO");
        permissionList.add("android.permission.POST_NOTIFICATIONS");

        streamHelper = new StreamHelper(this);
        PermissionBuilder permissionRequest = streamHelper.splitPermissions(permissionList);
        PermissionHintListener pdgListner = new PermissionHintListener(this, 0);
        permissionRequest.explainReasonCallback = pdgListner;
        PermissionHintListener sListner = new PermissionHintListener(this, 1);
        permissionRequest.forwardToSettingsCallback = sListner;
        PermissionHintListener deniedListner = new PermissionHintListener(this, 2);
        permissionRequest.request(deniedListner);

    }//requestMediaPermissions


    public final void requestLegacyPermissions() {
        ArrayList<String> permissionList = new ArrayList();


        // Always true when reached from onCreate, which calls this only on API 23 to 29; below 23
        // the list stays empty and nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (!permissionList.isEmpty()) {
            StreamHelper streamHelper = new StreamHelper(this);
            PermissionBuilder permissionRequest = streamHelper.splitPermissions(permissionList);
            PermissionHintListener pdgListner = new PermissionHintListener(this, 6);
            permissionRequest.explainReasonCallback = pdgListner;
            PermissionHintListener sListner = new PermissionHintListener(this, 7);
            permissionRequest.forwardToSettingsCallback = sListner;
            PermissionHintListener deniedListner = new PermissionHintListener(this, 8);
            permissionRequest.request(deniedListner);
        }

    }//requestLegacyPermissions


    public final void createStartupHelper() {
        // Each call replaces the previous UiHandler, and handlerRef is pointed at the new one.
        this.startupHelper = new UiHandler(this);
        this.handlerRef = new WeakReference(this.startupHelper);
    }


    public final void resetAlarm() {
        // Sends nothing when the exact-alarm check fails. setPackage limits the custom
        // boot-receiver action to receivers in this app.
        if (RadioApplication.checkExactAlarmPermission(this, null, false, false)) {
            Intent intent = new Intent();
            intent.setPackage(this.getApplicationContext().getPackageName());
            intent.setAction(this.getString(R.string.custom_boot_receiver_action));
            this.sendBroadcast(intent);
            System.out.println("---Resetting Alarm to active");
        }
    }


    @Override
    public final AssetManager getAssets() {
        // Returns the Resources' AssetManager instead of the one from the base context.
        return this.getResources().getAssets();
    }



    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; nothing in this activity is rebuilt on a configuration
        // change.
        super.onConfigurationChanged(newConfig);
    }

}
