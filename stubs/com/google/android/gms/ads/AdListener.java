// Stand-in for Google Mobile Ads' AdListener: the banner view's callbacks, all empty by default.
package com.google.android.gms.ads;

/**
 * Banner ad events. The stand-in ad view only ever calls {@link #onAdFailedToLoad}.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
