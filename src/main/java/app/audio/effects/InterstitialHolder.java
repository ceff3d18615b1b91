package app.audio.effects;

import android.content.Context;

/**
 * Another name for AdTool: interstitialAd is AdTool's loaded interstitial, and load starts loading
 * one.
 */
public abstract class InterstitialHolder extends AdTool {

    public static void load(Context context) {
        loadInterstitial(context);
    }
}
