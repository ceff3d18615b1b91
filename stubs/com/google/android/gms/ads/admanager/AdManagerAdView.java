// Stand-in for Google Mobile Ads' AdManagerAdView: shows nothing and loads no ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * An empty banner view. loadAd reports no fill to the listener, asynchronously on the main looper
 * as the real view does.
 */
public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdManagerAdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    /** Nothing to pause, resume or free: no ad is ever shown. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
