/*
 * Handles long presses on a list in one of two modes. Mode 0 treats target as the alarm list
 * screen and opens a yes/no dialog to delete the pressed alarm, with AlarmDeleteClickListener
 * handling the answer. Every other mode treats target as a DynamicListView and starts dragging the
 * row under the last recorded touch point, hiding that row behind a hover image.
 */
package app.listener;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import app.audio.effects.AlarmData;
import app.audio.effects.ThemeUtil;
import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.DynamicListView;

public final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	public final KeyEvent.Callback target;
	public final int mode;
	
	public ListItemLongClickListener(final KeyEvent.Callback target, final int mode) {
		super();
		this.mode = mode;
		this.target = target;
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> a, final View v, 
			final int position, final long id) {
		switch (mode) {
		default:
			try {
				final DynamicListView listView = (DynamicListView) target;
				
				listView.offsetY = 0;
				// The row is found from the stored touch coordinates, not from the position
				// argument, and turned into a child index: adapter position 12 with first visible
				// position 10 gives child 2.
				final int adapterPosition = listView.pointToPosition(listView.downX, listView.downY);
				final int firstVisibleIndex = adapterPosition - listView.getFirstVisiblePosition();
				final View downView = listView.getChildAt(firstVisibleIndex);
				listView.dragItemId = listView.getAdapter().getItemId(adapterPosition);
				listView.hoverDrawable = DynamicListView.createHoverDrawable(listView, downView);
				downView.setVisibility(View.INVISIBLE);

				listView.isDragging = true;
				listView.updateNeighborIds(listView.dragItemId);

				listView.scrollPending = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 0:
			final AlarmMainActivity that = (AlarmMainActivity) target;

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(that,
					ThemeUtil.getThemeResId(that));
			alertDialogBuilder.setTitle(R.string.app_name);
			alertDialogBuilder.setIcon(R.drawable.ic_baseline_access_alarms_white_24);

			final AlarmData alarmData = that.alarmItems.get(position);
			// Shows the time zero-padded, followed by two line breaks and the prompt: hour "7" and
			// minute "5" give "07:05" above the message.
			final String time = String.format(Locale.getDefault(), "%02d:%02d" + "%n%n%s", 
					Integer.parseInt(alarmData.hour), 
					Integer.parseInt(alarmData.minute),
				that.getResources().getString(R.string.alarm_delete_message));

			alertDialogBuilder.setMessage(time);

			// One listener serves both buttons; it acts only on the positive one.
			final AlarmDeleteClickListener listener = new AlarmDeleteClickListener(ListItemLongClickListener.this, position);
			alertDialogBuilder.setNegativeButton(android.R.string.no, listener);
			alertDialogBuilder.setPositiveButton(android.R.string.yes, listener);

			alertDialogBuilder.show();
			break;
		}
		
		return true;
	}
}
