// Stand-in for Google Mobile Ads' InitializationStatus: the status initialize() reports (no adapters).
package com.google.android.gms.ads.initialization;

/**
 * What MobileAds.initialize reports on completion; the app only prints it.
 */
public interface InitializationStatus {
}
