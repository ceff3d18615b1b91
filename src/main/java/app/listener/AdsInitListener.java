/*
 * Prints the Mobile Ads initialization status to standard output when the SDK reports completion,
 * and changes no state.
 */
package app.listener;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
	@Override
	public void onInitializationComplete(final InitializationStatus status) {
		System.out.println("---MobileAds initialization: " + status);
	}
}
