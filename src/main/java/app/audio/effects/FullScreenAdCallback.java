/*
 * Reacts to the display stages of a shown interstitial ad. Dismissal and failure to show both
 * clear AdTool.interstitialAd, which lets the next AdTool.loadInterstitial call request a fresh
 * ad. A click shows a short toast, and the other stages only log.
 */
package app.audio.effects;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;

public final class FullScreenAdCallback extends FullScreenContentCallback
{
	public final Context context;
	
	public FullScreenAdCallback(Context c){this.context=c;}
	
	@Override
	public final void onAdClicked()
	{
		System.out.println("AdTool Ad was clicked.");
		RadioApplication.showShortToast(context, R.string.ad_stay_time);
	}

	@Override
	public final void onAdDismissedFullScreenContent()
	{
		System.out.println("AdTool Ad dismissed fullscreen content.");
		// An interstitial is shown once, so the spent ad is dropped rather than kept for reuse.
		AdTool.interstitialAd=null;
	}

	@Override
	public final void onAdFailedToShowFullScreenContent(AdError e)
	{
		System.out.println("AdTool Ad failed to show fullscreen content." + e.getMessage());
		AdTool.interstitialAd=null;
	}

	@Override
	public final void onAdImpression()
	{
		System.out.println("AdTool Ad recorded an impression.");
	}

	@Override
	public final void onAdShowedFullScreenContent()
	{
		System.out.println("AdTool Ad showed fullscreen content.");
	}
}
