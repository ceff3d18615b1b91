/*
 * Holds the seven views of one favorite-channel row, found once at construction; besides the five
 * that ChannelViewHolder has, it adds subtitle and country text fields.
 */
package tw.com.privaza.chineseradio.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.privaza.chineseradio.R;

/**
 * Caches the child view references of a favorite channel item.
 */
public final class FavoriteViewHolder {
    public final ImageView progListButton;
    public final ImageView favoriteButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView countryView;
    public final TextView categoryView;
    public final LinearLayout itemLayout;

    /**
     * The view must be inflated from a layout with these IDs; findViewById yields null for any
     * that is missing.
     */
    public FavoriteViewHolder(View view) {
        this.progListButton = view.findViewById(R.id.imagebuttonProgList);
        this.favoriteButton = view.findViewById(R.id.imagebuttonFavorite);
        this.titleView = view.findViewById(R.id.textviewTitle);
        this.subtitleView = view.findViewById(R.id.textviewSubTitle);
        this.countryView = view.findViewById(R.id.textviewCountryName);
        this.categoryView = view.findViewById(R.id.textviewCategoryName);
        this.itemLayout = view.findViewById(R.id.channelListItemLayout);
    }
}
