package app.listener;

import android.widget.SeekBar;

import java.util.Locale;

import app.ui.ActivityHost;
import tw.com.privaza.chineseradio.DynamicProcessingPlayActivity;
import tw.com.privaza.chineseradio.EqualizerActivity;
import tw.com.privaza.chineseradio.EqualizerPlayActivity;
import util.AppSettings;

/**
 * One equalizer band bar (progress 0..30 stands for -15..15 dB). Kind 0 drives a
 * DynamicProcessingPlayActivity pre-EQ band, kind 1 an EqualizerActivity band and kind 2 an
 * EqualizerPlayActivity band. Every change is applied and labelled; a user's change is also
 * saved as the custom levels and selects the custom preset.
 */
public final class EqualizerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ActivityHost owner;
    public final int band;
    public final int kind;

    public EqualizerSeekBarListener(ActivityHost owner, int band, int kind) {
        this.owner = owner;
        this.band = band;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int level = progress - 15;
        switch (kind) {
            case 0: {
                DynamicProcessingPlayActivity activity = (DynamicProcessingPlayActivity) owner;
                DynamicProcessingPlayActivity.setBandGain(activity, band, level);
                activity.bandLabelViews[band].setText(String.format(Locale.getDefault(), "%s (%ddB)", activity.bandFrequencies[band], level));
                if (fromUser) {
                    // Saved under the band labels that the CUSTOMER preset reads back.
                    for (int i = 0; i < activity.bandCount; i++) {
                        AppSettings.getPreferences(activity).putInt(activity.bandFrequencies[i], (int) activity.bandGains[i]);
                    }
                    activity.equalizerSpinner.setSelection(activity.effectNames.indexOf("CUSTOMER"));
                }
                break;
            }
            case 1: {
                EqualizerActivity activity = (EqualizerActivity) owner;
                EqualizerActivity.applyBandLevel(activity, band, level, fromUser);
                activity.labelViews[band].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", activity.bandNames[band], level));
                break;
            }
            default: {
                EqualizerPlayActivity activity = (EqualizerPlayActivity) owner;
                EqualizerPlayActivity.applyBandLevel(activity, band, level, fromUser);
                activity.bandLabels[band].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", activity.bandNames[band], level));
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
