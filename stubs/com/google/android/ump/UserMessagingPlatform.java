// Stand-in for UMP's UserMessagingPlatform: gives the consent state and has no consent or privacy form to show.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;

/**
 * Consent entry points. No form exists in the stand-in, so the form calls report at once to the
 * listener, as the real SDK does when there is nothing to show.
 */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return zza.a(context).b();
    }

    /** Reports null (nothing shown) unless the held status is REQUIRED, then an error: no form can load. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INTERNAL_ERROR, "No consent form is available (UMP stand-in)."));
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    /** Reports that no privacy options form is available. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "No privacy options form is available (UMP stand-in)."));
    }
}
