package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.audio.effects.AlarmData;
import database.AlarmDao;
import tw.com.privaza.chineseradio.controller.TimerBroadcastReceiver;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;

/**
 * The next-firing rule: only the earliest enabled alarm is armed, at its next weekday and time
 * (or tomorrow for a one-time alarm whose time has passed), under the PendingIntent identity that
 * the lookup and the cancel rebuild; and the new-alarm screen refuses a duplicate.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] categories = context.getResources().getStringArray(R.array.alarmCategory);
    private final ShadowAlarmManager alarmManager =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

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
        return categories[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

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

    /** WelcomeActivity's look-up of a repeating alarm's broadcast (FLAG_NO_CREATE, code 399). */
    private PendingIntent lookUpRepeating(String category, AlarmData data) {
        Intent intent = new Intent(context, TimerBroadcastReceiver.class);
        intent.addCategory(category + data.createDate);
        return PendingIntent.getBroadcast(context, 399, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void onlyTheEarliestWeekdayAlarmIsArmedAtItsNextDayAndTime() {
        AlarmData inTwoDays = alarm(7, 30, categoryInDays(2), 1111L);
        inTwoDays.id = (int) AlarmDao.insertAlarm(context, inTwoDays);
        AlarmData inFourDays = alarm(6, 0, categoryInDays(4), 2222L);
        inFourDays.id = (int) AlarmDao.insertAlarm(context, inFourDays);

        AlarmSettingActivity.rescheduleAlarms(context, categories);

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        assertEquals(1, armed.size());
        ShadowAlarmManager.ScheduledAlarm next = armed.get(0);
        assertFiresOn(2, 7, 30, next.getTriggerAtMs());
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertTrue(fired.hasCategory(categoryInDays(2) + 1111L));
        assertTrue(fired.getBooleanExtra("AlarmFlag", false));
        assertFalse(fired.getBooleanExtra("AlarmOnce", true));
        assertEquals(inTwoDays.id, fired.getIntExtra("_id", 0));
        assertEquals(399, shadowOf(next.operation).getRequestCode());

        // The look-up finds the armed broadcast; after cancelAlarms neither the alarm nor its
        // broadcast is left.
        assertNotNull(lookUpRepeating(categoryInDays(2), inTwoDays));
        AlarmSettingActivity.cancelAlarms(context, categories);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertNull(lookUpRepeating(categoryInDays(2), inTwoDays));
    }

    @Test
    public void aOneTimeAlarmForTheCurrentMinuteIsArmedForTomorrow() {
        Calendar now = Calendar.getInstance();
        AlarmData once = alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "", 3333L);
        once.id = (int) AlarmDao.insertAlarm(context, once);

        AlarmSettingActivity.rescheduleAlarms(context, categories);

        ShadowAlarmManager.ScheduledAlarm next = alarmManager.getNextScheduledAlarm();
        assertNotNull(next);
        assertFiresOn(1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), next.getTriggerAtMs());
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertTrue(fired.hasCategory("once3333"));
        assertTrue(fired.getBooleanExtra("AlarmOnce", false));
        assertEquals(499, shadowOf(next.operation).getRequestCode());
    }

    @Test
    public void theNewAlarmScreenRefusesADuplicateAndKeepsTheArmedAlarm() {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        ContentValues favorite = new ContentValues();
        favorite.put("CountryCode", "TW");
        favorite.put("CategoryName", "News");
        favorite.put("ChannelID", "TW0001");
        favorite.put("ChannelName", "Taipei News");
        favorite.put("ChannelMMS", "https://127.0.0.1/stream/TW0001.mp3");
        favorite.put("ChannelType", "N");
        db.insertOrThrow("FavoriteChannel", null, favorite);
        db.close();
        AlarmDao.insertAlarm(context, alarm(7, 30, categories[0], 4444L));
        AlarmSettingActivity.rescheduleAlarms(context, categories);
        long armedAt = alarmManager.getScheduledAlarms().get(0).getTriggerAtMs();

        AlarmSettingNewActivity screen = Robolectric.buildActivity(AlarmSettingNewActivity.class).setup().get();
        screen.hourPicker.setValue(7);
        screen.minutePicker.setValue(30);
        screen.monCheckBox.setChecked(true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.alarmSave));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.alarm_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AlarmDao.loadAlarms(context).size());
        assertFalse(screen.isFinishing());
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarmManager.getScheduledAlarms();
        assertEquals(1, armed.size());
        assertEquals(armedAt, armed.get(0).getTriggerAtMs());
    }
}
