/*
 * Handles clicks on the buttons of a favorite-channel row. Mode 0 shows a wait toast and schedules
 * an AppRunnable with code 17 for the channel ID in the view's tag. Other modes remove the
 * favorite unless an Alarm row still uses the channel, in which case only a toast is shown. A
 * removal updates the shared favorite list, the store and the adapter, then posts handler message
 * 1 to MainActivity.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

import app.favorites.FavoriteChannelStore;
import database.AlarmDao;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import util.AppSettings;
import task.AppRunnable;

public final class FavoriteRemoveClickListener implements View.OnClickListener {

    /**
     * 0 opens the channel's programs; any other value removes the favorite.
     */
    public final int mode;
    public final FavoriteChannelAdapter adapter;

    @Override public void onClick(View view) {
        switch (mode) {
            case 0:
                RadioApplication.showCenteredShortToast(adapter.mContext,
                        adapter.mContext.getString(R.string.please_wait)
                );
                // Same scheduling as the channel list's program button, keyed by the tag's string
                // form.
                final String curTag = view.getTag().toString();
                RadioApplication.scheduleBackground(
                        new AppRunnable(adapter.mContext, curTag, 17),
                        0L,
                        "getChannelProgramRunnable"
                );
                break;
            default:
                ImageView v;
                String channelID;
                try {
                    v = (ImageView) view;
                    // The tag must be a ChannelIdHolder; anything else throws, and the click is
                    // only logged.
                    channelID = ((ChannelIdHolder) v.getTag()).channelId;

                    /*check if the favorite channel exist in Alarm table, if exist, set to true*/
                    boolean isInAlarm=false;
                    SQLiteDatabase db = AlarmDao.openDatabase(adapter.mContext);

                    try {
                        // Only whether a row exists matters; moveToFirst is false on an empty
                        // result.
                        String sql = "Select * from Alarm Where alarmChannelId=?";
                        String[] params = new String[]{channelID};
                        Cursor cursor = db.rawQuery(sql, params);
                        if (cursor.moveToFirst()) {
                            isInAlarm = true;
                            System.out.println("----favorite channel in alarm");
                        }
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The database is closed on every path, including a failed query.
                        if (db != null)
                            db.close();
                    }

                    if (isInAlarm) {
                        RadioApplication.showCenteredShortToast(adapter.mContext,
                                adapter.mContext.getString(R.string.favorite_alarm_remove_check)
                        );
                    } else {
                        v.setImageResource(R.drawable.ic_favorite);
                        // The in-memory list is pruned only when the favoriteChannels setting is
                        // true. The iterator's remove allows deleting while looping and drops
                        // every entry with this ID.
                        if (AppSettings.fromContext(adapter.mContext)
                                .getBoolean("favoriteChannels", false)) {
                            for (Iterator iter = FavoriteChannelAdapter.favoriteChannels
                                    .iterator(); iter.hasNext(); ) {
                                if (((FavoriteChannel) iter.next())
                                        .getChannelID()
                                        .equals(channelID)
                                ) {
                                    iter.remove();
                                }
                            }
                        }
                        // Remove the stored favorite record
                        FavoriteChannelStore.removeFavorite(adapter.mContext, channelID);
                        // Order matters here: items are refreshed before the list is told to
                        // redraw.
                        adapter.refreshFavoriteDataItems();
                        adapter.notifyDataSetChanged();
                        MainActivity.sendHandlerMessage(1);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    public FavoriteRemoveClickListener(FavoriteChannelAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }
}
