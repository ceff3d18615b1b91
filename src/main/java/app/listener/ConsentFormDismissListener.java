/*
 * Reacts to the dismissal of a user-consent form. Kind 0 treats target as the main activity and
 * shows any error message centered on screen. Every other kind hands the error, which is null when
 * none occurred, to a FormErrorHandler target.
 */
package app.listener;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import callbacks.FormErrorHandler;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.RadioApplication;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
	public final int kind;
	public final Object target;
	
	public ConsentFormDismissListener(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onConsentFormDismissed(@Nullable final FormError e) {
		switch (kind) {
		case 0:
			final MainActivity activity = (MainActivity) target;
			
			if (e != null) {
				RadioApplication.showCenteredMessage(activity, e.getMessage());
			}
			break;
		case 1:
		default:
			((FormErrorHandler) target).onFormDismissed(e);
			break;
		}
	}
}
