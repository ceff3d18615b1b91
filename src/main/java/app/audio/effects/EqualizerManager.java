/*
 * Holds one shared set of audio effects for a playback session and sets them from the app's saved
 * settings. getInstance fixes the band layout on its first call: ten bands on API 28 and up, five
 * below. applyEffects then attaches effects to the given session. On API 28 and up that is a
 * single DynamicsProcessing whose pre-EQ carries the preset or custom band levels and whose
 * post-EQ lifts the two lowest bands. Below that it is a LoudnessEnhancer, BassBoost, PresetReverb
 * and Equalizer. release disables, frees and clears these shared fields and the instance, so the
 * next getInstance builds a fresh one.
 */
package app.audio.effects;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.os.Build;

import java.util.Locale;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;

public final class EqualizerManager
{
    public static EqualizerManager   instance          = null;
    /**
     * Labels of the bands, also used as keys for the custom levels saved in AppSettings;
     * getInstance builds them from an array as long as the frequency array, so their count matches
     * bandCount.
     */
    public final String[]            bandLabels;
    public final int                 bandCount;
    /**
     * Current level of each band in dB, rebuilt on every applyEffects call from a preset row, the
     * saved custom levels or the device Equalizer.
     */
    public float[]                   bandLevels;
    public BassBoost                 bassBoost         = null;
    public PresetReverb              presetReverb      = null;
    public LoudnessEnhancer          loudnessEnhancer  = null;
    /**
     * On API 28 and up this points to the same DynamicsProcessing; below that it holds the
     * Equalizer.
     */
    public AudioEffect               audioEffect       = null;
    public AudioEffect               equalizer         = null; // audioEffect under the name playback start checks
    public DynamicsProcessing        dynamicsProcessing= null;
    /**
     * Eleven edge frequencies, one more than the ten bands, so getBandCenterFrequency can read the
     * entry after any band from 0 to 9.
     */
    public static final float[]      bandFrequencies   = { 31.0F, 62.0F, 125.0F, 250.0F, 500.0F, 1000.0F, 2000.0F, 4000.0F, 8000.0F, 16000.0F, 20000.0F };

    /**
     * One row per preset index from AppSettings.getPresetIndex, each with ten dB levels in band
     * order from 31Hz up; only the API 28 and up path reads these rows.
     */
    public final float[][]           presetLevels = {
                                       {0F,  0F,  0F,    0F,   0F,   0F,   0F,   0F,  0F,  0F },

                                       {+5F, +4F, +3F,   +1F,  +2F, +1F, +3F, +4F, +5F, +5F },

                                       {+6F, +5F, +3F,   +1F,  0F,   +2F,  +3F, +4F, +2F, +1F },

                                       {+4F, +3F, +2F,   +1F,  0F,   -2F,  0F,   2F,   +4F, +5F },

                                       {-1F, 0F,  +2F,   +3F,  +4F, +5F, +3F, 1F, 0F,  -2F },

                                       {+5F, +4F, +4F,  +3F,  1F,  -1F, 1F, +3F, +4F, +5F },

                                       { +5F,  +4F, +3.6F, +3.2F, +3F, 0F,  +0.5F,  1F,   +2F,   +3F     },

                                       { +7F,  +6F, +5F, +4F, +1F, 0F,  +2F,  +4F,+4F,   +4F     },

                                       { +10F, +7F, +4F,   +3F, +2F, 0F,   0F,   0F,   0F,    0F     },

                                       { +0F, +0F, +0F,   +0F, +0F, +1F,   +2F,  +3F,   +5F,  +6F  },

                                       { +4F,   +3F,    +2F,    +1F,    +5F,    +9F,    +8F,    +5F,  +3F,  +1F   },

                                       { -3F,   -2F,    -1.5F,  -1F,    +1F,    +4F,    +3.5F,  +3F,  +2.5F,   +2F    },

                                       { +6F,   +6F,    +5F,    +4F,    0F,     -1F,    +1F,    +4F,  +2F,    -1F    },

                                       { +2F,   +6F,    +4F,    0F,     -2F,    -1F,    +2F,    +2F,  +1F,    +3F    },

                                       { +3F,   +2F,    +1F,    +0.5F,  0F,     0F,     +2F,    +2F,  0F,    -1F    },

                                       { +6F,   +4F,    +2F,    0F,     +1F,    +3F,    +1F,    0F,  -0.05F, -1F    },

                                       { +4F,   +3F,    +2F,    +1F,    +1F,    +1F,    +3F,    +5F,  +5F,    +5F    },

                                       { +8F,   +7F,    +6F,    +1F,    0F,     -4F,    -4.5F, -5F,  -5.5F, -6F    },

                                       { 0F,    0F,     0F,     0F,     0F,     0F,    0F,     0F,   0F,     0F     },

                                   };
    /**
     * Keeps only the labels and the number of frequencies; the frequency values themselves are not
     * stored.
     */
    public EqualizerManager (String[] effectNames, int[] freqs)
    {
        this.bandLabels = effectNames;
        this.bandCount  = freqs.length;
    }
    /**
     * Gets singleton instance of EqualizerManager.
     * 
     * @return EqualizerManager the Instance
     */
    public static EqualizerManager getInstance()
    {
        // The band set is chosen only while no instance exists, so it stays fixed until release
        // clears the instance.
        if (instance == null)
        {
            final int[] freqs;
            final String[] effectNames;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                effectNames = new String[] {"31Hz", "63Hz", "125Hz", "250Hz", "500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "16KHz"};
                freqs = new int[] {31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
            }
            else
            {
                effectNames = new String[] { "60Hz", "230Hz", "910Hz", "3600Hz", "14000Hz" };
                freqs = new int[] { 60, 230, 910, 3600, 14000 };
            }
            instance = new EqualizerManager(effectNames, freqs);
        }
        return instance;
    }
    /**
     * @param context Context
     * @param audioSession int
     */
    public static void applyEffects(final Context context, int audioSession)
    {
        // The session id is saved before the enabled check, so it is recorded even when no effect
        // gets attached.
        AppSettings.preferences(context).putInt("mAudioSessionId", audioSession);
        // A disabled equalizer setting or a session id below 1, such as 0, ends the call without
        // creating any effect.
        if (!AppSettings.isEqualizerEnabled(context) || audioSession < 1)
        {
            System.out.println("---Equalizer state is disabled");
            return;
        }
        System.out.println("---Equalizer state is enabled :" + audioSession);
        EqualizerManager equalizerManager = getInstance();
        short currentEqualizerPrset, numsEqualizerPrset;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final String[] effectNames = equalizerManager.bandLabels;
            try
            {
                // Builder arguments in order: variant 0, two channels, pre-EQ on with bandCount
                // bands, multiband compressor on with zero bands, post-EQ on with one band per
                // label, limiter off.
                equalizerManager.dynamicsProcessing = new DynamicsProcessing(0, audioSession,
                        new DynamicsProcessing.Config.Builder(0 , 2 ,true , equalizerManager.bandCount , true , 0 , true , effectNames.length , false ).build());
                // Both fields point at the same effect, and release clears audioEffect when it
                // frees dynamicsProcessing so the object is freed only once.
                equalizerManager.equalizer = equalizerManager.audioEffect = equalizerManager.dynamicsProcessing;

                // Every pre-EQ and post-EQ band starts flat at 0 dB at its center frequency before
                // the effect is enabled; saved levels are applied afterwards.
                for (int index = 0; index < equalizerManager.bandCount; index++)
                {
                    equalizerManager.dynamicsProcessing.setPreEqBandAllChannelsTo(index, new DynamicsProcessing.EqBand(true, getBandCenterFrequency(index), 0f));
                }

                for (int index = 0; index < equalizerManager.bandCount; index++)
                {
                    equalizerManager.dynamicsProcessing.setPostEqBandAllChannelsTo(index, new DynamicsProcessing.EqBand(true, getBandCenterFrequency(index), 0f));
                }

                equalizerManager.dynamicsProcessing.setEnabled(true);

                // Input gain is read as a whole number of dB and defaults to 0 when nothing is
                // saved.
                int inputGainValue = AppSettings.preferences(context).getInt("dynamicsProcessingInputGain", 0);
                System.out.println("---inputGainValue: " + inputGainValue);
                equalizerManager.dynamicsProcessing.setInputGainAllChannelsTo(inputGainValue);

                // The preset index selects both a presetLevels row and a name in
                // R.array.effect_names; an index outside either array throws, and the outer catch
                // then ends setup with the bands left flat.
                currentEqualizerPrset = AppSettings.getPresetIndex(context);
                equalizerManager.bandLevels = new float[equalizerManager.bandCount];
                for (short band = 0; band < effectNames.length; band++)
                {
                    equalizerManager.bandLevels[band] = equalizerManager.presetLevels[currentEqualizerPrset][band];
                }

                final String[] presetNames = context.getResources().getStringArray(R.array.effect_names);
                // A preset named CUSTOMER, in any letter case, replaces the row's values with the
                // levels saved for each band label.
                if (presetNames[currentEqualizerPrset].equalsIgnoreCase("CUSTOMER"))
                {
                    for (short band = 0; band < effectNames.length; band++)
                    {
                        equalizerManager.bandLevels[band] = AppSettings.getBandLevel(context.getApplicationContext(), effectNames[band]);
                    }
                }

                // Each pre-EQ band is set in its own try, so a band rejected with
                // UnsupportedOperationException does not stop the later bands.
                for (int band = 0; band < equalizerManager.bandCount; band++)
                {
                    equalizerManager.bandLevels[band] = equalizerManager.bandLevels[band];
                    try
                    {
                        equalizerManager.dynamicsProcessing.setPreEqBandAllChannelsTo(band, new DynamicsProcessing.EqBand(true, getBandCenterFrequency(band), equalizerManager.bandLevels[band]));
                    }
                    catch (UnsupportedOperationException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                short baseValue = AppSettings.getBassStrength(context);
                System.out.println("---baseValue: " + baseValue / 100);

                short loudnessValue = AppSettings.getLoudnessGain(context);
                System.out.println("---loudnessValue: " + loudnessValue / 100);

                // integer division, as logged above
                float bassGain = baseValue / 100;
                // Example: a saved bass strength of 550 and loudness of 250 give 5 and 2, so the
                // two lowest post-EQ bands are raised by 7 dB; values below 100 add nothing.
                float loudnessGain = loudnessValue / 100;

                try
                {
                    System.out.println("---postEqStrength: " + equalizerManager.bandCount);
                    // Only bands 0 and 1, with centers 62 Hz and 124.5 Hz from
                    // getBandCenterFrequency, get the summed gain; the other post-EQ bands stay at
                    // the 0 dB set earlier.
                    for (int band = 0; band < equalizerManager.bandCount; band++)
                    {
                        if ( band <= 1 ) //低音band頻率：31Hz , 63Hz
                        {
                            equalizerManager.dynamicsProcessing.setPostEqBandAllChannelsTo(band, new DynamicsProcessing.EqBand(true, getBandCenterFrequency(band), (loudnessGain + bassGain)));
                        }
                    }
                }
                catch (UnsupportedOperationException ex)
                {
                    ex.printStackTrace();
                }

                // The log reads ten band levels by index, which the API 28 and up band set
                // provides.
                System.out.printf(String.format(Locale.getDefault(),
                        "%sv28 usePreset:%d:%s , 31Hz:%.1f , 63Hz:%.1f , 125Hz:%.1f , 250Hz:%.1f , 500Hz:%.1f, 1KHz:%.1f, 2KHz:%.1f, 4KHz:%.1f, 8KHz:%.1f, 16KHz:%.1f , bassBoot:%d , loudness:%d , InputGain:%d%n",
                        EqualizerManager.class.getName(), currentEqualizerPrset, presetNames[currentEqualizerPrset],  equalizerManager.bandLevels[0] , equalizerManager.bandLevels[1] ,
                        equalizerManager.bandLevels[2] , equalizerManager.bandLevels[3] , equalizerManager.bandLevels[4] , equalizerManager.bandLevels[5] ,
                        equalizerManager.bandLevels[6] , equalizerManager.bandLevels[7] , equalizerManager.bandLevels[8] , equalizerManager.bandLevels[9],
                        baseValue, loudnessValue, inputGainValue ));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Loudness is tried in its own try, so its failure does not block the bass, reverb and
            // equalizer setup that follows.
            try
            {
                // 不支援音量增益則不调用
                if (AppSettings.isLoudnessSupported(context))
                {
                    // The saved loudness value is passed unchanged to setTargetGain, which takes
                    // millibels.
                    short loudnessValue = AppSettings.getLoudnessGain(context);

                    equalizerManager.loudnessEnhancer = instance.loudnessEnhancer = new LoudnessEnhancer(audioSession);
                    equalizerManager.loudnessEnhancer.setTargetGain(loudnessValue);
                    equalizerManager.loudnessEnhancer.setEnabled(true);
                }
            }
            catch( Exception ex)
            {
                try
                {
                    // The failure is recorded by saving loudnessSupported as false; if that write
                    // also fails, the call returns before BassBoost, reverb or Equalizer are
                    // created.
                    AppSettings.preferences(context).putBoolean("loudnessSupported", false);
                    ex.printStackTrace();
                }
                catch (Exception settingsError)
                {
                    settingsError.printStackTrace();
                    return;
                }
            }
    
            try
            {
                equalizerManager.bassBoost = instance.bassBoost = new BassBoost(0, audioSession);
    
                // Strength is set and the effect enabled only when the device reports strength as
                // adjustable; the BassBoost object is kept in the field either way.
                if (equalizerManager.bassBoost.getStrengthSupported())
                {
                    short bassboostValue = AppSettings.getBassStrength(context);
                    equalizerManager.bassBoost.setStrength(bassboostValue);
                    equalizerManager.bassBoost.setEnabled(true);
                }
    
                // The saved position indexes a seven-entry table of PresetReverb constants:
                // position 1 selects 6, PRESET_PLATE, and position 2 selects 1, PRESET_SMALLROOM.
                // A position outside 0 to 6 throws and skips the Equalizer setup.
                short vitamioPresetReverb = AppSettings.getReverbPreset(context);
                equalizerManager.presetReverb = instance.presetReverb = new PresetReverb(0, audioSession);
                equalizerManager.presetReverb.setPreset(new short[] {0, 6, 1, 2, 4, 3, 5}[vitamioPresetReverb]); // stored value is the reverb spinner position
                System.out.println("---PresetReverb: " + vitamioPresetReverb);
                equalizerManager.presetReverb.setEnabled(true);
    
                Equalizer equalizer = new Equalizer(0, audioSession);
                // Here equalizer and audioEffect both hold the Equalizer, and release frees it
                // through audioEffect.
                equalizerManager.equalizer = instance.audioEffect = equalizer;
                equalizer.setEnabled(true);
    
                currentEqualizerPrset = AppSettings.getPresetIndex(context);
                numsEqualizerPrset = equalizer.getNumberOfPresets();
                System.out.println("---currentEqualizerPrset"+currentEqualizerPrset+" , numsEqualizerPrset"+numsEqualizerPrset);
    
                equalizerManager.bandLevels = new float[equalizerManager.bandCount];
                // A saved index that the device offers as a preset is applied, and its band levels
                // are read back from millibels, so 300 becomes 3.0 dB. Any other index, including
                // a negative one, uses the custom level saved for each label, so 4.5 dB is set as
                // 450 millibels.
                if ((currentEqualizerPrset >= 0) && (currentEqualizerPrset < numsEqualizerPrset))
                {
                    equalizer.usePreset(currentEqualizerPrset);
                    for (short band = 0; band < equalizerManager.bandCount; band++)
                    {
                        equalizerManager.bandLevels[band] = ((float) equalizer.getBandLevel(band) / 100f);
                    }
                }
                else
                {
                    for (short band = 0; band < equalizerManager.bandCount; band++)
                    {
                        equalizerManager.bandLevels[band] = AppSettings.getBandLevel(context, equalizerManager.bandLabels[band]);
                        equalizer.setBandLevel(band, (short) (equalizerManager.bandLevels[band] * 100f));
                    }
                }
                System.out.printf(String.format(Locale.getDefault(),"%sv9 usePreset:%d:%s , PresetReverb:%d , 60hz:%.1f , 230hz:%.1f , 910hz:%.1f , 3600hz:%.1f , 14000hz:%.1f , bassBoot:%d , Gain: %f%n",
                        EqualizerManager.class.getName(),equalizer.getCurrentPreset(), equalizer.getPresetName(currentEqualizerPrset), vitamioPresetReverb,
                        equalizerManager.bandLevels[0], equalizerManager.bandLevels[1], equalizerManager.bandLevels[2], equalizerManager.bandLevels[3], equalizerManager.bandLevels[4], equalizerManager.bassBoost.getRoundedStrength(),
                        equalizerManager.loudnessEnhancer != null ? equalizerManager.loudnessEnhancer.getTargetGain() : 0f));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    public static void init(Context context, int audioSession) { applyEffects(context, audioSession); }
    /**
     * Returns the same value as isRadioServiceStopped.
     */
    public static boolean isPlaying() { return isRadioServiceStopped(); }
    /**
     * 判斷Radio Service是否尚未中斷且被stop。 
     * 
     * @return 是:true, 中斷且被stop:false
     */
    public static boolean isRadioServiceStopped ()
    {
        try
        {
            // True when either static player in RadioService is set; the method also returns true
            // when reading them throws.
            return (RadioService.vitamioPlayer != null || RadioService.exoPlayer != null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }   
    /**
     * 釋放Equalizer.
     */
    public static void release()
    {
        // Each effect is freed in its own try, so one failure does not keep the others from being
        // released.
        try
        {
            if (instance != null)
            {
                if (instance.dynamicsProcessing != null)
                {
                    instance.dynamicsProcessing.setEnabled(false);
                    instance.dynamicsProcessing.release();
                    instance.audioEffect = instance.dynamicsProcessing = null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            if (instance != null)
            {
                if (instance.bassBoost != null)
                {
                    instance.bassBoost.setEnabled(false);
                    instance.bassBoost.release();
                    instance.bassBoost = null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        //presetReverb
        try
        {
            if (instance != null)
            {
                if (instance.presetReverb != null)
                {
                    instance.presetReverb.setEnabled(false);
                    instance.presetReverb.release();
                    instance.presetReverb = null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            if (instance != null)
            {
                if (instance.loudnessEnhancer != null)
                {
                    instance.loudnessEnhancer.setEnabled(false);
                    instance.loudnessEnhancer.release();
                    instance.loudnessEnhancer = null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            if (instance != null)
            {
                if (instance.audioEffect != null)
                {
                    instance.audioEffect.setEnabled(false);
                    instance.audioEffect.release();
                    instance.audioEffect = null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Clearing the instance makes the next getInstance build a new one and choose the band set
        // again.
        instance = null;
        System.out.println("---releaseEqualizer");
    }
    /**
     * Adds half of the next edge frequency to this one: band 0 gives 62 / 2 + 31 = 62 Hz, and band
     * 2 gives 250 / 2 + 125 = 250 Hz. Valid bands are 0 to 9.
     */
    public static float getBandCenterFrequency(int band) {
        return bandFrequencies[band + 1] / 2f + bandFrequencies[band];
    }
}
