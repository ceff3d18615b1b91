/*
 * Robolectric tests of AlarmDao run against the application's own database. Each test builds rows
 * with alarm(), stores them through insertAlarm and reads them back through the DAO's load, find
 * and duplicate-check methods. The tests cover three rules: an alarm being edited is not a
 * duplicate of its own row, only enabled alarms are loaded for arming, and saving an edit keeps
 * the stored createDate.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.audio.effects.AlarmData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmDaoTest {

    /**
     * Builds a complete row in which every test varies only hour, minute, stateOn and createDate.
     * The weekDays value is empty and the station is fixed, so two rows built for the same hour
     * and minute differ in nothing else the duplicate check could compare.
     */
    private static AlarmData alarm(String hour, String minute, String state, long createDate) {
        AlarmData data = new AlarmData();
        data.hour = hour;
        data.minute = minute;
        data.weekDays = "";
        data.stationId = "HK01";
        data.stateOn = state;
        data.wifiOn = "false";
        data.recorderOn = "false";
        data.playTime = "30";
        data.volume = "-1";
        data.createDate = createDate;
        return data;
    }

    @Test
    public void duplicateCheckWhileEditingIgnoresTheSameId() {
        Context context = RuntimeEnvironment.getApplication();
        long id = AlarmDao.insertAlarm(context, alarm("7", "30", "true", 1000L));
        assertTrue(id > 0);

        AlarmData edited = alarm("7", "30", "true", 0L);
        // The edited copy carries the stored row's id, which lets isDuplicate skip that row and
        // report no clash at the same time.
        edited.id = (int) id;
        assertFalse(AlarmDao.isDuplicate(context, edited));
        // A new alarm (id 0) at the same time is a duplicate and is not inserted.
        assertTrue(AlarmDao.containsAlarm(context, alarm("7", "30", "true", 2000L)));
        // This insert is refused even though its stateOn is "false", so a disabled alarm gets no
        // exemption at a time already in use; the -7 result stands in place of a row id.
        assertEquals(-7L, AlarmDao.insertAlarm(context, alarm("7", "30", "false", 2000L)));
    }

    @Test
    public void onlyEnabledAlarmsAreLoadedForArming() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmDao.insertAlarm(context, alarm("6", "0", "true", 1000L));
        AlarmDao.insertAlarm(context, alarm("8", "15", "false", 2000L));

        // Of the two rows, loadAllAlarms returns only the one with stateOn "true". It agrees in
        // count with loadEnabledAlarms, while loadAlarms returns both.
        ArrayList<AlarmData> armed = AlarmDao.loadAllAlarms(context);
        assertEquals(1, armed.size());
        assertEquals("6", armed.get(0).hour);
        assertEquals(1, AlarmDao.loadEnabledAlarms(context).size());
        assertEquals(2, AlarmDao.loadAlarms(context).size());
    }

    @Test
    public void saveKeepsTheStoredCreateDate() {
        Context context = RuntimeEnvironment.getApplication();
        int id = (int) AlarmDao.insertAlarm(context, alarm("7", "0", "true", 123456789L));

        // The edit screen builds its AlarmData without createDate.
        AlarmData edited = alarm("9", "45", "true", 0L);
        edited.id = id;
        // The save matches the row by id, and the 1 asserted is the single stored row it changes.
        assertEquals(1, AlarmDao.saveAlarm(context, edited));

        AlarmData stored = AlarmDao.findById(context, id);
        assertEquals("9", stored.hour);
        assertEquals("45", stored.minute);
        // The edit's createDate of 0 did not overwrite the stored value. createDate also goes into
        // the alarm's broadcast category, so keeping it keeps that identity stable.
        assertEquals(123456789L, stored.createDate);
    }
}
