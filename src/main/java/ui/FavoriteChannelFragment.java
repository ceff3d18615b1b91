package ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v4.media.session.MultiOwnerHandler;

import app.listener.ListPageFragment;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;

/**
 * The favourites tab: the favourite channels (FavoriteChannelAdapter) in the drag-to-reorder list
 * (DynamicListView). The adapter's handler is the page's MultiOwnerHandler (type 3), which redraws
 * the list after a drag, so the page's adapter is the favourites adapter.
 */
public class FavoriteChannelFragment extends ListPageFragment {

    public FavoriteChannelAdapter favoriteAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        ListView listView = view.findViewById(R.id.favoriteListView);
        favoriteAdapter = new FavoriteChannelAdapter(getSafeContext(), new MultiOwnerHandler(this, Looper.getMainLooper(), 3));
        adapter = favoriteAdapter;
        favoriteAdapter.refreshFavoriteDataItems();
        listView.setAdapter(favoriteAdapter);
        return view;
    }
}
