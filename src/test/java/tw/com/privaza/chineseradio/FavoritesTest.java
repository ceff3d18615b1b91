/*
 * Robolectric tests of favourites on the main screen, run inside a RunningApp that holds the
 * application and MainActivity. Helpers read the favourites tab's list and the stored favourites
 * and alarms in their backup text form. They also tap a channel row's star, and pick a drawer item
 * then answer its document picker with a temporary file. The tests star channels, drag a row in
 * the favourites list, back up and restore favourites and alarms, and read requests recorded by
 * WebService to check the sync a restore triggers. Background work from the app is awaited through
 * RunningApp before results are read.
 */
package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.audio.effects.AlarmData;
import app.favorites.FavoriteChannelStore;
import app.listener.ChannelFragment;
import database.AlarmDao;
import tw.com.privaza.chineseradio.controller.DynamicListView;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.ChannelViewHolder;
import webservice.WebService;

/**
 * Favourites on the main screen: the channel list's star and the favourites tab, the backup
 * file of favourites and alarms (drawer items, the document the user picks) and its restore,
 * which syncs the favourites with the web service.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Created by each test and closed after it, so no app instance carries over between tests.
     */
    private RunningApp run;

    @After
    public void close() {
        if (run != null) {
            run.close();
        }
    }

    /** The ids the favourites tab shows, top to bottom. */
    private List<String> favouritesTab() {
        // Page 1 of the pager is the favourites tab, and its adapter items are channel ids.
        ListView list = run.activity.pagerAdapter.getFragmentAt(1).getView().findViewById(R.id.favoriteListView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add((String) list.getAdapter().getItem(i));
        }
        return ids;
    }

    private static List<String> stored(List<FavoriteChannel> channels) {
        List<String> rows = new ArrayList<>();
        for (FavoriteChannel channel : channels) {
            // The backup form of each row gives a value that can be compared across a backup and
            // restore.
            rows.add(channel.getBackupData());
        }
        return rows;
    }

    private static List<String> alarms() {
        List<String> rows = new ArrayList<>();
        for (AlarmData alarm : AlarmDao.loadAlarms(RuntimeEnvironment.getApplication())) {
            rows.add(alarm.toBackupString());
        }
        return rows;
    }

    /** Taps the star of the channel's row in the channel list (group 0). */
    private void star(String channelId) throws InterruptedException {
        ChannelFragment channels = (ChannelFragment) run.activity.pagerAdapter.getFragmentAt(0);
        // Only group 0 of the channel list is searched. Each matching row's view is built through
        // the adapter and its star button is tapped through the holder kept as the view's tag.
        for (int child = 0; child < channels.channelAdapter.getChildrenCount(0); child++) {
            if (((RadioChannel) channels.channelAdapter.getChild(0, child)).getChannelID().equals(channelId)) {
                ((ChannelViewHolder) channels.channelAdapter.getChildView(0, child, false, null, channels.listView).getTag())
                        .favoriteButton.performClick();
            }
        }
        // Lets the work the tap started run, so the store and the tab are updated before the
        // caller checks them.
        run.run(100);
    }

    /** Picks the drawer item; the document picker it opens answers with the file. */
    private void drawerWithDocument(int itemId, int requestCode, File file) {
        NavigationView drawer = run.activity.findViewById(R.id.shitstuff);
        run.activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        // The drawer item must open a picker for a result with the expected request code. The
        // file's Uri is then returned as the chosen document.
        ShadowActivity.IntentForResult picker = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        shadowOf(run.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static String dialogMessage() {
        // Reads the message of the most recent dialog, which backups and restores use to report
        // their result.
        return ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString();
    }

    @Test
    public void theChannelListStarAddsAndRemovesWhatTheFavouritesTabShows() throws Exception {
        run = new RunningApp();
        // Adds a News group with two channels, given as id and name pairs.
        run.addChannels("News", "TW0001", "StandIn News-Taipei", "TW0004", "StandIn Closed-Tainan");

        star("TW0004");
        assertEquals(Arrays.asList("TW0004"), favouritesTab());
        // The favourite is stored under the name the channel list shows.
        assertEquals("StandIn Closed-Tainan", FavoriteChannelStore.findFavorite(run.app, "TW0004").getChannelName());

        // The row drawn again has the filled star, and a second tap takes the favourite away.
        star("TW0004");
        assertEquals(Arrays.asList(), favouritesTab());
        assertEquals(0, FavoriteChannelStore.countFavorites(run.app));
    }

    @Test
    public void aDragWhoseRowScrolledOffScreenEndsWithoutItsHoverImage() throws Exception {
        run = new RunningApp();
        // Thirty favourites, TW0010 to TW0039, are inserted directly, enough that the list must
        // scroll.
        for (int i = 10; i < 40; i++) {
            FavoriteChannelStore.insertFavorite(run.app, new RadioChannel("TW", "News", "TW00" + i, "StandIn " + i + "-Taipei", "", "N"));
        }
        MainActivity.sendHandlerMessage(2);
        run.run(100);
        DynamicListView list = run.activity.pagerAdapter.getFragmentAt(1).getView().findViewById(R.id.favoriteListView);

        // The first row is long-pressed and dragged, the list scrolls to its end, then the drag is
        // cancelled (first) or the finger lifts (second).
        for (boolean lifted : new boolean[]{false, true}) {
            list.setSelection(0);
            run.run(100);
            View row = list.getChildAt(0);
            // The press point is set to the middle of the first row, where the long press starts
            // the drag.
            list.downX = row.getWidth() / 2;
            list.downY = row.getTop() + row.getHeight() / 2;
            list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getItemIdAtPosition(0));
            // A hover image exists while the drag is in progress.
            assertNotNull(list.hoverDrawable);
            list.setSelection(list.getCount() - 1);
            run.run(100);
            // After the list scrolls to its end, no visible view holds the dragged item.
            assertNull(list.findViewByItemId(list.dragItemId));
            if (lifted) {
                list.finishDrag();
            } else {
                list.cancelDrag();
            }
            // Whether the drag is cancelled or finished, it clears the hover image and resets
            // dragItemId to -1, and it leaves every visible row shown.
            assertNull(list.hoverDrawable);
            assertEquals(-1L, list.dragItemId);
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
            }
        }
    }

    @Test
    public void aBackupRestoresTheSameFavouritesAndAlarmsAndTheRestoreSyncsWithTheService() throws Exception {
        run = new RunningApp();
        // The service knows TW0001 under a newer name and TW0009 as withdrawn.
        run.addChannels("News", "TW0001", "Old News-Taipei", "TW0009", "StandIn Withdrawn-Keelung");
        star("TW0001");
        star("TW0009");
        AlarmData alarm = new AlarmData();
        alarm.hour = "7";
        alarm.minute = "30";
        alarm.weekDays = "31";
        alarm.stationId = "TW0001";
        alarm.stateOn = "true";
        alarm.wifiOn = "false";
        alarm.recorderOn = "true";
        alarm.playTime = "30";
        alarm.volume = "8";
        alarm.createDate = 1700000000000L;
        // This alarm is stored directly so the alarm backup has exactly one row to save.
        AlarmDao.insertAlarm(run.app, alarm);
        // What is stored before the backup becomes the expected result of the restore.
        List<String> favourites = stored(FavoriteChannelStore.loadFavoritesSorted(run.app));
        List<String> alarms = alarms();
        assertEquals(2, favourites.size());
        assertEquals(1, alarms.size());

        File favouritesFile = File.createTempFile("favorites", ".bak");
        File alarmsFile = File.createTempFile("alarms", ".bak");
        // Each backup writes to the picked file and reports success in a dialog.
        drawerWithDocument(R.id.nav_backup_favorites, 355, favouritesFile);
        assertTrue(dialogMessage().startsWith(run.app.getString(R.string.backup_success)));
        drawerWithDocument(R.id.nav_backup_alarms, 334, alarmsFile);
        assertTrue(dialogMessage().startsWith(run.app.getString(R.string.alarm_backup_success)));
        // The favourites file does not hold the channel id as plain text.
        assertFalse(new String(Files.readAllBytes(favouritesFile.toPath()), StandardCharsets.UTF_8).contains("TW0001"));

        // A new phone: no favourites, no alarms; the files are restored. The background thread
        // is held so that the favourites are seen as restored before the sync that follows.
        SQLiteDatabase db = AlarmDao.openDatabase(run.app);
        // Both tables are emptied through a connection from AlarmDao, leaving the app with neither
        // favourites nor alarms.
        db.delete("FavoriteChannel", null, null);
        db.delete("Alarm", null, null);
        db.close();
        // The recorded web requests are cleared so the sync checks below see only those made from
        // here on.
        WebService.received.clear();
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the background queue until the latch opens. The finally block opens it
        // even if an assertion fails, so the queue never stays blocked.
        RadioApplication.scheduleBackground(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 0L, "hold");
        try {
            drawerWithDocument(R.id.nav_restore_favorites, 356, favouritesFile);
            assertEquals(run.app.getString(R.string.restore_success), dialogMessage());
            // The restored favourites are compared as sets, so order does not matter.
            assertEquals(new HashSet<>(favourites), new HashSet<>(stored(FavoriteChannelStore.loadFavoritesSorted(run.app))));
        } finally {
            hold.countDown();
        }
        // Once the hold is released, the sync queued by the restore runs, and this waits for it to
        // finish.
        run.awaitBackground();

        // The sync sent the restored list; the answer renamed TW0001 and took TW0009 away.
        Map<String, String> sync = WebService.received.stream()
                .filter(request -> request.get("path").equals("api/SyncFavoriteStationV2")).findFirst().get();
        JsonObject post = JsonParser.parseString(sync.get("favoritePostData")).getAsJsonObject();
        assertEquals(new HashSet<>(Arrays.asList("TW0001", "TW0009")),
                new HashSet<>(new Gson().fromJson(post.get("stations"), List.class)));
        // After the service's answer only TW0001 remains, with its name changed from "Old News" to
        // "StandIn News".
        assertEquals(Arrays.asList(favourites.stream().filter(row -> row.contains("TW0001")).findFirst().get()
                .replace("Old News", "StandIn News")), stored(FavoriteChannelStore.loadFavoritesSorted(run.app)));
        assertEquals(Arrays.asList("TW0001"), favouritesTab());

        // The alarm restore runs its work in the background, so the dialog and the rows are read
        // only after that work finishes.
        drawerWithDocument(R.id.nav_restore_alarms, 335, alarmsFile);
        run.awaitBackground();
        assertEquals(run.app.getString(R.string.alarm_restore_success), dialogMessage());
        assertEquals(alarms, alarms());
        // The alarms' channels went to the service, whose answer keeps them among the favourites.
        assertTrue(WebService.received.stream().anyMatch(request -> request.get("path").equals("api/UpdateAlarmFavoriteChannelV2")
                && request.get("stations").contains("\"channelID\":\"TW0001\"")));
        assertEquals(Arrays.asList("TW0001"), favouritesTab());
    }

    @Test
    public void aFileThatDoesNotDecryptIsRefused() throws Exception {
        run = new RunningApp();
        run.addChannels("News", "TW0001", "StandIn News-Taipei");
        star("TW0001");
        File file = File.createTempFile("other", ".bak");
        // The file holds one line of plain text in the shape of a favourite row, not a file that
        // the backup wrote.
        Files.write(file.toPath(), "TW,News,TW0002,StandIn Music-Taichung,x,N\uff5c".getBytes(StandardCharsets.UTF_8));

        drawerWithDocument(R.id.nav_restore_favorites, 356, file);
        // The dialog message is passed as the assertion's failure text, so a failure shows what
        // the dialog actually said.
        assertTrue(dialogMessage(), dialogMessage().startsWith(run.app.getString(R.string.restore_fail)));
        drawerWithDocument(R.id.nav_restore_alarms, 335, file);
        assertTrue(dialogMessage(), dialogMessage().startsWith(run.app.getString(R.string.alarm_restore_fail)));
        run.awaitBackground();
        // Both failed restores leave existing data as it was: the starred TW0001 stays and no
        // alarm is added.
        assertEquals(Arrays.asList("TW0001"), favouritesTab());
        assertEquals(Arrays.asList(), alarms());
    }
}
