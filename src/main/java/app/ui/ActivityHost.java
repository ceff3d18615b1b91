package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import ui.AppActionBar;

/**
 * The screens' base class: an AppCompatActivity whose action-bar accessors all hand out the one
 * wrapper over the support action bar.
 */
public class ActivityHost extends AppCompatActivity {

    public AppActionBar getAppBar() {
        return new AppActionBar(getSupportActionBar());
    }

    public AppActionBar getActionBarHelper() {
        return getAppBar();
    }

    public AppActionBar getAssetEntry() {
        return getAppBar();
    }

    public AppActionBar getHostActionBar() {
        return getAppBar();
    }
}
