/*
 * Handles the confirm dialog for deleting an alarm from the alarm list. On the positive button it
 * removes the chosen entry from the activity's list, cancels the scheduled alarms, deletes the
 * matching database row, re-sorts and redraws the list, and then reschedules the alarms that
 * remain. Any other button leaves everything unchanged.
 */
package app.listener;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import app.audio.effects.AlarmData;
import database.AlarmDao;
import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.R;

public final class AlarmDeleteClickListener implements DialogInterface.OnClickListener {
	/**
	 * Index into alarmItems as it was when the long press opened the dialog.
	 */
	public final int position;
	public final ListItemLongClickListener owner;
	
	public AlarmDeleteClickListener(final ListItemLongClickListener owner, final int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The item is read before removal because its id is still needed for the database
			// delete.
			final AlarmData alarmData = ((AlarmMainActivity) owner.target).alarmItems.get(position);
			// Confirmed.
			((AlarmMainActivity) owner.target).alarmItems.remove(alarmData);

			final String[] alarmIdArray = ((AlarmMainActivity) owner.target)
					.getResources().getStringArray(R.array.alarmCategory);

			// Cancel the scheduled alarms.
			AlarmSettingActivity.cancelAlarms((((AlarmMainActivity) owner.target))
					.getApplicationContext(), alarmIdArray);

			// Database.
			SQLiteDatabase db = null;
			try {
				db = AlarmDao.openDatabase(((AlarmMainActivity) owner.target).getApplicationContext());
				// A failed open or delete is only printed; the in-memory list stays without the
				// item either way, and the database is closed in finally.
				final long ret = db.delete("Alarm", "_id=?",
						new String[] { String.valueOf(alarmData.id) });
				System.out.println("alarm delete result:" + ret);
			} catch (Exception excep) {
				excep.printStackTrace();
			} finally {
				if (null != db) db.close();
			}

			// Sort.
			Collections.sort(((AlarmMainActivity) owner.target).alarmItems);

			if (null == ((AlarmMainActivity) owner.target).alarmAdapter) {
				((AlarmMainActivity) owner.target).setupList();
			} else {
				((AlarmMainActivity) owner.target).alarmAdapter.notifyDataSetChanged();
			}

			// Reschedule the remaining alarms.
			AlarmSettingActivity.rescheduleAlarms(((AlarmMainActivity) owner.target)
					.getApplicationContext(), alarmIdArray);
		}
	}
}
