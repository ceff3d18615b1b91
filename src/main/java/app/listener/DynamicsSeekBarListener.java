package app.listener;

import android.widget.SeekBar;

import java.util.Locale;

import tw.com.privaza.chineseradio.DynamicProcessingPlayActivity;
import util.AppSettings;

/**
 * The bass (mode 0), loudness (mode 1) and input gain (mode 2) bars of the DynamicsProcessing
 * screen, each 0..15 dB. Bass and loudness are stored in hundredths (read back as value / 100)
 * and raise the post-EQ bands; input gain is stored in dB and set on the effect's input stage.
 */
public final class DynamicsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DynamicProcessingPlayActivity owner;
    public final int mode;

    public DynamicsSeekBarListener(DynamicProcessingPlayActivity owner, int mode) {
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
            switch (mode) {
                case 0:
                    // Stored first: applyPostEqStrength reads the stored value for a 0 argument.
                    AppSettings.getPreferences(owner.getApplicationContext()).putShort("bassBoostStrengthValue", (short) (value * 100));
                    owner.bassBoostText.setText(String.format(Locale.getDefault(), "%d", value));
                    DynamicProcessingPlayActivity.applyPostEqStrength(owner, value, 0);
                    break;
                case 1:
                    AppSettings.getPreferences(owner.getApplicationContext()).putShort("loudnessStrengthValue", (short) (value * 100));
                    owner.loudnessText.setText(String.format(Locale.getDefault(), "%d", value));
                    DynamicProcessingPlayActivity.applyPostEqStrength(owner, 0, value);
                    break;
                default:
                    AppSettings.getPreferences(owner.getApplicationContext()).putInt("dynamicsProcessingInputGain", value);
                    owner.inputGainText.setText(String.format(Locale.getDefault(), "%d", value));
                    if (owner.dynamicsProcessing != null) {
                        owner.dynamicsProcessing.setInputGainAllChannelsTo(value);
                    }
                    break;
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
