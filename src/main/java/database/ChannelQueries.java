package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;

/**
 * The channel database's queries: the writable channel database, the categories and channels of
 * the RadioChannel table for the channel list and one channel by ID; and the recording location
 * shown on the About screen.
 */
public final class ChannelQueries {

    private static final String SELECT_CHANNEL = "select CountryCode, CategoryName, ChannelID, "
            + "ChannelName, ChannelMMS, ChannelType from RadioChannel";

    private ChannelQueries() {
    }

    /** radioChannel.db3 opened for writing, with its ChannelProgram table; the caller closes it. */
    public static SQLiteDatabase openDatabase(Context context) {
        return AlarmDao.openDatabase(context);
    }

    /** Adds the distinct categories of the RadioChannel table to titles, in the order the rows came. */
    public static void addCategories(SQLiteDatabase db, ArrayList<String> titles) {
        try (Cursor cursor = db.rawQuery("select CategoryName from RadioChannel group by CategoryName "
                + "order by min(_id)", null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
    }

    /** The channels of one category, ordered by name (RadioChannel.compareTo). */
    public static List<RadioChannel> getChannels(SQLiteDatabase db, String category) {
        ArrayList<RadioChannel> channels = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(SELECT_CHANNEL + " where CategoryName=?", new String[]{category})) {
            while (cursor.moveToNext()) {
                channels.add(readChannel(cursor));
            }
        }
        Collections.sort(channels);
        return channels;
    }

    /** The channel with this ID from the RadioChannel table, or null when there is none. */
    public static RadioChannel findChannel(Context context, String channelId) {
        try (SQLiteDatabase db = new RadioChannelDbHelper(context).getReadableDatabase();
             Cursor cursor = db.rawQuery(SELECT_CHANNEL + " where ChannelID=?", new String[]{channelId})) {
            return cursor.moveToFirst() ? readChannel(cursor) : null;
        }
    }

    /**
     * Where recordings go: the default folder (recorder_folder under the public Music folder,
     * the one RecorderListAdapter lists) when the path type is 1, else the picked tree's URI.
     */
    public static String getRecordingLocation(Context context) {
        if (AppSettings.getRecordPathType(context) == 1) {
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            return new File(music, context.getString(R.string.recorder_folder)).getPath();
        }
        return AppSettings.getRecorderTreeUri(context);
    }

    private static RadioChannel readChannel(Cursor cursor) {
        return new RadioChannel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5));
    }
}
