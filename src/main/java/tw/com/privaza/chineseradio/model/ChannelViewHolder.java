/*
 * Holds the views of one channel row; ChannelListAdapter builds it when a row is inflated, stores
 * it as the row's tag and reads it back for recycled rows.
 */
package tw.com.privaza.chineseradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.privaza.chineseradio.R;

/**
 * ViewHolder for channel list child items.
 * Caches findViewById results to avoid repeated view traversal.
 */
public final class ChannelViewHolder {
    public final ImageView progListButton;
    public final ImageView favoriteButton;
    public final TextView titleView;
    public final TextView categoryView;
    public final LinearLayout itemLayout;

    /**
     * findViewById returns null when an ID is absent from the layout, and the adapter's later use
     * of that field then throws inside its try blocks.
     */
    public ChannelViewHolder(View view) {
        this.progListButton = view.findViewById(R.id.imagebuttonProgList);
        this.favoriteButton = view.findViewById(R.id.imagebuttonFavorite);
        this.titleView = view.findViewById(R.id.textviewTitle);
        this.categoryView = view.findViewById(R.id.textviewCategoryName);
        this.itemLayout = view.findViewById(R.id.channelListItemLayout);
    }
}
