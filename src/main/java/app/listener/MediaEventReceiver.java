/*
 * Broadcast receiver with two modes chosen by constructor. The no-argument form gives mode 0,
 * which toasts a done message when a download finishes. The form taking any object gives mode 1,
 * which handles audio becoming noisy, with the pluginHeadset setting choosing the reaction and
 * defaulting to quit when unset.
 */
package app.listener;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.grandcentrix.tray.core.ItemNotFoundException;

import storage.PreferenceStore;
import util.AppSettings;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;

public final class MediaEventReceiver extends BroadcastReceiver {
	public int mode;

	/**
	 * A receiver the system creates through its no-argument constructor gets mode 0.
	 */
	public MediaEventReceiver() {
		this(0);
	}

	public MediaEventReceiver(final Object ignored) {
		this(1);
	}
	
	public MediaEventReceiver(final int mode) {
		super();
		this.mode = mode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		switch (mode) {
		case 0:
			// Get the id of the download which has completed
			final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			RadioApplication.showShortToast(context, context.getString(R.string.done));
			break;
		case 1:
		default:
			final String action = intent.getAction();
			// Other intents that reach mode 1 are ignored.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				final PreferenceStore settings = AppSettings.getSettings(context);
				String s = "quit";
				try {
					s = settings.getString("pluginHeadset");
				} catch (ItemNotFoundException e) {
					// Keep the default behaviour.
				}

				final String playState = AppSettings.getPlayState(context);

				System.out.println("---BecomingNoisyReceiver: " + s);
				// Pause and stop act only when the play state is "P", quit always cancels the
				// radio service, and any other setting value does nothing.
				switch (s) {
				case "pause":
					if (playState.equals("P"))
						NetworkChangeReceiver.pauseRadio(context);
					break;

				case "stop":
					if (playState.equals("P"))
						NetworkChangeReceiver.stopRadio(context);
					break;

				case "quit":
					NetworkChangeReceiver.cancelRadioService(context);
					break;
				}
			}
			break;
		}
	}
}
