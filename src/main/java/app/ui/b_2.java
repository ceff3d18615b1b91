package app.ui;

import androidx.appcompat.app.ActionBar;

/**
 * Another name for the action-bar wrapper (ui.AssetEntry).
 */
public class b_2 extends AppBar {

    public b_2(ActionBar bar) {
        super(bar);
    }
}
