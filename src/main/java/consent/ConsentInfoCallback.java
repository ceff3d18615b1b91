package consent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.audio.effects.ConsentStatus;
import app.listener.ConsentFormDismissListener;
import callbacks.FormErrorHandler;
import tw.com.privaza.chineseradio.MainActivity;

/**
 * The main screen's consent update succeeded: the consent form is shown if consent is still
 * required, and its outcome goes to the screen's FormErrorHandler (which starts ads when they may
 * be requested).
 */
public final class ConsentInfoCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentStatus consentStatus;
    public final MainActivity activity;
    public final FormErrorHandler formHandler;

    public ConsentInfoCallback(ConsentStatus consentStatus, MainActivity activity, FormErrorHandler formHandler) {
        this.consentStatus = consentStatus;
        this.activity = activity;
        this.formHandler = formHandler;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentFormDismissListener(1, formHandler));
    }
}
