package app.listener;

import android.media.audiofx.DynamicsProcessing;
import android.view.View;
import android.widget.CompoundButton;

import app.audio.effects.EqualizerManager;
import tw.com.privaza.chineseradio.DynamicProcessingPlayActivity;
import util.AppSettings;

/**
 * The on/off switch of the DynamicsProcessing screen. It stores the state; during playback,
 * turning it on attaches the effects to the playing session (if none are attached) and takes
 * them over, and turning it off releases them. The controls show only while it is on.
 */
public final class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final DynamicProcessingPlayActivity owner;

    public EqualizerSwitchListener(DynamicProcessingPlayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            AppSettings.getPreferenceStore(owner.getApplicationContext()).putBoolean("equalizerState", isChecked);
            boolean isPlaying = EqualizerManager.isPlaying();
            owner.equalizerEnabled = isChecked;

            if (isChecked) {
                if (isPlaying) {
                    if (EqualizerManager.getInstance().audioEffect == null) {
                        int audioSessionId = AppSettings.getPreferenceStore(owner.getApplicationContext()).getInt("mAudioSessionId", 0);
                        EqualizerManager.applyEffects(owner.getApplicationContext(), audioSessionId);
                    }
                    owner.dynamicsProcessing = (DynamicsProcessing) EqualizerManager.getInstance().audioEffect;
                }
                owner.bassBoostLayout.setVisibility(View.VISIBLE);
                owner.inputGainLayout.setVisibility(View.VISIBLE);
                owner.equalizerLayout.setVisibility(View.VISIBLE);
            } else {
                if (isPlaying) {
                    EqualizerManager.release();
                    owner.dynamicsProcessing = null;
                }
                owner.bassBoostLayout.setVisibility(View.INVISIBLE);
                owner.inputGainLayout.setVisibility(View.INVISIBLE);
                owner.equalizerLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
