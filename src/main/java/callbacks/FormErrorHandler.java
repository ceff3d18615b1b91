package callbacks;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import tw.com.privaza.chineseradio.MainActivity;

/**
 * The consent callbacks; the role given at construction picks the job.
 * Role 24 (target: the MainActivity): a consent form closed, or consent could not be updated; the
 * error is logged, ads start if consent now allows them, and the privacy-options drawer item is
 * shown or hidden. Role 25 (target: a role-24 handler): the consent update failed; it is passed on
 * to that handler.
 */
public final class FormErrorHandler implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int role;
    public final Object target;

    public FormErrorHandler(int role, Object target) {
        this.role = role;
        this.target = target;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        ((FormErrorHandler) target).onFormDismissed(formError);
    }

    public void onFormDismissed(FormError formError) {
        MainActivity activity = (MainActivity) target;
        if (formError != null) {
            System.out.println("---consent: " + formError.getMessage());
        }
        if (activity.consentManager.consentInfo.canRequestAds()) {
            activity.initMobileAds();
        }
        activity.updatePrivacyOptionsMenu();
    }
}
