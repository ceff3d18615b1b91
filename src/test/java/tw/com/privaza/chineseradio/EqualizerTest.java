/*
 * Robolectric tests of the two equalizer screens. DynamicProcessingPlayActivity uses the
 * DynamicsProcessing effect that EqualizerManager creates for an audio session.
 * EqualizerPlayActivity works with an Equalizer and a PresetReverb and is given its session
 * through preferences. Each test changes a band through the seek bar listener and a preset through
 * onItemSelected, then checks both the saved setting and the live effect. Turning the switch off
 * and destroying the screen must release the effect, so a later getEnabled throws.
 * EqualizerManager is a singleton shared across tests, so it is released after every test.
 */
package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.media3.exoplayer.ExoPlayer;

import java.nio.ByteBuffer;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import app.audio.effects.EqualizerManager;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;

/**
 * The equalizer screens: a band or preset changed on a screen is saved and set on the effect
 * attached to the playing session; switching the effects off releases them.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /** An Equalizer reporting the -1500..1500 mB band range the screens require. */
    @Implements(Equalizer.class)
    public static class ShadowRangedEqualizer extends ShadowEqualizer {
        /**
         * Answers only the PARAM_LEVEL_RANGE query, with -1500 and 1500 packed as two shorts.
         * ByteBuffer.equals compares the remaining bytes, so the request must match that parameter
         * exactly; every other parameter keeps the default shadow answer.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * The Robolectric application, which holds the preferences the screens read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The effects start switched on in settings, so each screen opens with its effect enabled
     * unless a test overrides this.
     */
    @Before
    public void turnEffectsOn() {
        AppSettings.getPreferences(context).putBoolean("equalizerState", true);
    }

    /**
     * Releasing the singleton stops one test's effect or session from reaching the next test.
     */
    @After
    public void releaseEffects() {
        EqualizerManager.release();
    }

    @Test
    public void dynamicsScreenSavesAndAppliesBandAndPresetAndSwitchingOffReleases() {
        EqualizerManager.init(context, 42); // playback started on audio session 42
        DynamicsProcessing effect = EqualizerManager.getInstance().dynamicsProcessing;
        ActivityController<DynamicProcessingPlayActivity> controller =
                Robolectric.buildActivity(DynamicProcessingPlayActivity.class).setup();
        DynamicProcessingPlayActivity activity = controller.get();
        // The screen reuses the manager's effect rather than creating its own, so changes made on
        // the screen reach the effect attached to the session.
        assertSame(effect, activity.dynamicsProcessing);

        // The user drags the 250Hz bar to +5 dB.
        SeekBar bar = activity.eqSeekBars[3];
        // The listener is called as a user drag would call it (fromUser true). Idling the looper
        // runs whatever it posted before the checks.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5f, AppSettings.getBandGain(context, "250Hz"), 0f);
        // The band is applied to channel 0's pre-EQ stage, at the same index (3) as the bar.
        assertEquals(5f, effect.getPreEqBandByChannelIndex(0, 3).getGain(), 0f);

        // The user picks the third preset.
        activity.onItemSelected(activity.equalizerSpinner, null, 2, 2);
        assertEquals(2, AppSettings.getEqualizerPreset(context));
        // The first band of the effect now carries the preset's first gain.
        assertEquals(activity.presetGains[2][0], effect.getPreEqBandByChannelIndex(0, 0).getGain(), 0f);

        SwitchCompat toggle = activity.findViewById(R.id.equalizer_state);
        toggle.setChecked(false);
        // The switch is turned off before the screen is destroyed; afterwards the setting is false
        // and the manager no longer holds an effect.
        controller.pause().stop().destroy();
        assertFalse(AppSettings.isEqualizerEnabled(context));
        assertNull(EqualizerManager.getInstance().audioEffect);
        assertThrows(IllegalStateException.class, effect::getEnabled);
    }

    @Test
    @Config(shadows = ShadowRangedEqualizer.class)
    public void equalizerScreenSavesAndAppliesBandAndReverbAndSwitchingOffReleases() {
        // No EqualizerManager.init call is made here. The screen instead takes session 42 from
        // preferences.
        AppSettings.getPreferences(context).putInt("mAudioSessionId", 42);
        ActivityController<EqualizerPlayActivity> controller =
                Robolectric.buildActivity(EqualizerPlayActivity.class).setup();
        EqualizerPlayActivity activity = controller.get();
        // The screen stays open, since the range the shadow reports meets what the screen needs.
        assertFalse(activity.isFinishing());
        Equalizer effect = activity.equalizer;
        assertSame(effect, EqualizerManager.getInstance().audioEffect);

        // The user drags the 230Hz bar to +6 dB.
        SeekBar bar = activity.bandSeekBars[1];
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 21, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6f, AppSettings.getBandLevel(context, "230Hz"), 0f);
        // Equalizer levels are in millibels, so 6 dB is stored as 600.
        assertEquals(600, effect.getBandLevel((short) 1));

        // The user picks the Plate reverb.
        activity.onItemSelected(activity.presetReverbSpinner, null, 1, 1);
        assertEquals(1, AppSettings.getPresetReverb(context));
        assertEquals(PresetReverb.PRESET_PLATE, activity.presetReverb.getPreset());

        SwitchCompat toggle = activity.findViewById(R.id.equalizer_state);
        toggle.setChecked(false);
        controller.pause().stop().destroy();
        assertFalse(AppSettings.isEqualizerEnabled(context));
        assertThrows(IllegalStateException.class, effect::getEnabled);
    }

    @Test
    @Config(shadows = ShadowRangedEqualizer.class)
    public void equalizerScreenOpenedWithTheSwitchOffLeavesTheEffectsOffUntilItIsTurnedOn() {
        // Here the switch starts off, so the screen creates the effects but leaves them disabled.
        AppSettings.getPreferences(context).putBoolean("equalizerState", false);
        AppSettings.getPreferences(context).putInt("mAudioSessionId", 42);
        EqualizerPlayActivity activity = Robolectric.buildActivity(EqualizerPlayActivity.class).setup().get();
        assertFalse(activity.equalizer.getEnabled());
        assertFalse(activity.presetReverb.getEnabled());

        // Turned on during playback, the effects start.
        RadioService.exoPlayer = new ExoPlayer.Builder(context).build();
        try {
            activity.equalizerSwitch.setChecked(true);
        } finally {
            RadioService.exoPlayer.release();
            RadioService.exoPlayer = null;
        }
        assertTrue(activity.equalizer.getEnabled());
        assertTrue(activity.presetReverb.getEnabled());
    }
}
