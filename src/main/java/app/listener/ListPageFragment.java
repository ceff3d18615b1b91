package app.listener;

import android.widget.BaseAdapter;

/**
 * A tab page that shows one list. Its adapter is what the page's MultiOwnerHandler (type 3) redraws
 * on message 111, sent after a row of the list was dragged to a new place.
 */
public abstract class ListPageFragment extends BaseRadioFragment {
    public BaseAdapter adapter = null;
}
