/*
 * Receives the result of an interstitial load started by AdTool.loadInterstitial and records it in
 * the shared static AdTool.interstitialAd. A success stores the ad and attaches a
 * FullScreenAdCallback to it. A failure clears the field, so a later load call will try again.
 */
package app.audio.effects;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public final class AdLoadCallback extends AdManagerInterstitialAdLoadCallback
{
	public final Context appContext;
	
	public AdLoadCallback(Context c){this.appContext=c;}
	
	@Override
	public final void onAdFailedToLoad(LoadAdError error)
	{
		super.onAdFailedToLoad(error);
		AdTool.interstitialAd = null;
		System.out.println("AdTool onAdFailedToLoad." + error.getMessage());
	}

	@Override
	public final void onAdLoaded(AdManagerInterstitialAd result)
	{
		super.onAdLoaded(result);
		AdTool.interstitialAd = result;
		AdTool.interstitialAd.setFullScreenContentCallback(new FullScreenAdCallback(appContext));
		System.out.println("AdTool onAdLoaded");
	}
}
