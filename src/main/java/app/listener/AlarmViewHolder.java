/*
 * Plain holder for the widgets of one alarm row: time, detail and label text, an icon, an on/off
 * switch and the enclosing table.
 */
package app.listener;

import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public final class AlarmViewHolder {
	public TextView hourView, minuteView, detailView, labelView;
    public ImageView iconView;
    public SwitchCompat switchView;
    public TableLayout tableLayout;
}
