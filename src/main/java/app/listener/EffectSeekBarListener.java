package app.listener;

import android.widget.SeekBar;

import java.util.Locale;

import tw.com.privaza.chineseradio.EqualizerActivity;
import util.AppSettings;

/**
 * The bass and gain bars of the idle equalizer screen. Mode 0 drives bass boost and its stored
 * strength; every other mode drives the loudness enhancer and its stored target gain.
 */
public final class EffectSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerActivity owner;
    public final int mode;

    public EffectSeekBarListener(EqualizerActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Only user drags are stored and applied.
        if (!fromUser) {
            return;
        }
        try {
            if (mode == 0) {
                // Progress 0..10 in steps of 100, so 6 becomes strength 600.
                short strength = (short) (value * 100);
                AppSettings.getPreferences(owner.getApplicationContext()).putShort("bassBoostStrengthValue", strength);
                if (owner.bassBoost != null) {
                    owner.bassBoost.setStrength(strength);
                }
                owner.bassBoostText.setText(String.format(Locale.getDefault(), "%d", value));
            } else {
                // Progress 0..10 dB in millibels, so 5 becomes a target gain of 5000 mB.
                short gain = (short) (value * 1000);
                AppSettings.getPreferences(owner.getApplicationContext()).putShort("loudnessStrengthValue", gain);
                if (owner.loudnessEnhancer != null) {
                    owner.loudnessEnhancer.setTargetGain(gain);
                }
                owner.inputGainText.setText(String.format(Locale.getDefault(), "%d", value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
