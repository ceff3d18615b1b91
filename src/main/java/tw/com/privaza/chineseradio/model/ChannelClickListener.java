/*
 * Handles clicks on the two buttons of a channel row. Mode 0 toggles the favorite. It flips the
 * button icon and its ChannelTag state, then adds the channel to (or removes it from)
 * FavoriteChannelStore and the shared FavoriteChannelAdapter.favoriteChannels list, and finally
 * posts handler message 2 to MainActivity. Any other mode shows a wait toast and schedules an
 * AppRunnable with code 17 for the channel ID held in the clicked view's tag.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.favorites.FavoriteChannelStore;
import flags.BitFlags;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import database.ChannelQueries;
import task.AppRunnable;

public final class ChannelClickListener implements View.OnClickListener {

    /**
     * 0 selects the favorite toggle; ChannelListAdapter creates one listener with 0 and one with
     * 1.
     */
    public final int mode;
    public final ChannelListAdapter adapter;

    @Override public void onClick(View view) {
        switch (mode) {
            case 0:
                ImageView v;
                ChannelTag imageTag;
                boolean isAdd;
                String channelID;
                try {
                    v = (ImageView) view;
                    imageTag = (ChannelTag) v.getTag();
                    // The adapter tags an unmarked channel with state 2 and a marked one with 1,
                    // so flag 2 means this click adds the favorite.
                    isAdd = BitFlags.hasFlag(imageTag.state, 2);
                    channelID = imageTag.channelId;

                    if (isAdd) {
                        v.setImageResource(R.drawable.ic_favorite_checked);
                        ChannelListAdapter.clickedGroup = imageTag.groupPosition;
                        // Writing the opposite state back means the next click on the same button
                        // takes the other branch and removes it.
                        imageTag.state = 1;
                        v.setTag(imageTag);

                        Context context = adapter.context;

                        // Resolve the channel metadata.
                        RadioChannel favoriteChannelData = ChannelQueries.findChannel(context, channelID);
                        if (favoriteChannelData != null) {
                            // Persist the favorite record first.
                            FavoriteChannelStore.insertFavorite(context, favoriteChannelData);

                            // Read back the stored favorite object.
                            FavoriteChannel favoriteChannel = FavoriteChannelStore.findFavorite(context, favoriteChannelData.getChannelID());
                            // Mirror the favorite into the in-memory favorite list.
                            if (ChannelListAdapter.clickedGroup >= 0) {
                                FavoriteChannelAdapter.favoriteChannels.add(favoriteChannel);
                            }
                        }
                    } else {
                        v.setImageResource(R.drawable.ic_favorite);
                        imageTag.state = 2;
                        v.setTag(imageTag);

                        Context context = adapter.context;

                        // Remove the stored favorite record
                        FavoriteChannelStore.removeFavorite(context, channelID);
                        // The in-memory entry is removed by equality with the object getChannelObj
                        // returns for this ID.
                        FavoriteChannelAdapter.favoriteChannels.remove(FavoriteChannel.getChannelObj(channelID));
                    }


                    // Sent after either branch. Exceptions above are only printed, so an icon or
                    // tag already changed stays changed.
                    MainActivity.sendHandlerMessage(2);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                RadioApplication.showCenteredShortToast(adapter.context,
                        adapter.context.getString(R.string.please_wait));
                // The program button's tag is the plain channel ID string set in getChildView.
                final String curTag = view.getTag().toString();
                RadioApplication.scheduleBackground(
                        new AppRunnable(adapter.context, curTag, 17),
                        0L,
                        "getChannelProgramRunnable"
                );
                break;
        }
    }

    public ChannelClickListener(ChannelListAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }
}
