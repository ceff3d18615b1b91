package listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.CountryActivity;
import tw.com.privaza.chineseradio.controller.DynamicListView;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;

import app.favorites.FavoriteChannelStore;
import app.listener.ChannelFragment;

/**
 * The row clicks of the alarm, country and favourites lists, chosen by kind. Kind 1: the alarm
 * list opens the tapped alarm in AlarmSettingActivity (extra "_id"). Kind 2: the country choice
 * notes the tapped row as the selected country (the list checks it itself). Kind 3: the
 * favourites list plays the tapped favourite (its stream address read from the table, as the list
 * holds none).
 */
public final class ListRowClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ListRowClickListener(CountryActivity activity, int kind) {
        this.owner = activity;
        this.kind = kind;
    }

    public ListRowClickListener(AlarmMainActivity activity, int kind) {
        this.owner = activity;
        this.kind = kind;
    }

    public ListRowClickListener(DynamicListView listView, int kind) {
        this.owner = listView;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 1) {
            AlarmMainActivity activity = (AlarmMainActivity) owner;
            Intent intent = new Intent(activity, AlarmSettingActivity.class);
            intent.putExtra("_id", activity.alarmItems.get(position).id);
            activity.startActivity(intent);
            return;
        }
        if (kind == 3) {
            FavoriteChannel tapped = FavoriteChannelAdapter.favoriteChannels.get(position);
            FavoriteChannel channel = FavoriteChannelStore.findFavorite(parent.getContext(), tapped.getChannelID());
            if (channel != null) {
                ChannelFragment.playChannel(parent.getContext(), channel.getChannelMMS(), channel.getChannelName(),
                        channel.getChannelType(), channel.getChannelID());
            }
            return;
        }
        ((CountryActivity) owner).selectedIndex = position;
    }
}
