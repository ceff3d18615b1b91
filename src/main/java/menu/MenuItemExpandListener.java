/*
 * Relays a menu item's action-view expand and collapse to one ExpandCallback and passes its
 * boolean answer back unchanged, so the callback alone decides whether each change goes ahead.
 */
package menu;

import android.view.MenuItem;

import callback.ExpandCallback;

/**
 * A menu item's expand listener that hands both events to an ExpandCallback.
 */
public final class MenuItemExpandListener implements MenuItem.OnActionExpandListener {
    public final ExpandCallback callback;

    public MenuItemExpandListener(ExpandCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return callback.onMenuItemActionExpand(item);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return callback.onMenuItemActionCollapse(item);
    }
}
