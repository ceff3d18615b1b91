/*
 * Robolectric tests of the channel model and its database. They check how RadioChannel and
 * FavoriteChannel sort, that a channel survives a Parcel round trip read back through
 * BaseChannel.CREATOR, and how RadioChannelDbHelper treats its FavoriteChannel table: a hand-built
 * version-3 database gains the LST_Update column, and a channel may appear there once. Each test
 * builds its own objects or database, so no call order between tests is needed.
 */
package tw.com.privaza.chineseradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelModelTest {

    /**
     * Only the update stamp is set, since that is what favourites are ordered by.
     */
    private static FavoriteChannel favorite(String id, String updated) {
        FavoriteChannel channel = FavoriteChannel.getChannelObj(id);
        channel.setLST_Update(updated);
        return channel;
    }

    @Test
    public void channelsSortByNameAndFavoritesNewestFirst() {
        List<RadioChannel> channels = new ArrayList<>(Arrays.asList(
                new RadioChannel("TW", "News", "3", "Charlie", "", "R"),
                new RadioChannel("TW", "News", "1", "alpha", "", "R"),
                new RadioChannel("TW", "News", "2", "Bravo", "", "R")));
        // Under case-sensitive ordering "alpha" would sort after "Bravo" and "Charlie", so the
        // expected ids 1, 2, 3 hold only if names are compared ignoring case.
        Collections.sort(channels);
        assertEquals(Arrays.asList("1", "2", "3"),
                Arrays.asList(channels.get(0).getChannelID(), channels.get(1).getChannelID(), channels.get(2).getChannelID()));

        List<FavoriteChannel> favorites = new ArrayList<>(Arrays.asList(
                favorite("a", "2024-01-01 10:00"), favorite("b", "2024-03-01 10:00"), favorite("c", "2024-02-01 10:00")));
        // Newest first gives b (March), c (February), a (January); only the two ends are asserted.
        Collections.sort(favorites);
        assertEquals("b", favorites.get(0).getChannelID());
        assertEquals("a", favorites.get(2).getChannelID());
    }

    @Test
    public void channelSurvivesParcelRoundTripAndEqualsById() {
        RadioChannel channel = new RadioChannel("HK", "Music", "HK01", "Name", "http://x/y", "C");
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading, or nothing is read from the
        // written data.
        parcel.setDataPosition(0);
        // Written by the subclass but read through the base type's creator, so the parcel alone
        // must carry enough to rebuild an equal channel.
        BaseChannel copy = BaseChannel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotSame(channel, copy);
        assertEquals("HK01", copy.getChannelID());
        assertEquals("http://x/y", copy.getChannelMMS());
        assertEquals("C", copy.getChannelType());
        assertEquals(channel, copy);
        assertEquals(channel.hashCode(), copy.hashCode());
    }

    @Test
    public void aVersion3DatabaseGainsTheFavoriteUpdateColumn() {
        Application app = RuntimeEnvironment.getApplication();
        // A version-3 schema is built by hand under the file name the helper opens, so opening the
        // helper runs its upgrade from 3.
        SQLiteDatabase old = app.openOrCreateDatabase("radioChannel.db3", 0, null);
        old.execSQL("create table FavoriteChannel(CountryCode nvarchar(10), CategoryName nvarchar(60),"
                + " ChannelID nvarchar(30) primary key, ChannelName nvarchar(255), ChannelMMS nvarchar(255), ChannelType nvarchar(1))");
        old.execSQL("create table RadioChannel(_id INTEGER primary key AUTOINCREMENT, ChannelID nvarchar(30) unique)");
        // This row exists before the upgrade, so its stamp can only come from the upgrade itself.
        old.execSQL("insert into FavoriteChannel(ChannelID) values('TW01')");
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new RadioChannelDbHelper(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("select LST_Update from FavoriteChannel where ChannelID = ?", new String[]{"TW01"});
        cursor.moveToFirst();
        assertEquals("2015-04-01 23:56", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void aChannelIsAFavoriteOnlyOnce() {
        SQLiteDatabase db = new RadioChannelDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ChannelID", "TW01");
        // insertOrThrow raises on a constraint violation where insert would return -1, so the
        // duplicate below reaches the catch.
        db.insertOrThrow("FavoriteChannel", null, values);
        try {
            db.insertOrThrow("FavoriteChannel", null, values);
            fail("a second favourite row with the same channel was accepted");
        } catch (SQLiteConstraintException expected) {
        }
        db.close();
    }
}
