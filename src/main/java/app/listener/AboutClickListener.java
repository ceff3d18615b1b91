/*
 * Handles button clicks on the about screen in one of two modes chosen by action. Mode 0 lets the
 * user switch the recording location: the default-path button gives up any persisted folder grant,
 * stores the default state and refreshes the shown path, while the custom-path button opens the
 * system folder picker. Any other mode opens the app's store page, whose address is a resource
 * prefix followed by the package name.
 */
package app.listener;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import resources.RecorderPath;
import storage.PreferenceStore;
import util.AppSettings;
import tw.com.privaza.chineseradio.AboutActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;

public final class AboutClickListener implements View.OnClickListener {
	public final AboutActivity activity;
	public int action;
	
	public AboutClickListener(final AboutActivity activity, final int action) {
		super();
		this.action = action;
		this.activity = activity;
	}
	
	public AboutClickListener(final AboutActivity activity, final int action, final int ignored) {
		// Any action other than 1 falls back to 0.
		this(activity, action == 1 ? 1 : 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onClick(final View v) {
		switch (action) {
		// Reached for every action except 0, including the 1 that the three-argument constructor
		// can produce.
		default:
			final Uri uri = Uri.parse(activity.getString(R.string.play_market_content) + 
					activity.getApplicationContext().getPackageName());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case 0:
			if (v == activity.defaultPathButton) { // Set default path.
				// Release extra path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						final Uri treeUri = Uri.parse(AppSettings
								.getRecorderTreeUri(activity.getApplicationContext()));
						final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

						activity.getContentResolver()
							.releasePersistableUriPermission(treeUri, takeFlags);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reset value.
				final PreferenceStore settings = AppSettings
						.getSettings(activity.getApplicationContext());
				try {
					// The stored state is set before the label, the handler message 8003 and the
					// location refresh run in that order.
					settings.putInt("recorderPathState", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.recordingLocationView
					.setText(RecorderPath.getDisplayPath(activity));

				MainActivity.sendHandlerMessage(8003);
				activity.refreshLocationLabel();
			} else if (v == activity.customPathButton) { // Set custom path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					// The picked folder comes back through the activity's result callback under
					// request code 288; on releases before Lollipop the button does nothing.
					activity.startActivityForResult(intent, 288);
				}
			}
			break;
		}
	}
}
