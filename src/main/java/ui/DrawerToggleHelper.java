package ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;

/**
 * The main screen's drawer toggle (the toolbar's menu button). Opening the drawer redraws its
 * sleep-timer and next-alarm rows (message 2001).
 */
public class DrawerToggleHelper extends androidx.appcompat.app.ActionBarDrawerToggle {

    public final MainActivity activity;

    public DrawerToggleHelper(Activity host, MainActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(host, drawerLayout, toolbar, R.string.drawer_open_description, R.string.drawer_close_description);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.handler.sendEmptyMessage(2001);
    }
}
