package ui;

import androidx.appcompat.app.ActionBar;

/**
 * Another name for the action-bar wrapper (ui.AssetEntry).
 */
public class AppActionBar extends app.ui.AppBar {

    public AppActionBar(ActionBar bar) {
        super(bar);
    }
}
