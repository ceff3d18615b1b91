// Stand-in for Google Mobile Ads' OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

/**
 * Called on the main thread when MobileAds.initialize completes.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
