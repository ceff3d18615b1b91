package app.ui;

import androidx.appcompat.app.ActionBar;

/**
 * Another name for the action-bar wrapper (ui.AssetEntry).
 */
public class ActionBarHelper extends ui.ActionBarHelper {

    public ActionBarHelper(ActionBar bar) {
        super(bar);
    }
}
