package task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.UiHandler;
import tw.com.privaza.chineseradio.GlobalSearchActivity;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import database.ChannelQueries;

/**
 * The channel search of the search screen. execute(countryCode, query, packageName, token) looks
 * the query up in the channel names of the country's channels in the channel table, off the UI
 * thread; then the results replace GlobalSearchActivity.channelList and the screen's handler gets
 * message 200. A channel with a programme list (ChannelProgram) has hasProgram "Y", any other
 * "None". The package name and token are not needed for the local table.
 */
public final class SearchTask extends AsyncTask<String, Void, ArrayList<RadioChannel>> {
    public final UiHandler handler;
    public final Context context;

    public SearchTask(UiHandler handler) {
        this.handler = handler;
        this.context = ((Context) handler.reference.get()).getApplicationContext();
    }

    @Override
    protected ArrayList<RadioChannel> doInBackground(String... params) {
        ArrayList<RadioChannel> channels = new ArrayList<>();
        SQLiteDatabase db = ChannelQueries.openDatabase(context);
        try (Cursor cursor = db.rawQuery("select r.CountryCode, r.CategoryName, r.ChannelID, r.ChannelName, "
                + "r.ChannelMMS, r.ChannelType, p.ChannelID from RadioChannel r "
                + "left join ChannelProgram p on p.ChannelID=r.ChannelID "
                + "where r.CountryCode=? and r.ChannelName like ?", new String[]{params[0], "%" + params[1] + "%"})) {
            while (cursor.moveToNext()) {
                RadioChannel channel = new RadioChannel(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
                channel.setHasProgram(cursor.isNull(6) ? "None" : "Y");
                channels.add(channel);
            }
        } finally {
            db.close();
        }
        Collections.sort(channels);
        return channels;
    }

    @Override
    protected void onPostExecute(ArrayList<RadioChannel> channels) {
        GlobalSearchActivity.channelList.clear();
        GlobalSearchActivity.channelList.addAll(channels);
        handler.sendEmptyMessage(200);
    }
}
