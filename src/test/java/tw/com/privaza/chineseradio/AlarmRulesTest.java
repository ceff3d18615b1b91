/*
 * End-to-end Robolectric tests of alarm arming. Rows are inserted through AlarmDao and armed with
 * AlarmSettingActivity.rescheduleAlarms, then the shadow AlarmManager is read for what was armed
 * and when. The PendingIntent is unpacked for its category, extras and request code. Other tests
 * drive the alarm screens, TimerBroadcastReceiver and the boot broadcast, and check the database
 * and the armed alarms afterwards. Date checks are relative to the real current time, so each
 * expected day is computed from today at run time.
 */
package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.audio.effects.AlarmData;
import database.AlarmDao;
import util.AppSettings;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.controller.TimerBroadcastReceiver;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;

/**
 * The next-firing rule: only the earliest enabled alarm is armed, at its next weekday and time
 * (or tomorrow for a one-time alarm whose time has passed), under the PendingIntent identity that
 * the lookup and the cancel rebuild; and the new-alarm screen refuses a duplicate. The alarm
 * screens create, edit and delete alarms; a fired alarm plays its channel and the re-arm broadcast
 * arms the next; the sleep timer stops playback when due; boot re-arms the alarms and the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    /**
     * The Robolectric application context, shared by the DAO calls, the receivers and the screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The weekday names from resources. They serve both as the weekDays value of a repeating alarm
     * and as the prefix of its broadcast category.
     */
    private final String[] categories = context.getResources().getStringArray(R.array.alarmCategory);
    /**
     * A shadow over the system AlarmManager, through which each test reads which alarms are armed
     * and their trigger times.
     */
    private final ShadowAlarmManager alarmManager =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Every alarm built here is enabled (stateOn "true") and plays station TW0001. An empty
     * weekDays makes it a one-time alarm.
     */
    private static AlarmData alarm(int hour, int minute, String weekDays, long createDate) {
        AlarmData data = new AlarmData();
        data.hour = String.valueOf(hour);
        data.minute = String.valueOf(minute);
        data.weekDays = weekDays;
        data.stationId = "TW0001";
        data.stateOn = "true";
        data.wifiOn = "false";
        data.recorderOn = "false";
        data.playTime = "30";
        data.volume = "8";
        data.createDate = createDate;
        return data;
    }

    /** The alarmCategory entry (index 0 = Monday) of the day this many days from today. */
    private String categoryInDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar numbers Sunday as 1 and Saturday as 7, so shifting by 5 modulo 7 moves Monday
        // to index 0. For example, Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
        return categories[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    /**
     * The check compares year and day of year rather than subtracting milliseconds, so an expected
     * day across a month or daylight-saving change still matches. Seconds must be 0, because
     * arming drops them.
     */
    private static void assertFiresOn(int daysFromToday, int hour, int minute, long triggerAtMs) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, daysFromToday);
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(triggerAtMs);
        assertEquals(expected.get(Calendar.YEAR), fires.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), fires.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, fires.get(Calendar.MINUTE));
        assertEquals(0, fires.get(Calendar.SECOND));
    }

    /**
     * Writes a favourite directly into the FavoriteChannel table, without going through a screen.
     * insertOrThrow makes a failed insert fail the test instead of passing silently.
     */
    private void addFavorite(String id, String name) {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        ContentValues favorite = new ContentValues();
        favorite.put("CountryCode", "TW");
        favorite.put("CategoryName", "News");
        favorite.put("ChannelID", id);
        favorite.put("ChannelName", name);
        favorite.put("ChannelMMS", "https://127.0.0.1/stream/" + id + ".mp3");
        favorite.put("ChannelType", "N");
        db.insertOrThrow("FavoriteChannel", null, favorite);
        db.close();
    }

    /** WelcomeActivity's look-up of a repeating alarm's broadcast (FLAG_NO_CREATE, code 399). */
    private PendingIntent lookUpRepeating(String category, AlarmData data) {
        // The category rebuilt from weekday name plus createDate is the identity the arming used.
        // With FLAG_NO_CREATE the lookup returns null when no such broadcast exists, instead of
        // creating one.
        Intent intent = new Intent(context, TimerBroadcastReceiver.class);
        intent.addCategory(category + data.createDate);
        return PendingIntent.getBroadcast(context, 399, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void onlyTheEarliestWeekdayAlarmIsArmedAtItsNextDayAndTime() {
        // Two enabled weekly alarms, two and four days ahead; the two-day one is the earlier and
        // is the only one expected to be armed.
        AlarmData inTwoDays = alarm(7, 30, categoryInDays(2), 1111L);
        inTwoDays.id = (int) AlarmDao.insertAlarm(context, inTwoDays);
        AlarmData inFourDays = alarm(6, 0, categoryInDays(4), 2222L);
        inFourDays.id = (int) AlarmDao.insertAlarm(context, inFourDays);

        AlarmSettingActivity.rescheduleAlarms(context, categories);

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        // Just one alarm is armed, even though both rows are enabled.
        assertEquals(1, armed.size());
        ShadowAlarmManager.ScheduledAlarm next = armed.get(0);
        assertFiresOn(2, 7, 30, next.getTriggerAtMs());
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertTrue(fired.hasCategory(categoryInDays(2) + 1111L));
        assertTrue(fired.getBooleanExtra("AlarmFlag", false));
        // Defaulting the extra to true makes this assertion prove the extra is present and false,
        // rather than merely absent.
        assertFalse(fired.getBooleanExtra("AlarmOnce", true));
        assertEquals(inTwoDays.id, fired.getIntExtra("_id", 0));
        // Request code 399 marks a repeating alarm; the one-time case below uses 499.
        assertEquals(399, shadowOf(next.operation).getRequestCode());

        // The look-up finds the armed broadcast; after cancelAlarms neither the alarm nor its
        // broadcast is left.
        assertNotNull(lookUpRepeating(categoryInDays(2), inTwoDays));
        AlarmSettingActivity.cancelAlarms(context, categories);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        // After cancelAlarms the lookup returns null, so the PendingIntent itself was cancelled
        // and not only removed from the AlarmManager.
        assertNull(lookUpRepeating(categoryInDays(2), inTwoDays));
    }

    @Test
    public void aOneTimeAlarmForTheCurrentMinuteIsArmedForTomorrow() {
        // The alarm is set to the current hour and minute. Because arming zeroes the seconds, its
        // time today is already past: at 10:15:30 the 10:15:00 slot has gone, so it is armed for
        // 10:15:00 tomorrow.
        Calendar now = Calendar.getInstance();
        AlarmData once = alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "", 3333L);
        once.id = (int) AlarmDao.insertAlarm(context, once);

        AlarmSettingActivity.rescheduleAlarms(context, categories);

        ShadowAlarmManager.ScheduledAlarm next = alarmManager.getNextScheduledAlarm();
        assertNotNull(next);
        assertFiresOn(1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), next.getTriggerAtMs());
        Intent fired = shadowOf(next.operation).getSavedIntent();
        // A one-time alarm's category is "once" followed by its createDate, and it uses request
        // code 499 rather than 399.
        assertTrue(fired.hasCategory("once3333"));
        assertTrue(fired.getBooleanExtra("AlarmOnce", false));
        assertEquals(499, shadowOf(next.operation).getRequestCode());
    }

    @Test
    public void theNewAlarmScreenRefusesADuplicateAndKeepsTheArmedAlarm() {
        // The screen is given a channel; the stored alarm uses that same station id.
        addFavorite("TW0001", "Taipei News");
        // Index 0 is Monday, so this alarm matches the 7:30 Monday one the screen enters below.
        AlarmDao.insertAlarm(context, alarm(7, 30, categories[0], 4444L));
        AlarmSettingActivity.rescheduleAlarms(context, categories);
        // The trigger time is kept, to show later that the refused save neither cancelled nor
        // moved the armed alarm.
        long armedAt = alarmManager.getScheduledAlarms().get(0).getTriggerAtMs();

        AlarmSettingNewActivity screen = Robolectric.buildActivity(AlarmSettingNewActivity.class).setup().get();
        screen.hourPicker.setValue(7);
        screen.minutePicker.setValue(30);
        screen.monCheckBox.setChecked(true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.alarmSave));
        // Running the main looper lets any work the save posted, including the toast, happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.alarm_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AlarmDao.loadAlarms(context).size());
        // The screen stays open after the refusal, so the user can change the time.
        assertFalse(screen.isFinishing());
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        assertEquals(1, armed.size());
        assertEquals(armedAt, armed.get(0).getTriggerAtMs());
    }

    @Test
    public void anAlarmCreatedOnItsScreenIsListedAndArmed() {
        // Exact alarms are allowed on the shadow AlarmManager before these screens save.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        addFavorite("TW0001", "Taipei News");
        AlarmMainActivity list = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        // The floating button on the list starts the new-alarm screen. That started intent is then
        // used to build the screen, as the system would.
        list.findViewById(R.id.fabIinsert).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmSettingNewActivity.class.getName(), add.getComponent().getClassName());

        AlarmSettingNewActivity screen = Robolectric.buildActivity(AlarmSettingNewActivity.class, add).setup().get();
        screen.hourPicker.setValue(6);
        screen.minutePicker.setValue(45);
        CheckBox day = screen.findViewById(R.id.checkBoxWed);
        day.setChecked(true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.alarmSave));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        List<AlarmData> rows = AlarmDao.loadAlarms(context);
        assertEquals(1, rows.size());
        AlarmData row = rows.get(0);
        // The screen stores the weekday by its name ("Wed") and saves the alarm enabled, with the
        // favourite's station.
        assertEquals("6:45 Wed TW0001 true", row.hour + ":" + row.minute + " " + row.weekDays + " " + row.stationId + " " + row.stateOn);
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        assertEquals(1, armed.size());
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(armed.get(0).getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, fires.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, fires.get(Calendar.MINUTE));
        assertTrue(fires.getTimeInMillis() > System.currentTimeMillis());
        // The armed broadcast carries the id the insert produced, which lets the receiver find
        // this row.
        assertEquals(row.id, shadowOf(armed.get(0).operation).getSavedIntent().getIntExtra("_id", 0));

        // Back on the list, the new alarm is its row.
        AlarmMainActivity shown = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        assertEquals(1, shown.alarmListView.getAdapter().getCount());
        assertEquals(row.id, ((AlarmData) shown.alarmListView.getAdapter().getItem(0)).id);
    }

    @Test
    public void anAlarmIsEditedAndDeletedFromTheList() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        addFavorite("TW0001", "Taipei News");
        AlarmDao.insertAlarm(context, alarm(7, 30, categoryInDays(3), 5555L));
        AlarmSettingActivity.rescheduleAlarms(context, categories);
        AlarmMainActivity list = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();

        // A tap on the first row starts the edit screen for that alarm.
        list.alarmListView.performItemClick(null, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), edit.getComponent().getClassName());
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class, edit).setup().get();
        // The edit screen opens filled in with the stored hour.
        assertEquals(7, screen.hourPicker.getValue());
        screen.hourPicker.setValue(9);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.alarmSave));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals("9", AlarmDao.loadAlarms(context).get(0).hour);
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        assertEquals(1, armed.size());
        // The edit is armed at the new hour with the unchanged minute, on the same weekday three
        // days ahead.
        assertFiresOn(3, 9, 30, armed.get(0).getTriggerAtMs());

        list = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        // A long press asks for confirmation, and the positive button performs the delete.
        list.alarmListView.getOnItemLongClickListener().onItemLongClick(list.alarmListView, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The delete removes the row, empties the visible list and cancels the armed alarm, all
        // together.
        assertTrue(AlarmDao.loadAlarms(context).isEmpty());
        assertEquals(0, list.alarmListView.getAdapter().getCount());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theFiredAlarmPlaysItsChannelAndTheNextAlarmIsArmed() {
        addFavorite("TW0002", "Taichung Music");
        Calendar now = Calendar.getInstance();
        // The one-time alarm at the current minute falls tomorrow, before the weekly 5:15 alarm
        // three days out, so it is the one armed first.
        AlarmData once = alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "", 6666L);
        once.stationId = "TW0002";
        once.id = (int) AlarmDao.insertAlarm(context, once);
        AlarmDao.insertAlarm(context, alarm(5, 15, categoryInDays(3), 7777L));
        AlarmSettingActivity.rescheduleAlarms(context, categories);
        // getNextScheduledAlarm returns the earliest alarm, here the one-time one, as its _id
        // shows.
        Intent fired = shadowOf(alarmManager.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(once.id, fired.getIntExtra("_id", 0));

        // The receiver is called directly with the armed intent. Idling the looper for one second
        // runs any work the receiver delayed on the main thread.
        new TimerBroadcastReceiver().onReceive(context, fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), play.getComponent().getClassName());
        // The fired alarm starts RadioService with the start action after selecting the alarm's
        // channel, TW0002.
        assertEquals("radio.action.start", play.getAction());
        assertEquals("TW0002", AppSettings.getSelectedChannel(context));
        // A one-time alarm is switched off in the database once it has fired.
        assertEquals("false", AlarmDao.getAlarm(context, once.id).stateOn);
        // The re-arm broadcast reached BootReceiver: the one-time alarm is off and the weekly one
        // is next.
        ShadowAlarmManager.ScheduledAlarm next = null;
        // Only alarms whose intent has AlarmFlag are counted, so other scheduled broadcasts are
        // ignored. The assertNull inside the loop fails if more than one alarm is armed.
        for (ShadowAlarmManager.ScheduledAlarm armed : alarmManager.getScheduledAlarms()) {
            if (shadowOf(armed.operation).getSavedIntent().getBooleanExtra("AlarmFlag", false)) {
                assertNull(next);
                next = armed;
            }
        }
        assertNotNull(next);
        assertFiresOn(3, 5, 15, next.getTriggerAtMs());
    }

    @Test
    public void theSleepTimerIsResetAndStopsPlaybackWhenDue() throws Exception {
        // The timer is due 15 minutes from now.
        long due = System.currentTimeMillis() + 15 * 60000L;
        AlarmSettingActivity.scheduleSleepTimer(context, due);
        // Cancelling right after scheduling leaves nothing armed.
        AlarmSettingActivity.cancelSleepTimer(context);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        // The due time is saved in settings, then scheduled again; the trigger must equal it
        // exactly.
        AppSettings.setSleepTime(context, due);
        AlarmSettingActivity.scheduleSleepTimer(context, due);
        ShadowAlarmManager.ScheduledAlarm timer = alarmManager.getNextScheduledAlarm();
        assertEquals(due, timer.getTriggerAtMs());

        // With this preference on and Wi-Fi enabled, the receiver has Wi-Fi to turn off when the
        // timer fires.
        AppSettings.getPreferences(context).putBoolean("timerUpOffWiFi", true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        // The broadcast as the system delivers it, on the main thread, which the receiver does
        // not hold while it waits to turn Wi-Fi off.
        long sent = System.currentTimeMillis();
        Intent fired = shadowOf(timer.operation).getSavedIntent();
        context.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast returns within three seconds of wall time, so delivery does not block the
        // main thread.
        assertTrue(System.currentTimeMillis() - sent < 3000);
        // The main looper runs on while the receiver's thread waits, as in the running app, so
        // the wake lock's own 6 s timeout releases it first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), stop.getComponent().getClassName());
        assertEquals("radio.action.sleep", stop.getAction());
        // Firing the timer clears sleepTime to 0. The -1 default separates a cleared value from a
        // missing key.
        assertEquals(0L, AppSettings.getPreferences(context).getLong("sleepTime", -1));
        RadioService service = Robolectric.buildService(RadioService.class, stop).create().startCommand(0, 1).get();
        // The service started with the sleep action stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        long end = System.currentTimeMillis() + 10000;
        // The Wi-Fi switch-off happens on another thread. The loop polls every 50 ms and gives up
        // after 10 seconds of real time, so it never waits longer than that.
        while (wifi.isWifiEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(wifi.isWifiEnabled());
        // The thread goes on to message 2000 and ends the broadcast.
        BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .map(r -> r.broadcastReceiver).filter(r -> r instanceof TimerBroadcastReceiver).findFirst().get();
        // The future of the broadcast's pending result completes once the receiver finishes it.
        // Waiting up to 10 seconds shows the broadcast was actually finished.
        assertNotNull(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(10, TimeUnit.SECONDS));
    }

    @Test
    public void bootReArmsTheNextAlarmAndTheSleepTimer() {
        AlarmDao.insertAlarm(context, alarm(7, 30, categoryInDays(2), 8888L));
        long sleep = System.currentTimeMillis() + 30 * 60000L;
        AppSettings.setSleepTime(context, sleep);

        // The boot broadcast is sent through the context, so the app's boot receiver gets it as it
        // would after a restart.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        // Two alarms are armed: the sleep timer and the next alarm.
        assertEquals(2, armed.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            // The sleep timer is recognised by its "sleepOnce" category and is armed at the saved
            // time unchanged.
            if (fires.hasCategory("sleepOnce")) {
                assertEquals(sleep, alarm.getTriggerAtMs());
            } else {
                assertTrue(fires.hasCategory(categoryInDays(2) + 8888L));
                assertFiresOn(2, 7, 30, alarm.getTriggerAtMs());
            }
        }
    }
}
