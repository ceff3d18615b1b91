// Stand-in for Google Mobile Ads' MobileAds: initializes no ad network, applies no configuration, plays no sound.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * SDK entry points. Initialization completes asynchronously on the main looper, as in the real SDK,
 * with no ad network adapters.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final InitializationStatus status = new InitializationStatus() {
            @Override
            public String toString() {
                return "InitializationStatus{no adapters (Mobile Ads stand-in)}";
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** No ad request is sent, so the configuration is not applied anywhere. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** No ad plays, so there is no ad volume to set. */
    public static void setAppVolume(float volume) {
    }

    /** No ad plays, so there is no ad sound to mute. */
    public static void setAppMuted(boolean muted) {
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(0, 0, 0);
    }
}
