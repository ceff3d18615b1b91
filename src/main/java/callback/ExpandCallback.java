package callback;

import android.view.MenuItem;

import tw.com.privaza.chineseradio.GlobalSearchActivity;

/**
 * The app's action-view expand callbacks, chosen by kind. Kind 19 is the search screen's
 * SearchView: it opens expanded, and collapsing it leaves the screen.
 */
public final class ExpandCallback implements MenuItem.OnActionExpandListener {
    public final int kind;
    public final Object target;

    public ExpandCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (kind == 19) {
            ((GlobalSearchActivity) target).finish();
        }
        return true;
    }
}
