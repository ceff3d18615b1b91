package tw.com.privaza.chineseradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.privaza.chineseradio.R;

/**
 * ViewHolder for expandable list group items.
 * Caches findViewById results to avoid repeated view tree traversal.
 */
public final class GroupViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView imageView;

    /**
     * If an ID is missing from the group layout, its field stays null, and getGroupView logs the
     * failure and returns the row unfilled.
     */
    public GroupViewHolder(View layout) {
        this.titleView = layout.findViewById(R.id.textViewGroupTitle);
        this.subtitleView = layout.findViewById(R.id.textViewGroupSubtitle);
        this.imageView = layout.findViewById(R.id.imageViewGroup);
    }
}
