package resources;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import database.AlarmDao;
import tw.com.privaza.chineseradio.controller.RadioChannel;

/**
 * Writes the channel list the web service sends into the RadioChannel table, inside the
 * callers' transactions.
 */
public final class DataHelper {

    public static SQLiteDatabase openDatabase(Context context) {
        return AlarmDao.openDatabase(context);
    }

    public static void clearChannels(SQLiteDatabase db) {
        db.delete("RadioChannel", null, null);
    }

    private static void fill(ContentValues values, RadioChannel channel) {
        values.clear();
        values.put("CountryCode", channel.getCountryCode());
        values.put("CategoryName", channel.getCategoryName());
        values.put("ChannelID", channel.getChannelID());
        values.put("ChannelName", channel.getChannelName());
        values.put("ChannelMMS", channel.getChannelMMS());
        values.put("ChannelType", channel.getChannelType());
    }

    /** Throws on a failed insert, so the caller's transaction is rolled back. */
    public static void insertChannel(SQLiteDatabase db, ContentValues values, RadioChannel channel) {
        fill(values, channel);
        db.insertOrThrow("RadioChannel", null, values);
    }

    /** Returns the number of rows updated: 0 when the channel is new. */
    public static int updateChannel(SQLiteDatabase db, ContentValues values, RadioChannel channel) {
        fill(values, channel);
        return db.update("RadioChannel", values, "ChannelID=?", new String[] {channel.getChannelID()});
    }

    public static void removeChannel(SQLiteDatabase db, RadioChannel channel) {
        db.delete("RadioChannel", "ChannelID=?", new String[] {channel.getChannelID()});
    }
}
