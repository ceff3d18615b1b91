/*
 * Lists the stored alarms. onResume first checks exact-alarm permission, closes the screen when
 * there are no favorite channels, then loads every Alarm row into AlarmData objects and sorts
 * them. It finishes by attaching a fresh adapter with click and long-click listeners. The loaded
 * list lives in alarmItems, which is written to and read back from the instance-state bundle. The
 * floating button is handled by ButtonListener.
 */
package tw.com.privaza.chineseradio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import ui.ScreenRowsAdapter;
import listener.ListRowClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.favorites.FavoriteChannelStore;

import app.audio.effects.AlarmData;
import app.audio.effects.ThemeUtil;

import app.listener.ListItemLongClickListener;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;
import app.ui.ButtonListener;

import database.AlarmDao;

import java.util.ArrayList;
import java.util.Collections;

public class AlarmMainActivity extends ActivityHost {
    public static final int DEFAULT_FLAG = 0;
    public ScreenRowsAdapter alarmAdapter = null;
    public ListView alarmListView = null;
    public ArrayList<AlarmData> alarmItems = null;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_alarm_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        this.alarmListView = (ListView) findViewById(R.id.listViewAlarm);
        ((FloatingActionButton) findViewById(R.id.fabIinsert)).setOnClickListener(new ButtonListener(this));
        // A restored list is replaced by reloadAlarms in onResume whenever the permission check
        // passes.
        if (bundle != null) {
            this.alarmItems = (ArrayList) bundle.getSerializable("alarmItems");
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // If the check returns false, nothing is loaded and on first launch the list gets no
        // adapter.
        if (RadioApplication.checkExactAlarmPermission(this, getString(R.string.alarmAndreminderRequestMessage), true, true)) {
            try {
                if (FavoriteChannelStore.loadFavoritesSorted(getApplicationContext()).size() == 0) {
                    RadioApplication.showCenteredLongToast(getApplication(), R.string.activity_alarm_must_favoritechannel);
                    // finish() does not return, so reloadAlarms and setupList still run below it
                    // in this call.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reloadAlarms();
            setupList();
        }
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle bundle) {
        // Writing the list requires every AlarmData in it to be Serializable, or saving state
        // throws.
        bundle.putSerializable("alarmItems", this.alarmItems);
        super.onSaveInstanceState(bundle);
    }

    @Override // android.app.Activity
    public final void onRestoreInstanceState(Bundle bundle) {
        this.alarmItems = (ArrayList) bundle.getSerializable("alarmItems");
        super.onRestoreInstanceState(bundle);
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void reloadAlarms() {
        // An existing list object is cleared and reused; only a null list is replaced with a new
        // one.
        ArrayList arrayList = this.alarmItems;
        if (arrayList == null) {
            this.alarmItems = new ArrayList();
        } else {
            arrayList.clear();
        }
        SQLiteDatabase openDatabase = AlarmDao.openDatabase(getApplicationContext());
        Cursor rawQuery = openDatabase.rawQuery("Select * from Alarm", null);
        try {
            try {
                // Columns are read by position 0 to 10, so the Alarm table's column order must be
                // id, hour, minute, weekDays, stationId, stateOn, wifiOn, recorderOn, playTime,
                // volume, createDate. An exception ends the loop and keeps the rows already added.
                while (rawQuery.moveToNext()) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.id = rawQuery.getInt(0);
                    alarmData.hour = rawQuery.getString(1);
                    alarmData.minute = rawQuery.getString(2);
                    alarmData.weekDays = rawQuery.getString(3);
                    alarmData.stationId = rawQuery.getString(4);
                    alarmData.stateOn = rawQuery.getString(5);
                    alarmData.wifiOn = rawQuery.getString(6);
                    alarmData.recorderOn = rawQuery.getString(7);
                    alarmData.playTime = rawQuery.getString(8);
                    alarmData.volume = rawQuery.getString(9);
                    alarmData.createDate = rawQuery.getLong(10);
                    this.alarmItems.add(alarmData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The cursor and database are closed even when reading fails, and only if they are
            // still open.
            if (rawQuery != null && !rawQuery.isClosed()) {
                rawQuery.close();
            }
            if (openDatabase.isOpen()) {
                openDatabase.close();
            }
        }
        // Sorting uses AlarmData's own Comparable ordering, so the order shown comes from that
        // class, not the query.
        Collections.sort(this.alarmItems);
    }

    public final void setupList() {
        // Each call builds a new adapter and new listeners: row clicks use ListRowClickListener
        // with 1 and long clicks use ListItemLongClickListener with 0.
        this.alarmAdapter = new ScreenRowsAdapter(this);
        this.alarmListView.setAdapter(this.alarmAdapter);
        this.alarmListView.setOnItemClickListener(new ListRowClickListener(this, 1));
        this.alarmListView.setOnItemLongClickListener(new ListItemLongClickListener(this, 0));
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        // The persistable-state variants store and restore the same "alarmItems" key as the
        // single-bundle ones.
        bundle.putSerializable("alarmItems", this.alarmItems);
        super.onSaveInstanceState(bundle, persistableBundle);
    }

    @Override // android.app.Activity
    public final void onRestoreInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        this.alarmItems = (ArrayList) bundle.getSerializable("alarmItems");
        super.onRestoreInstanceState(bundle, persistableBundle);
    }
}
