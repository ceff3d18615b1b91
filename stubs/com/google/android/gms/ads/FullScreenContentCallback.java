// Stand-in for Google Mobile Ads' FullScreenContentCallback: full-screen ad events, never fired since no ad loads.
package com.google.android.gms.ads;

/**
 * Full-screen (interstitial) ad events, all empty by default.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
