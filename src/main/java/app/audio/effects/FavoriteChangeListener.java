package app.audio.effects;

/**
 * Marks an adapter whose rows DynamicListView may reorder by drag (FavoriteChannelAdapter): the
 * list checks for it in setAdapter and casts to it when two rows swap. It declares no member;
 * the swap is done on FavoriteChannelAdapter.favoriteChannels.
 */
public interface FavoriteChangeListener {
}
