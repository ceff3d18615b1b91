/*
 * Holds the title, subtitle and bitrate views of one recorder row, looked up once by id in the
 * constructor, so RecorderListAdapter can rebind a recycled row without searching its layout
 * again.
 */
package tw.com.privaza.chineseradio.model;

import android.view.View;
import android.widget.TextView;

import tw.com.privaza.chineseradio.R;

// RecorderViewHolder 供 ListView 重複使用 item 時快取元件（findViewById 只需執行一次）。
public final class RecorderViewHolder
{
	public final TextView titleView;		// 錄音標題
	public final TextView subtitleView;	// 時長、日期與檔案大小
	public final TextView bitrateView;		// 位元率

	public RecorderViewHolder(View view)
	{
		this.titleView = view.findViewById(R.id.textviewTitle);
		this.subtitleView = view.findViewById(R.id.textviewSubTitle);
		this.bitrateView = view.findViewById(R.id.textviewBitrate);
	}
}
