package app.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.ChannelListAdapter;
import tw.com.privaza.chineseradio.model.ChannelViewHolder;
import util.AppSettings;

/**
 * The "all channels" tab: the channels of the channel database as an expandable list by category
 * (ChannelListAdapter). Tapping a channel plays it; a long press on it toggles it as a favourite,
 * as its star does.
 */
public class ChannelFragment extends BaseRadioFragment
        implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

    public ChannelListAdapter channelAdapter = null;
    public ExpandableListView listView = null;

    /**
     * Stores the channel as the one to play, with a fresh play position, and starts it, as the
     * search screen does for a found channel. A recording plays the same way with type "R" and its
     * file as the address.
     */
    public static void playChannel(Context context, String mms, String name, String type, String id) {
        AppSettings.setPlayingChannel(context, "R", mms, name, type, id);
        AppSettings.setPlaybackPaused(context, false);
        AppSettings.setPlayPosition(context, 0L);
        AppSettings.setPlaybackActive(context, true);
        AppSettings.applyChanges(context);
        AppSettings.setPlayMode(context, 1);
        NetworkChangeReceiver.startRadioPlayDefault(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        listView = view.findViewById(R.id.channelListView);
        channelAdapter = new ChannelListAdapter(getSafeContext());
        channelAdapter.reloadChannels();
        listView.setAdapter(channelAdapter);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshChannelList(true);
        return view;
    }

    /**
     * Runs after channelAdapter has reloaded. When the data changed (a new channel list, or a
     * channel picked on the search screen), the groups close and the group of the picked channel
     * (ChannelListAdapter.clickedGroup / selectedIndex) opens on that channel.
     */
    public void refreshChannelList(boolean modified) {
        if (listView == null || !modified) {
            return;
        }
        int groupCount = channelAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.collapseGroup(i);
        }
        int group = ChannelListAdapter.clickedGroup;
        if (group >= 0 && group < groupCount) {
            listView.expandGroup(group);
            if (ChannelListAdapter.selectedIndex >= 0
                    && ChannelListAdapter.selectedIndex < channelAdapter.getChildrenCount(group)) {
                listView.setSelectedChild(group, ChannelListAdapter.selectedIndex, true);
            } else {
                listView.setSelectedGroup(group);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        RadioChannel channel = (RadioChannel) channelAdapter.getChild(groupPosition, childPosition);
        ChannelListAdapter.clickedGroup = groupPosition;
        ChannelListAdapter.selectedIndex = childPosition;
        playChannel(getSafeContext().getApplicationContext(), channel.getChannelMMS(), channel.getChannelName(),
                channel.getChannelType(), channel.getChannelID());
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long packed = listView.getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        ((ChannelViewHolder) view.getTag()).favoriteButton.performClick();
        return true;
    }
}
