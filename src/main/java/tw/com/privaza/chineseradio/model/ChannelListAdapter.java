/*
 * Feeds an expandable list of radio channels grouped by category. reloadChannels fills the static
 * groupTitles and childLists from the channel database and refreshes the set of highlighted
 * channel IDs; the getters then read those static lists by position. Each child row shows a title
 * and a category parsed from the channel name. It also has a favorite button whose ChannelTag
 * reflects FavoriteChannelAdapter.favoriteChannels, and a program button shown only for
 * highlighted channels. Every row's buttons share the two listeners owned by the adapter.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.listener.BaseRadioFragment;
import database.AlarmDao;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import database.ChannelQueries;

public final class ChannelListAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so every adapter instance and the click listeners read the same data; childLists
     * holds one list per entry of groupTitles, in the same order.
     */
    public static final ArrayList<String> groupTitles = new ArrayList<>();
    public static final ArrayList<List<RadioChannel>> childLists = new ArrayList<>();
    /**
     * Set by the favorite listener to the group of the last added channel.
     */
    public static int clickedGroup = -1;
    public static int selectedIndex = -1;

    public final Context context;

    public final ChannelClickListener favoriteClickListener = new ChannelClickListener(this, 0);

    public final ChannelClickListener programClickListener = new ChannelClickListener(this, 1);

    public ChannelListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must run before the list is shown, since the getters only read what this loads. Does nothing
     * without a context.
     */
    public void reloadChannels() {
        if (context == null) {
            return;
        }
        // try-with-resources closes the database even if a query throws; a failure after the
        // clears leaves the lists partly filled.
        try (SQLiteDatabase db = new RadioChannelDbHelper(context).getReadableDatabase()) {
            groupTitles.clear();
            ChannelQueries.addCategories(db, groupTitles);

            childLists.clear();
            // Queried per title, so index i of childLists pairs with index i of groupTitles.
            for (String groupTitle : groupTitles) {
                childLists.add(ChannelQueries.getChannels(db, groupTitle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The set is cleared in place rather than replaced when it exists, so code holding the
            // same reference sees the new contents.
            if (ChannelSelection.highlightedChannelIds != null) {
                ChannelSelection.highlightedChannelIds.clear();
            } else {
                ChannelSelection.highlightedChannelIds = new HashSet<>();
            }
            AlarmDao.loadAlarmChannelIds(context, ChannelSelection.highlightedChannelIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view;
        ChannelViewHolder holder;
        // With a LinearLayout as root, inflate attaches the item layout to it and returns that
        // LinearLayout, which becomes the row view carrying the holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout layout = new LinearLayout(context);
            view = inflater.inflate(R.layout.expandablelistview_item, layout);
            holder = new ChannelViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChannelViewHolder) convertView.getTag();
        }

        // A position missing from childLists leaves tempChannel null, and the row is returned
        // without being filled.
        RadioChannel tempChannel = null;

        try {
            tempChannel = childLists.get(groupPosition).get(childPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (tempChannel == null) {
            System.out.println(context.getPackageName() + ": tempChannel is null");
            return view;
        }

        ImageView v1;
        TextView text;
        TextView text2;
        ImageView v2;
        try {
            v1 = holder.favoriteButton;
            text = holder.categoryView;
            text2 = holder.titleView;
            v2 = holder.progListButton;
            // Recycled rows may carry another channel's state, so the button is first reset to
            // unmarked (state 2), then switched to marked (state 1) if the channel is already a
            // favorite.
            v1.setTag(new ChannelTag(tempChannel.getChannelID(), 2, groupPosition));
            v1.setImageResource(R.drawable.ic_favorite);

            //check if the channel in favorite or not
            int t = FavoriteChannelAdapter.favoriteChannels.indexOf(FavoriteChannel.getChannelObj(tempChannel.getChannelID()));
            if (t >= 0) {
                v1.setTag(new ChannelTag(tempChannel.getChannelID(), 1, groupPosition));
                v1.setImageResource(R.drawable.ic_favorite_checked);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return view;
        }

        // The program button is hidden first for the same recycling reason. The ID is trimmed for
        // the lookup, but the tag keeps it untrimmed.
        try {
            //setup channel list button
            v2.setVisibility(View.INVISIBLE);//hide button
            if (ChannelSelection.highlightedChannelIds != null &&
                    !ChannelSelection.highlightedChannelIds.isEmpty() &&
                    ChannelSelection.highlightedChannelIds.contains(tempChannel.getChannelID().trim()))
            {
                v2.setVisibility(View.VISIBLE);//show button
                v2.setTag(tempChannel.getChannelID());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            text2.setText("Unknown");
            text.setText("");
            if (tempChannel.getChannelName() != null) {
                // Example: "ABC-News" with type "C" gives title "ABC" and category "News.";
                // "A-B-C" uses only "A" and "B". "ABC-" splits into one part, so it takes the
                // first branch and shows "ABC". A null channel type throws here, and the catch
                // shows no_channel_display instead.
                final int n = tempChannel.getChannelName().indexOf("-");
                final String[] tempChannelName = tempChannel.getChannelName().split("-");
                if (n < 0 || tempChannelName.length <= 1) {
                    //no-dash, channel name only
                    String channelType = tempChannel.getChannelType();
                    text2.setText(tempChannel.getChannelName().replace("-", ""));
                    text.setText(channelType.equals("C") ? "." : "");
                } else {
                    //dash, channelName-categoryName
                    String channelType = tempChannel.getChannelType();
                    text2.setText(tempChannelName[0]);
                    text.setText(String.format("%s%s", tempChannelName[1], channelType.equals("C") ? "." : ""));
                }
            }
            // Listeners are attached on every bind; they read the channel from the view tags set
            // above, not from this row.
            v1.setOnClickListener(this.favoriteClickListener);
            v2.setOnClickListener(this.programClickListener);

            BaseRadioFragment.applyLayoutBorder(
                    context, holder.itemLayout, tempChannel.getChannelID());
        } catch (Exception ex) {
            // Reached when a step above throws, for example on a null channel type.
            text2.setText(view.getResources().getString(R.string.no_channel_display));
            text.setText("");
            ex.printStackTrace();
        }
        return view;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose list was not loaded has no children.
        if (childLists == null || groupPosition >= childLists.size()) return 0;
        try {
            return childLists.get(groupPosition).size();
        } catch (IndexOutOfBoundsException e1) {
            try {
                return childLists.get(groupPosition - 1).size();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }


    @Override
    public int getGroupCount() {
        return groupTitles != null ? groupTitles.size() : -1;
    }

    // GroupViewHolder caches group title, subtitle, and expand-indicator image views.
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // If an exception is thrown before inflation, convertView is returned as is, which may be
        // null.
        View view = convertView;
        try {
            GroupViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.expandablelistview_group_item, parent, false);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.titleView.setText(groupTitles.get(groupPosition));
            // Shows the channel_counts_title string followed by the group's channel count, e.g.
            // the title then " 12" for twelve channels; a missing group throws and is caught
            // below.
            holder.subtitleView.setText(String.format(
                    Locale.getDefault(),
                    "%s %d",
                    context.getResources().getString(R.string.channel_counts_title),
                    childLists.get(groupPosition).size()
            ));

            ImageView v2 = holder.imageView;

            if (isExpanded) {
                v2.setImageResource(R.drawable.ic_expand_less);
                v2.setTag("groupUp");
            } else {
                v2.setImageResource(R.drawable.ic_expand_more);
                v2.setTag("groupDown");
            }
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            return view;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException for a position outside the loaded lists.
        return childLists.get(groupPosition).get(childPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs follow the channel, not its position, so they stay stable across reloads.
        return childLists.get(groupPosition).get(childPosition).getChannelID().hashCode();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // String.valueOf turns a null title into "null" before hashing; two groups with equal
        // titles get the same ID.
        return String.valueOf(groupTitles.get(groupPosition)).hashCode();
    }


    @Override
    public boolean hasStableIds() {
        // IDs come from title and channel ID hashes, not positions.
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
