/*
 * Turns seek bar moves into audio effect strength: mode 0 drives the owner's bass boost and any
 * other mode its loudness enhancer. On each move made by the user, the progress is scaled, saved
 * in preferences, applied to the effect if one exists, and shown unscaled in the owner's label.
 */
package app.listener;

import android.widget.SeekBar;

import java.util.Locale;

import tw.com.privaza.chineseradio.EqualizerPlayActivity;
import util.AppSettings;

public final class EqualizerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerPlayActivity owner;
    public final int mode;

    public EqualizerSeekListener(EqualizerPlayActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
        switch (mode) {
            case 0: {
                short currentProgress = (short) value;
                // Progress 10 gives a strength of 1000; the product fits in a short only up to
                // progress 327.
                short processValue = (short) (currentProgress * 100);
                // Only moves made by the user are handled, so progress set from code, such as
                // restoring a saved value, neither saves nor applies anything.
                if (arg2) {
                    try {
                        AppSettings.getPreferences(owner.getApplicationContext())
                            .putShort("bassBoostStrengthValue", processValue);
                        if (owner.bassBoost != null) {
                            owner.bassBoost.setStrength(processValue);
                        }
                        System.out.println("---mBassBoost: " + processValue);

                        // The label shows the bar's own progress, not the scaled strength sent to
                        // the effect.
                        owner.bassBoostText
                            .setText(String.format(Locale.getDefault(), "%d", value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default: {
                short currentProgress = (short) value;
                // Progress 5 gives a target gain of 5000; the product fits in a short only up to
                // progress 32.
                short processValue = (short) (currentProgress * 1000);
                if (arg2) {
                    // This branch has no try, so a failure here reaches the seek bar's caller,
                    // while the bass branch prints and swallows it.
                    AppSettings.getPreferences(owner.getApplicationContext())
                        .putShort("loudnessStrengthValue", processValue);
                    if (owner.loudnessEnhancer != null) {
                        owner.loudnessEnhancer.setTargetGain(processValue);
                    }
                    System.out.println("---loudnessValue: " + processValue);

                    owner.inputGainText
                        .setText(String.format(Locale.getDefault(), "%d", value));
                }
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
}
