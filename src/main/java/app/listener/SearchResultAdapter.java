/*
 * List adapter for global search results, reading channels from GlobalSearchActivity's static
 * channelList and marking those found in FavoriteChannelAdapter's static favorites. getView styles
 * a row once when it is inflated, then on every bind fills title, subtitle, country and category
 * and gives the favorite icon a ChannelTag with position, channel id and state. The adapter is
 * also the icon's click listener: a click reads that tag, adds or removes the favorite and, where
 * needed, its program row in one transaction, flips icon and tag, and sends message 8002 to the
 * main screen.
 */
package app.listener;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.favorites.FavoriteChannelStore;
import database.AlarmDao;
import tw.com.privaza.chineseradio.GlobalSearchActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;
import util.AppSettings;
import database.ChannelQueries;
import androidx.core.content.res.ResourcesCompat;

public final class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {
    public final GlobalSearchActivity activity;
    public final Context context;
    public final LayoutInflater inflater;

    public SearchResultAdapter(GlobalSearchActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be attached before any results exist.
        return GlobalSearchActivity.channelList != null ? GlobalSearchActivity.channelList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return GlobalSearchActivity.channelList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id.
        return arg0;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;

        // --- 1. UI 樣式初始化 (僅在 convertView 為 null 時執行) ---
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item, null);

            // 獲取所有 View 組件
            final TextView channelName = convertView.findViewById(R.id.textviewTitle);
            final TextView channelSubName = convertView.findViewById(R.id.textviewSubTitle);
            final TextView countryName = convertView.findViewById(R.id.textviewCountryName);
            // The dash view gets its color here but is not kept in the holder; only its color is
            // ever set.
            final TextView dashName = convertView.findViewById(R.id.textviewDash);
            final TextView categoryName = convertView.findViewById(R.id.textviewCategoryName);

            // 主題顏色與背景設定
            int titleColor = ResourcesCompat.getColor(context.getResources(), R.color.channel_title_color, context.getTheme());
            int otherColor = ResourcesCompat.getColor(context.getResources(), R.color.channel_other_color, context.getTheme());
            Drawable background = ResourcesCompat.getDrawable(context.getResources(), R.drawable.custom_layout_border, context.getTheme());

            // Theme mode 1 swaps in the night colors and border. Styling runs only at inflation,
            // so a reused row keeps the theme it was inflated under.
            if (AppSettings.getThemeMode(context) == 1) {
                titleColor = ResourcesCompat.getColor(context.getResources(), R.color.channel_title_color_night, context.getTheme());
                otherColor = ResourcesCompat.getColor(context.getResources(), R.color.channel_other_color_night, context.getTheme());
                background = ResourcesCompat.getDrawable(context.getResources(), R.drawable.custom_layout_border_night, context.getTheme());
            }

            // 應用顏色與背景
            convertView.setBackground(background);
            channelName.setTextColor(titleColor);
            channelSubName.setTextColor(titleColor);
            countryName.setTextColor(otherColor);
            dashName.setTextColor(otherColor);
            categoryName.setTextColor(otherColor);

            // 建立 ViewHolder 並快取 View 引用
            holder = new ChannelViewHolder(convertView);
            // Storing the holder as the tag lets the else branch reuse it when a row comes back
            // for another position.
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // --- 2. UI 樣式初始化結束 ---

        try {
            // --- 3. 數據操作 ---
            final ArrayList<RadioChannel> list = GlobalSearchActivity.channelList;
            // The name is split at hyphens: "Alpha-FM" shows "Alpha" over "FM", "Alpha-FM-News"
            // drops "News", and a name with no hyphen gets an empty subtitle.
            final String[] splitArr = list.get(postion).getChannelName().split("-");

            final TextView channelName = holder.title;
            final ImageView favoriteIcon = holder.favoriteIcon;

            channelName.setText(splitArr[0]);
            final TextView channelSubName = holder.subTitle;

            // 檢查 splitArr 長度是否足夠
            if (splitArr.length >= 2) {
                channelSubName.setText(splitArr[1]);
            } else {
                channelSubName.setText("");
            }

            // 國家名稱查找
            final TextView countryName = holder.countryName;
            final String[] countryCodes = GlobalSearchActivity.countryCodes;
            final String[] countryNames = GlobalSearchActivity.countryNames;

            String country = list.get(postion).getCountryCode();
            try {
                // Parallel arrays: the code at index j maps to the name at index j. With no match
                // the raw code is shown, and an exception such as a null array is caught and also
                // leaves the code shown.
                for (int j = 0; j < countryCodes.length; j++) {
                    if (countryCodes[j].equals(country)) {
                        country = countryNames[j];
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            countryName.setText(country);

            // 類別名稱
            holder.categoryName.setText(list.get(postion).getCategoryName());

            // --- 5. 收藏按鈕狀態 ---
            final int index = postion;
            final String channelID = list.get(index).getChannelID();

            // Every bind first resets the icon to the unselected image and tag, because a reused
            // row may still carry another channel's selected state.
            favoriteIcon.setOnClickListener(this);
            favoriteIcon.setImageResource(2131231164);

            // 創建包含當前狀態的 ChannelTag
            final ChannelTag channelItem = new ChannelTag(index, channelID, "unselected");
            favoriteIcon.setTag(channelItem);

            // 檢查是否為收藏項目
            final ArrayList<FavoriteChannel> favoriteChannels = FavoriteChannelAdapter.favoriteChannels;
            // Favorites are scanned by channel id; the first match switches the image and tag to
            // selected.
            for (FavoriteChannel favroiteChannel : favoriteChannels) {
                if (favroiteChannel.getChannelID().equals(channelID)) {
                    favoriteIcon.setImageResource(2131231163);
                    final ChannelTag channelItemSel = new ChannelTag(index, channelID, "selected");
                    favoriteIcon.setTag(channelItemSel);
                    break;
                }
            }
            // --- 5. 收藏按鈕狀態結束 ---

        } catch (Exception e) {
            // A failure while filling a row is printed, and the row is returned partly filled.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The code here sets this listener only on the favorite icon, whose tag says which channel
        // and state the click acts on.
        final ImageView imageIcon = (ImageView) view;
        final ChannelTag channelItemSel = (ChannelTag) imageIcon.getTag();

        // start to query
        activity.shouldNotifyMain = true;
        SQLiteDatabase db = ChannelQueries.openDatabase(context);

        try {
            db.beginTransaction();
            String channelID = channelItemSel.channelId;
            final int index = channelItemSel.channelIndex;

            // Unfavoriting deletes the stored favorite, its entry in the static list and the
            // channel's program row.
            if (channelItemSel.state.equals("selected")) {
                FavoriteChannelStore.removeFavoriteQuietly(db, channelID);
                FavoriteChannelAdapter.favoriteChannels.remove(FavoriteChannel.getChannelObj(channelID));
                imageIcon.setImageResource(2131231164);
                final ChannelTag channelItem =
                        new ChannelTag(index, channelID, "unselected");
                imageIcon.setTag(channelItem);
                AlarmDao.deleteChannelProgram(db, channelID);
            } else {
                // Favoriting inserts the channel, then reads it back so the static list holds the
                // stored favorite object.
                final RadioChannel temp = (RadioChannel) GlobalSearchActivity.channelList.get(index);

                if (temp != null) {
                    channelID = temp.getChannelID();
                    FavoriteChannelStore.insertFavoriteQuietly(db, temp);
                    final FavoriteChannel channel =
                            FavoriteChannelStore.findFavoriteWith(db, channelID);
                    final ArrayList<FavoriteChannel> favoriteChannels =
                            FavoriteChannelAdapter.favoriteChannels;
                    favoriteChannels.add(channel);

                    // A hasProgram of "None", in any letter case, gets no program row; otherwise a
                    // row is inserted only when ChannelProgram has none for this id, so repeated
                    // clicks add no duplicates.
                    if(!temp.getHasProgram().equalsIgnoreCase("None")) {
                        boolean hasRow= false;
                        try {
                            final Cursor cursor = db.
                                    rawQuery("select * from ChannelProgram where ChannelId=?",
                                            new String[]{channelID});
                            hasRow = cursor.moveToFirst();
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(!hasRow) {
                            AlarmDao.insertChannelProgram(db, channelID);
                        }
                    }
                }

                // The icon turns selected even when no channel was found at the tag's index.
                imageIcon.setImageResource(2131231163);
                final ChannelTag channelItem=
                        new ChannelTag(index, channelID, "selected");
                imageIcon.setTag(channelItem);
            }
            // Marking success lets endTransaction commit; an exception skips this line, so
            // endTransaction rolls back the database changes.
            db.setTransactionSuccessful();
            // Message 8002 is sent before the finally block ends the transaction and commits.
            MainActivity.sendHandlerMessage(8002);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
            // The database from ChannelQueries.openDatabase is closed after every click.
            db.close();
        }
    }
}
