/*
 * Robolectric tests that favourites written through FavoriteChannelStore come back in the expected
 * order and stay in step with FavoriteChannelAdapter's static favoriteChannels list. The first
 * test adds three rows, reorders them through the adapter, then removes one. The second inserts
 * twelve rows in one go and checks the newest-first order and the position lookup.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.audio.encoder.EncoderThread;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.ChannelIdHolder;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteChannelStoreTest {

    /**
     * Each test works against the Robolectric application's own database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps list order, so assertions compare order as well as membership.
     */
    private static List<String> ids(List<FavoriteChannel> channels) {
        List<String> ids = new ArrayList<>();
        for (FavoriteChannel channel : channels) {
            ids.add(channel.getChannelID());
        }
        return ids;
    }

    @Test
    public void addReorderAndRemoveChangeTheStoredFavourites() {
        // Add, as the channel list's star does.
        for (String id : new String[]{"A1", "B2", "C3"}) {
            FavoriteChannelStore.insertFavorite(context,
                    new RadioChannel("TW", "News", id, "Station " + id + "-FM", "http://127.0.0.1/" + id, "M"));
        }
        // Only membership is checked here, as a set; the order of insertion is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("A1", "B2", "C3")),
                new HashSet<>(ids(FavoriteChannelStore.loadFavoritesSorted(context))));

        // Reorder: the favourites tab loads the list, a drag swaps two rows, the finger lifts.
        FavoriteChannelAdapter adapter = new FavoriteChannelAdapter(context, null);
        // Fills the static favoriteChannels list that the swap and the click below act on.
        adapter.refreshFavoriteDataItems();
        assertEquals(3, adapter.getCount());
        // Swapping the ends of A1, B2, C3 gives C3, B2, A1, provided the loaded order was
        // insertion order.
        Collections.swap(FavoriteChannelAdapter.favoriteChannels, 0, 2);
        List<String> order = ids(FavoriteChannelAdapter.favoriteChannels);
        // The test expects that running EncoderThread with kind 1 writes the in-memory order back
        // to the store.
        new EncoderThread(1, new View(context)).run();
        assertEquals(order, ids(FavoriteChannelStore.loadFavoritesSorted(context)));

        // Remove from the favourites tab: the database and the in-memory list both lose the row.
        ImageView star = new ImageView(context);
        // The remove listener reads the channel id from the clicked view's tag, so the star
        // carries the middle entry's id.
        star.setTag(new ChannelIdHolder(order.get(1)));
        adapter.onFavoriteRemoveClickListener.onClick(star);
        // After the middle id is removed, the first and last entries remain, still in order.
        List<String> left = Arrays.asList(order.get(0), order.get(2));
        assertEquals(left, ids(FavoriteChannelStore.loadFavoritesSorted(context)));
        assertEquals(left, ids(FavoriteChannelAdapter.favoriteChannels));
    }

    @Test
    public void favouritesInsertedInOneGoListTheLastInsertedFirst() {
        // As a restore or a sync inserts them: sequence 1, 2, ... within the same second.
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        // One ContentValues object is passed to all twelve inserts.
        ContentValues values = new ContentValues();
        List<String> newestFirst = new ArrayList<>();
        for (int sequence = 1; sequence <= 12; sequence++) {
            FavoriteChannel channel = new FavoriteChannel();
            channel.setChannelID(String.format(Locale.US, "TW%04d", sequence));
            FavoriteChannelStore.insertFavoriteWithConflict(db, values, channel, sequence);
            // Adding at the front gives TW0012 first and TW0001 last, which is the order the load
            // is expected to return.
            newestFirst.add(0, channel.getChannelID());
        }
        // Closed before the loads below reopen the database through the context.
        db.close();

        assertEquals(newestFirst, ids(FavoriteChannelStore.loadAllFavorites(context)));
        // TW0010 sits at zero-based index 2 of newestFirst (after TW0012 and TW0011), so the
        // expected 3 counts positions from 1.
        assertEquals(3, FavoriteChannelStore.indexOfFavorite(context, "TW0010"));
    }
}
