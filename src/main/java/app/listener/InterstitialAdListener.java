/*
 * Tracks interstitial ad events for the main activity. A click stores its time in lastAdClickTime,
 * sets leftADInterstitial to 3 and shows a stay time toast, and a later close saves that click
 * time as adTime only when at least seven seconds have passed since the click.
 */
package app.listener;

import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import util.AppSettings;
import storage.PreferenceStore;

public final class InterstitialAdListener extends AdListener {
    public final MainActivity activity;
    /**
     * Stays 0 until a click, so a close with no click is compared against the epoch and always
     * saves adTime as 0.
     */
    public long lastAdClickTime;

    public InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        lastAdClickTime = System.currentTimeMillis();
        PreferenceStore store = AppSettings.getPreferences(activity);
        try {
            store.putInt("leftADInterstitial", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RadioApplication.showShortToast(activity.getApplicationContext(), R.string.ad_stay_time);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Calendar currentTime = Calendar.getInstance();
        long current = currentTime.getTimeInMillis();
        currentTime.setTimeInMillis(lastAdClickTime);
        // Example: a click at 10:00:00 and a close at 10:00:05 save nothing, while a close at
        // 10:00:08 saves the click time.
        currentTime.add(Calendar.SECOND, 7);
        if (current >= currentTime.getTimeInMillis()) {
            PreferenceStore store = AppSettings.getPreferences(activity.getApplicationContext());
            try {
                store.putLong("adTime", lastAdClickTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
