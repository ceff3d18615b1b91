// Stand-in for UMP's internal zza: the per-application holder of the ConsentInformation (zzj).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/**
 * Holds the one consent state of the application; a(context).b() is
 * UserMessagingPlatform.getConsentInformation(context).
 */
public final class zza {
    private static zza instance;

    private final Context application;
    private final zzj consentInformation;

    private zza(Context application) {
        this.application = application;
        this.consentInformation = new zzj(application);
    }

    /** The holder of this application (a new one for a new Application, as each Robolectric test has). */
    public static synchronized zza a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new zza(application);
        }
        return instance;
    }

    public zzj b() {
        return consentInformation;
    }
}
