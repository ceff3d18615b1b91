// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback (the generic AdLoadCallback folded in).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/**
 * Result of AdManagerInterstitialAd.load; both methods are empty by default.
 */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
