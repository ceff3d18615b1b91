/*
 * Wraps the consent SDK's saved state, which the constructor fetches once from the context;
 * hasConsent reports false unless a flag read while holding the lock on consentInfo.d is set.
 */
package app.audio.effects;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

public final class ConsentStatus
{
    public static ConsentStatus instance = null;
    public final zzj consentInfo;
    public ConsentStatus(Context context)
    {
        this.consentInfo = zza.a(context).b();
    }

    /**
     * 詢問個人資料使用同意權狀態
     * @return boolean 同意:true/不同意:false
     */
    public final boolean hasConsent ()
    {
        boolean consentRequested;
        synchronized (consentInfo.d)
        {
            consentRequested = consentInfo.f;
        }
        if (!consentRequested)
        {
            return false;
        }
        // Stored consent_status 1 or 3 counts as consent; 2, a missing key (read as 0) or any
        // other value does not.
        switch (consentInfo.a.b.getInt("consent_status", 0))
        {
            case 1:
            case 3:
                return true;
            case 2:
            default:
                return false;
        }
    }
}
