package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.favorites.FavoriteChannelStore;
import app.listener.ChannelFragment;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.ChannelViewHolder;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;
import webservice.WebService;

/**
 * The main screen: the three tabs over the channel database, bound to RadioService; a channel
 * tap plays it and its star makes it a favourite; the drawer's station update and the search
 * menu item; the web service's notice and channel version on resume.
 */
@RunWith(RobolectricTestRunner.class)
// the stand-in's server side is the JDK's TLS, whose setup fails with Conscrypt as the first provider
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {

    private Application app;
    /**
     * Kept so a test can read which client messenger the running service holds.
     */
    private RadioService service;

    @Before
    public void setUp() throws Exception {
        app = StandIns.start();
        // Clearing here leaves only the requests made by the test's own steps in the record.
        WebService.received.clear();
        service = Robolectric.setupService(RadioService.class);
        // Without this binding the activity's bindService never reaches the service, and
        // main.serviceBound stays unset.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(null));
        // The same form the country screen stores, code then position, so the main screen opens
        // straight onto the HK rows.
        AppSettings.getSettings(app).putString("countryCode", "HK,1");
        SQLiteDatabase db = new RadioChannelDbHelper(app).getWritableDatabase();
        insertChannel(db, "News", "HK0001", "StandIn News-Kowloon");
        insertChannel(db, "Music", "HK0002", "StandIn Music-Sha Tin");
        // HK9999 stands for a station the service no longer lists: after the drawer update, group
        // 0 goes from HK0001, HK9999 to HK0001, HK0004.
        insertChannel(db, "News", "HK9999", "StandIn Old-Nowhere");
        db.close();
    }

    private static void insertChannel(SQLiteDatabase db, String category, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("CountryCode", "HK");
        values.put("CategoryName", category);
        values.put("ChannelID", id);
        values.put("ChannelName", name);
        values.put("ChannelMMS", "https://127.0.0.1:18443/stream/" + id + ".mp3");
        values.put("ChannelType", "N");
        // insertOrThrow makes a rejected row fail setup at once, instead of returning -1 and
        // leaving a table that is silently short.
        db.insertOrThrow("RadioChannel", null, values);
    }

    @Test
    public void theTabsShowTheDatabaseChannelsTheServiceHasTheClientAndATapPlaysAndStars() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.favorites_title), tabs.getTabAt(1).getText().toString());
        ChannelFragment page = (ChannelFragment) main.pagerAdapter.fragmentList.get(0);
        // Group 0 is News and group 1 is Music, and the children appear in insertion order.
        assertEquals(Arrays.asList("HK0001", "HK9999"), ids(page, 0));
        assertEquals(Arrays.asList("HK0002"), ids(page, 1));

        // the connection registered the screen's messenger with 9991
        assertTrue(main.serviceBound);
        assertEquals(main.replyMessenger, RadioService.getClientMessenger(service));

        ExpandableListView list = page.listView;
        // Once group 0 is expanded, list position 0 is its header and position 1 is its first
        // child, HK0001. The click below therefore targets that row.
        list.expandGroup(0);
        settle();
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        // Idling for a whole second also runs delayed posts, not just those due now, so the play
        // request and the service start have happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("HK0001", AppSettings.getPreferences(app).getString("playChannelID"));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The tap's start request is the latest one, because setup may have started the service
        // earlier.
        Intent start = started.get(started.size() - 1);
        assertEquals("radio.action.start", start.getAction());
        assertEquals(RadioService.class.getName(), start.getComponent().getClassName());

        ((ChannelViewHolder) row.getTag()).favoriteButton.performClick();
        settle();
        assertNotNull(FavoriteChannelStore.findFavorite(app, "HK0001"));
        ListView favorites = main.findViewById(R.id.favoriteListView);
        assertEquals(1, favorites.getAdapter().getCount());
    }

    @Test
    public void theDrawerUpdatesTheStationsFromTheServiceAndTheSearchItemOpensTheSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Cleared after setup so that index 0 below is the drawer's update request and not a
        // request made at startup.
        WebService.received.clear();

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_update_station, 0);
        settle();

        assertEquals("api/LastUpdateV2", WebService.received.get(0).get("path"));
        ChannelFragment page = (ChannelFragment) main.pagerAdapter.fragmentList.get(0);
        assertEquals(Arrays.asList("HK0001", "HK0004"), ids(page, 0));
        assertEquals(Arrays.asList("HK0003", "HK0002"), ids(page, 1));
        // The wait layout is hidden again only once the update has finished and the lists have
        // reloaded.
        assertEquals(View.GONE, main.waitLayout.getVisibility());

        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        assertEquals(GlobalSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onResumeTheServiceNoticeShowsOnceAndANewerChannelVersionOffersAnUpdate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        String notice = "Welcome to the stand-in web service (HK).";
        List<String> messages = shownMessages();
        // after the battery-optimisation prompt of the first resumes
        assertEquals(Arrays.asList(notice, app.getString(R.string.channel_update_confirm_title)),
                messages.subList(1, messages.size()));

        WebService.received.clear();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that starts the update here. Afterwards the stored
        // channelVersion is 3.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("api/LastUpdateV2", WebService.received.get(0).get("path"));
        assertEquals(3, AppSettings.getPreferences(app).getInt("channelVersion", 0));

        // The reset clears the record of shown dialogs, so the second screen's dialogs are counted
        // alone. The notice does not come back and no update is offered, leaving only the battery
        // hint.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(Arrays.asList(app.getString(R.string.battery_optimiz_hint)), shownMessages());
    }

    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each shown dialog is read through its standard message view. A dialog without one
            // would throw here.
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    private static List<String> ids(ChannelFragment page, int group) {
        List<String> ids = new ArrayList<>();
        // A list rather than a set, so the checks also fix the order within each group.
        for (int child = 0; child < page.channelAdapter.getChildrenCount(group); child++) {
            ids.add(((RadioChannel) page.channelAdapter.getChild(group, child)).getChannelID());
        }
        return ids;
    }

    /** Runs the app's background tasks due now, then the main looper, twice (replies start more tasks). */
    private static void settle() throws InterruptedException {
        // await blocks the test thread until the latch task has run on the background scheduler,
        // failing after 30 seconds. idle() then runs whatever that work posted to the main looper.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            RadioApplication.scheduleBackground(done::countDown, 0L, "latch");
            assertTrue(done.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
