package app.ui;

import androidx.appcompat.app.ActionBar;

/**
 * Another name for the action-bar wrapper (ui.AssetEntry).
 */
public class AppBar extends ActionBarHelper {

    public AppBar(ActionBar bar) {
        super(bar);
    }
}
