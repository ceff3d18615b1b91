/*
 * Caches the five views of one channel list row so they can be refilled on reuse without new
 * lookups; SearchResultAdapter builds one per inflated row and stores it as the row's tag.
 */
package app.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.privaza.chineseradio.R;

public final class ChannelViewHolder {
    public final TextView countryName;
    public final TextView title;
    public final TextView subTitle;
    public final TextView categoryName;
    public final ImageView favoriteIcon;

    /**
     * The view must contain all five ids, because findViewById returns null for any it lacks.
     */
    public ChannelViewHolder(View view) {
        this.countryName = view.findViewById(R.id.textviewCountryName);
        this.title = view.findViewById(R.id.textviewTitle);
        this.subTitle = view.findViewById(R.id.textviewSubTitle);
        this.categoryName = view.findViewById(R.id.textviewCategoryName);
        this.favoriteIcon = view.findViewById(R.id.imageFavorite);
    }
}
