package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;

/**
 * The search screen finds the matching channels of the chosen country in the channel table, and
 * the theme screen saves the chosen theme, which the screens use from the restart on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void insertChannel(SQLiteDatabase db, String country, String category, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("CountryCode", country);
        values.put("CategoryName", category);
        values.put("ChannelID", id);
        values.put("ChannelName", name);
        values.put("ChannelMMS", "https://127.0.0.1/stream/" + id + ".mp3");
        values.put("ChannelType", "N");
        db.insertOrThrow("RadioChannel", null, values);
    }

    @Test
    public void searchIntentListsTheMatchingChannelsOfTheChosenCountry() throws Exception {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        insertChannel(db, "TW", "News", "TW0001", "Taipei News-FM");
        insertChannel(db, "TW", "News", "TW0002", "Kaohsiung News");
        insertChannel(db, "TW", "Music", "TW0003", "Music Hits");
        insertChannel(db, "HK", "News", "HK0001", "Hong Kong News");
        db.close();
        AppSettings.getSettings(context).putString("countryCode", "TW,0");
        GlobalSearchActivity.channelList.clear();

        Intent intent = new Intent(context, GlobalSearchActivity.class)
                .setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "News");
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && GlobalSearchActivity.channelList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        Set<String> found = new HashSet<>();
        for (Object channel : GlobalSearchActivity.channelList) {
            found.add(((RadioChannel) channel).getChannelID());
        }
        assertEquals(new HashSet<>(Arrays.asList("TW0001", "TW0002")), found);
        assertEquals(2, activity.channelAdapter.getCount());
        assertEquals(ListView.VISIBLE, activity.resultListView.getVisibility());
        assertEquals("News", AppSettings.getPreferenceStore(context).getString("globalSearchKeyword"));
    }

    @Test
    public void themeChoiceIsSavedAndTheAppRestarts() {
        assertEquals(0, AppSettings.getThemeMode(context));
        ChoiceThemeActivity activity = Robolectric.buildActivity(ChoiceThemeActivity.class).setup().get();

        activity.findViewById(R.id.radioButtonDark).performClick();
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(1, AppSettings.getThemeMode(context));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        ChoiceThemeActivity again = Robolectric.buildActivity(ChoiceThemeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radioButtonDark)).isChecked());
    }
}
