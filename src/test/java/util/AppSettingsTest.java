/*
 * Checks that the app's preference accessors all read and write one shared store: absent keys give
 * the caller's defaults or throw, values written through one accessor are seen through every
 * other, and values written under one key come back through each alias getter. The first test
 * writes through setters and reads through different getters. The second writes once and checks
 * every alias reads the same value.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import net.grandcentrix.tray.core.ItemNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.PreferenceStore;

/**
 * Running under Robolectric with the plain framework Application means no app-specific Application
 * class is started for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storeRoundTripWithDefaults() throws Exception {
        PreferenceStore store = AppSettings.getPreferences(context);
        // The keys are unset here, so each getter returns the default passed in: 1 and true.
        assertEquals(1, store.getInt("retryCount", 1));
        assertTrue(store.getBoolean("alarmClockAction", true));
        // These are the accessors' own fallbacks when nothing is stored: "S" for play state and an
        // empty country code.
        assertEquals("S", AppSettings.getPlayState(context));
        assertEquals("", AppSettings.getCountryCode(context));
        // getString with no default has nothing to return for an absent key, so it must throw;
        // reaching fail means it did not.
        try {
            store.getString("sleepTime");
            fail("a missing key must throw ItemNotFoundException");
        } catch (ItemNotFoundException expected) {
        }

        store.putInt("retryCount", 3);
        store.putBoolean("alarmClockAction", false);
        // Values are stored as longs and later read back as the text "1234" and "5678".
        AppSettings.setSleepTime(context, 1234L);
        AppSettings.setRecordPosition(context, 5678L);

        // Every accessor reaches the same store, settings.AppSettings's instance included.
        assertEquals(3, AppSettings.get(context).getInt("retryCount", 1));
        assertFalse(settings.AppSettings.getInstance(context).getBoolean("alarmClockAction", true));
        // Values written as longs read back as text, the way the callers parse them.
        assertEquals("1234", AppSettings.getSettings(context).getString("sleepTime"));
        assertEquals("5678", AppSettings.fromContext(context).getString("mpRecPosition"));
    }

    @Test
    public void oneValueReadThroughEachAlias() {
        AppSettings.setPlayerStatus(context, "P");
        assertEquals("P", AppSettings.getPlayState(context));
        assertEquals("P", AppSettings.getPlayStatus(context));
        assertEquals("P", PreferenceUtils.getProgramMode(context));

        // The lifecycle value 30 is stored under the key that getClientMode reads.
        AppSettings.recordLifecycleEvent(context, 30);
        assertEquals(30, AppSettings.getClientMode(context));

        // Written the way EqualizerSeekListener writes it.
        AppSettings.getPreferences(context).putShort("loudnessStrengthValue", (short) 5000);
        // The value is written as a short but read as an int, so 5000 must survive the widening
        // unchanged.
        assertEquals(5000, AppSettings.getInputGain(context));
        assertEquals(5000, AppSettings.getLoudness(context));
        assertEquals(5000, AppSettings.getLoudnessGain(context));

        // Written the way AboutActivity writes a picked recording folder.
        AppSettings.getPreferences(context).setInt("recorderPathState", 2);
        AppSettings.getPreferences(context).setString("curstomRecorderPath", "content://tree/primary");
        // A path type of 2 set through setInt comes back through three differently named getters.
        assertEquals(2, AppSettings.getRecordPathType(context));
        assertEquals(2, AppSettings.getStorageMode(context));
        assertEquals(2, AppSettings.getSourceMode(context));
        assertEquals("content://tree/primary", AppSettings.getRecorderTreeUri(context));
        assertEquals("content://tree/primary", AppSettings.getTreeUriString(context));
        assertEquals("content://tree/primary", AppSettings.getFolderUri(context));
    }
}
