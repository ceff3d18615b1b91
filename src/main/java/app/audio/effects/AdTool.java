/*
 * Static helpers that load one interstitial ad at a time and share it through the interstitialAd
 * field, which AdLoadCallback sets and FullScreenAdCallback clears. loadInterstitial returns early
 * while an ad is held, mutes ad audio, and then starts an asynchronous load whose result arrives
 * in AdLoadCallback.
 */
package app.audio.effects;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import tw.com.privaza.chineseradio.R;

public abstract class AdTool
{
	public static AdManagerInterstitialAd interstitialAd;
	public static AdManagerAdRequest adRequest;
	
	public static void loadInterstitial(Context context)
	{
		try{
			if(interstitialAd != null)
			{
				System.out.println("ADTool initInterstitialAd already prepared.");
				return;
			}
			try {
				// Ads are muted before loading; if muting fails, the error is only printed and the
				// load still goes ahead.
				MobileAds.setAppVolume(0f);
				MobileAds.setAppMuted(true);//關閉聲音
			} catch (Exception e) {
				e.printStackTrace();
			}
			AdManagerAdRequest adRequest = buildAdRequest();
			AdManagerInterstitialAd.load(context, context.getResources().getString(R.string.adInterstitiaUnitId), adRequest, new AdLoadCallback(context));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static AdManagerAdRequest buildAdRequest()
	{
		try{
			// The request is cached in the static field, so only the first successful call builds
			// one. If building throws, null is returned and the next call tries again.
			if (adRequest != null) {
				System.out.println("AdTool loadAdRequest already success.");
				return adRequest;
			}
			adRequest = new AdManagerAdRequest.Builder().build();
			System.out.println("AdTool loadAdRequest success.");
		}catch(Exception e){
			adRequest = null;
			e.printStackTrace();
		}
		return adRequest;
	}
}
