// Stand-in for UMP's internal zzj, the ConsentInformation implementation: grants no consent by itself.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

/**
 * The consent state. There is no consent server: an update succeeds (on the main looper, as the
 * real one calls back) and leaves the stored status as it is, UNKNOWN unless a test set another
 * with {@link #setConsentStatusForTesting}. The app reads the fields directly: {@code d} is the
 * lock, {@code f} whether an update was requested, {@code a.b} the SharedPreferences holding
 * "consent_status".
 */
public final class zzj implements ConsentInformation {
    private static final String PREFS_NAME = "ump_consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    /** Holder of the stored consent state. */
    public static final class Store {
        public final SharedPreferences b;

        Store(SharedPreferences b) {
            this.b = b;
        }
    }

    public final Store a;
    public final Object d = new Object();
    public boolean f;

    zzj(Context context) {
        this.a = new Store(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /** For tests only: stores the consent status the app will read once an update was requested. */
    public static void setConsentStatusForTesting(Context context, int status) {
        zza.a(context).b().a.b.edit().putInt(KEY_CONSENT_STATUS, status).commit();
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        synchronized (d) {
            f = true;
        }
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    @Override
    public int getConsentStatus() {
        synchronized (d) {
            if (!f) {
                return ConsentStatus.UNKNOWN;
            }
        }
        return a.b.getInt(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN);
    }

    /** True only for a stored NOT_REQUIRED or OBTAINED, the rule of the real SDK; never by default. */
    @Override
    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** No privacy options form exists: NOT_REQUIRED once an update was requested, UNKNOWN before. */
    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        synchronized (d) {
            return f ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
