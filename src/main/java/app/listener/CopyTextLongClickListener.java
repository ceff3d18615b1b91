/*
 * Copies the shown track text to the clipboard on a long press, preferring the song name and
 * falling back to the current program text when the song name is empty or only whitespace.
 */
package app.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.RadioApplication;

public final class CopyTextLongClickListener implements View.OnLongClickListener {
	public final MainActivity activity;
	
	public CopyTextLongClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {
		try {
			final MainActivity that = this.activity;
			final TextView songNameView = that.songNameView;
			CharSequence songName = songNameView.getText();
			// Fall back to the current program when no song name is shown.
			if (songName == null || songName.toString().trim().length() == 0) {
				songName = that.currentProgramView.getText();
			}

			// If both texts are blank, nothing is copied and no toast is shown; for example, song
			// "  " and program "News " copies "News".
			if (songName != null && songName.toString().trim().length() > 0) {
				final ClipboardManager cm = (ClipboardManager) that.getSystemService(Context.CLIPBOARD_SERVICE);
				final ClipData clipData = ClipData.newPlainText("Copied", songName.toString().trim());
				cm.setPrimaryClip(clipData);

				RadioApplication.showShortToast(that, "Copied.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true marks the long press as consumed even when nothing was copied or an
		// exception was caught.
		return true;
	}
}
