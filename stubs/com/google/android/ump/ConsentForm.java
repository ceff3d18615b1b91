// Stand-in for UMP's ConsentForm: only its dismissal listener; the stand-in has no form to show.
package com.google.android.ump;

/**
 * A consent form. The app only uses its dismissal listener.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** Called with null when the form closed (or there was nothing to show), else with the error. */
        void onConsentFormDismissed(FormError formError);
    }
}
