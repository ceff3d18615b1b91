/*
 * Builds an audio-effects screen that attaches a loudness enhancer, bass boost, preset reverb and
 * a five-band equalizer to the audio session of a MediaPlayer playing a bundled sample, and keeps
 * their settings in AppSettings. onCreate creates the effects, then builds the controls: the bass
 * and gain bars, the equalizer preset and reverb spinners, and one bar per band. Choices flow back
 * through onItemSelected, onCheckedChanged, the external seek-bar listeners and the static
 * applyBandLevel. bandLevels (in dB) is the shared state between the preset spinner, the band bars
 * and the saved settings. onDestroy disables and releases every effect together with the player.
 */
package tw.com.privaza.chineseradio;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.audio.effects.ThemeUtil;

import app.listener.EffectSeekBarListener;

import app.listener.EqualizerSeekBarListener;

import androidx.appcompat.app.ActionBar;

import app.ui.ActivityHost;

import util.AppSettings;

import java.util.ArrayList;
import java.util.Locale;

public class EqualizerActivity extends ActivityHost implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each band name is both its label text and the AppSettings key its level is saved under, so
     * renaming an entry orphans the stored value.
     */
    public final String bandNames[] = new String[]{"60Hz", "230Hz", "910Hz", "3600Hz", "14000Hz"};
    /**
     * Band levels in whole decibels, not millibels; they start at 0 and stay in step with the bars
     * as level + 15 on a 0..30 scale.
     */
    public final float bandLevels[] = new float[bandNames.length];
    // PresetReverb preset id for each position of the reverb spinner
    public final short presetReverbIds[][] = new short[][]{{0}, {6}, {1}, {2}, {4}, {3}, {5}};
    public LinearLayout bassBoostLayout, equalizerLayout;
    public TextView bassBoostText, inputGainText;
    public Equalizer equalizer = null;
    public BassBoost bassBoost = null;
    public LoudnessEnhancer loudnessEnhancer = null;
    public PresetReverb presetReverb = null;
    public Spinner equalizerSpinner, reverbSpinner;
    /**
     * Holds the device's equalizer preset names followed by a final "Custom" entry, so the last
     * index always means user-set bands.
     */
    public ArrayList equalizerNames = new ArrayList();
    public SwitchCompat equalizerStateSwitch;
    /**
     * Only hides the controls and blocks applyBandLevel; the Equalizer effect itself stays enabled
     * whatever this flag says.
     */
    public boolean equalizerEnabled = true;
    /**
     * A spinner position, so it equals the last index when Custom is chosen.
     */
    public short currentEqualizerPreset = (short) 0;
    /**
     * Keeps its default of 10 until onCreate reads the real preset count from the equalizer.
     */
    public short equalizerPresetCount = (short) 10;
    public SeekBar seekBars[];
    public TextView labelViews[];
    public MediaPlayer mediaPlayer;

    /**
     * Static entry point for the band seek-bar listener; context supplies every field it reads and
     * writes.
     */
    public static void applyBandLevel(EqualizerActivity context, int bandID, float value, boolean isSaveToSettings)
    {
        if (context.bandLevels == null)
            return;

        // Moving a bar while the switch is off changes neither bandLevels nor the effect.
        if (!context.equalizerEnabled)
            return;

        context.bandLevels[bandID] = value;

        try {
            if (isSaveToSettings) {
                for (short i = 0; i < context.bandNames.length; i++) {
                    // The short cast truncates toward zero, so a level of 2.7 dB is stored as 2
                    // and -2.7 as -2.
                    AppSettings.getInstance(context).putInt(context.bandNames[i], (short) context.bandLevels[i]);
                }
                // Saving comes before this selection because the Custom branch of onItemSelected
                // reloads bandLevels from the values just written.
                context.equalizerSpinner.setSelection(context.equalizerNames.size() - 1);//Custom
            }

            if (context.equalizer != null)
                context.equalizer.setBandLevel((short) bandID, (short) (context.bandLevels[bandID] * 100));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        try {
            // The switch state is persisted first so the next onCreate restores it through
            // isEqualizerEnabled.
            AppSettings.getInstance(getApplicationContext()).putBoolean("equalizerState", isChecked);
            equalizerEnabled = isChecked;

            if (equalizerEnabled) {
                bassBoostLayout.setVisibility(LinearLayout.VISIBLE);
                equalizerLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the hidden panels' space, so the screen layout
                // does not jump when toggled.
                bassBoostLayout.setVisibility(LinearLayout.INVISIBLE);
                equalizerLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate so the views inflated below take it.
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        bassBoostLayout = findViewById(R.id.bassBostLayout);
        LinearLayout inputGainLayout = findViewById(R.id.inputGainLayout);
        equalizerLayout = findViewById(R.id.equalizerLayout);
        equalizerStateSwitch = findViewById(R.id.equalizer_state);
        reverbSpinner = findViewById(R.id.presetreverb_spinner);
        equalizerSpinner = findViewById(R.id.equalizer_spinner);
        // The player exists only to give the effects an audio session; every effect below is bound
        // to its session id.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.on_the_tip);
        int audioID = mediaPlayer.getAudioSessionId();

        try {
            if (AppSettings.isLoudnessSupported(getApplicationContext())) {
                short gain = AppSettings.getInputGain(getApplicationContext());
                loudnessEnhancer = new LoudnessEnhancer(audioID);
                loudnessEnhancer.setTargetGain(gain);
                loudnessEnhancer.setEnabled(true);
            }
        } catch (Exception e) {
            // Recording the failure makes later isLoudnessSupported checks false, which disables
            // the gain bar below and skips the enhancer next time.
            AppSettings.getInstance(getApplicationContext()).putBoolean("loudnessSupported", false);
            e.printStackTrace();
        }

        bassBoost = new BassBoost(0, audioID);

        // On devices without strength control the effect is created but left at its defaults.
        if (bassBoost.getStrengthSupported()) {
            short bassBoostStrength = AppSettings.getBassBoostStrength(getApplicationContext());
            bassBoost.setStrength(bassBoostStrength);
            bassBoost.setEnabled(true);
        }

        presetReverb = new PresetReverb(0,audioID);
        // This fixed preset applies only until the reverb spinner's selection reaches
        // onItemSelected, which sets the saved one.
        presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
        presetReverb.setEnabled(true);
        equalizer = new Equalizer(0, audioID);
        equalizer.setEnabled(true);
        equalizerEnabled = AppSettings.isEqualizerEnabled(getApplicationContext());
        // The current state is set before the listener is attached, so restoring it does not write
        // back to settings.
        equalizerStateSwitch.setChecked(equalizerEnabled);
        equalizerStateSwitch.setOnCheckedChangeListener(this);

        try {
            if (equalizerEnabled) {
                bassBoostLayout.setVisibility(LinearLayout.VISIBLE);
                equalizerLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                bassBoostLayout.setVisibility(LinearLayout.INVISIBLE);
                equalizerLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            short bassBoot = AppSettings.getBassBoostStrength(getApplicationContext());
            bassBoostText = findViewById(R.id.tvBassboot);
            // The bar runs 0..10 in steps of 100 strength units, so a saved strength of 550 shows
            // as 5.
            bassBoostText.setText(String.format(Locale.getDefault(), "%d", bassBoot / 100));
            SeekBar bar = findViewById(R.id.seekBarBass);
            bar.setMax(10);
            bar.setProgress(bassBoot / 100);
            bar.setOnSeekBarChangeListener(new EffectSeekBarListener(this, 0));
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        try {
            short gain = AppSettings.getInputGain(getApplicationContext());
            inputGainText = findViewById(R.id.tvInputGain);
            // Gain is shown in steps of 1000 millibels, so a saved 3000 shows as 3; the bar also
            // runs 0..10.
            inputGainText.setText(String.format(Locale.getDefault(), "%d", gain / 1000));
            SeekBar bar = findViewById(R.id.seekBarGain);
            boolean supported = AppSettings.isLoudnessSupported(getApplicationContext());

            // Only ever disables the bar; it is never re-enabled here.
            if (!supported)
                bar.setEnabled(supported);

            bar.setMax(10);
            bar.setProgress(gain / 1000);
            bar.setOnSeekBarChangeListener(new EffectSeekBarListener(this, 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The spinner listeners are left unset when the equalizer does not have the expected bands
        setupSpinners:
        {
            try {
                short bandLevelRange[] = equalizer.getBandLevelRange();
                short numofBand = equalizer.getNumberOfBands();
                System.out.println("---lr0: " + bandLevelRange[0]);
                System.out.println("---lr1: " + bandLevelRange[1]);
                System.out.println("---numBans: " + numofBand);

                // Continuing needs exactly five bands with a -1500..1500 millibel range, which the
                // 0..30 bar scale and the five band names assume; on any other device the screen
                // closes.
                if (bandLevelRange[0] != -1500 || bandLevelRange[1] != 1500 || numofBand != 5) {
                    finish();
                    // Breaking out skips the listener setup, so neither spinner reacts if the
                    // screen is still shown; an exception inside the try instead falls through and
                    // still sets them.
                    break setupSpinners;
                } else {
                    System.out.println("---initSpinner---");
                    equalizerNames.clear();

                    for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                        equalizerNames.add(equalizer.getPresetName(i));
                    }

                    // The Custom entry goes last, which applyBandLevel and the fallback selection
                    // below rely on.
                    equalizerNames.add("Custom");
                    ArrayAdapter<ArrayList<String>> equalizerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, equalizerNames);
                    equalizerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    equalizerSpinner.setAdapter(equalizerArrayAdapter);
                    currentEqualizerPreset = AppSettings.getEqualizerPreset(getApplicationContext());
                    equalizerPresetCount = equalizer.getNumberOfPresets();

                    // A saved -1 (set when Custom was chosen) or any stale index outside the
                    // preset range selects Custom.
                    if (currentEqualizerPreset >= 0 && currentEqualizerPreset < equalizer.getNumberOfPresets()) {
                        equalizerSpinner.setSelection((int)currentEqualizerPreset);
                    } else {
                        equalizerSpinner.setSelection(equalizerNames.size() - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both spinners share this activity as listener, and onItemSelected tells them apart
            // by comparing the parent with equalizerSpinner.
            equalizerSpinner.setOnItemSelectedListener(this);
            reverbSpinner.setOnItemSelectedListener(this);
        }

        try {
            String presetreverbnames[] = getResources().getStringArray(R.array.PresetReverbName);
            ArrayAdapter<String> presetreverbAarrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, presetreverbnames);
            presetreverbAarrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            reverbSpinner.setAdapter(presetreverbAarrayAdapter);
            short presetReverb = AppSettings.getPresetReverb(getApplicationContext());
            System.out.println("---default presetReverb: " + presetReverb);
            // The saved value is a spinner position, not a reverb preset id; presetReverbIds turns
            // it into an id.
            reverbSpinner.setSelection((int)presetReverb);
            LinearLayout eqLayout = findViewById(R.id.eqLayout);
            // Existing children are cleared because the band rows are built in code below.
            eqLayout.removeAllViews();
            seekBars = new SeekBar[bandNames.length];
            labelViews = new TextView[bandNames.length];

            for (int i = 0; i < bandNames.length; i++) {
                seekBars[i] = new SeekBar(this);
                // 31 positions cover -15..15 dB, the range checked above, at one dB per step.
                seekBars[i].setMax(30);
                LinearLayout seekBarLayout = new LinearLayout(this);
                seekBarLayout.setOrientation(LinearLayout.VERTICAL);
                labelViews[i] = new TextView(this);
                // Labels are formatted from bandLevels as they stand at this point, which is 0 for
                // each band on a fresh start.
                labelViews[i].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", bandNames[i], (int) bandLevels[i]));

                if (AppSettings.getThemeMode(getApplicationContext()) == 0)
                    labelViews[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color));
                else
                    labelViews[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color_night));

                labelViews[i].setTextSize(18);
                seekBarLayout.addView(labelViews[i]);
                LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparam.topMargin = 36;
                seekBarLayout.addView(seekBars[i]);
                eqLayout.addView(seekBarLayout, layoutparam);
                // The listener gets this activity and its band index, the same index
                // applyBandLevel uses into bandLevels.
                seekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBarListener(this, i, 1));
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        try {
            // Each released object is set to null so later handlers see it as absent instead of
            // touching a released object.
            if (mediaPlayer != null) {
                System.out.println("---mMediaPlayer not null---");
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }

            if (loudnessEnhancer != null) {
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.release();
                loudnessEnhancer = null;
            }

            if (presetReverb != null) {
                presetReverb.setEnabled(false);
                presetReverb.release();
                presetReverb = null;
            }

            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        System.out.println("position: " + pos);

        try {
            // Any parent other than the equalizer spinner is handled as the reverb spinner.
            if (parent != equalizerSpinner) {
                short presetReverbID = presetReverbIds[pos][0];

                if (presetReverb != null)
                    presetReverb.setPreset(presetReverbID);

                // The position is stored rather than the preset id, matching how onCreate restores
                // the reverb selection.
                AppSettings.getInstance(getApplicationContext()).putInt("presetReverb", pos);
                System.out.println(String.format(Locale.getDefault(), "---%s PresetReverb: %s , %d%n", getClass().getName(), presetReverbID, pos));
                return;
            }

            String equalizerName = (String) equalizerNames.get(pos);
            System.out.println("---equalizerName: " + equalizerName);
            currentEqualizerPreset = (short) pos;
            System.out.println("---currentEqualizerPrset:" + currentEqualizerPreset);
            boolean isEqualizerCustom = equalizerName.equalsIgnoreCase("custom");

            if (isEqualizerCustom) {
                // Saving -1 makes the next onCreate select Custom, since -1 is outside the preset
                // range.
                AppSettings.setEqualizerPreset(getApplicationContext(), (short) -1);
                for (int i = 0; i < bandNames.length; i++) {
                    // Custom levels come only from settings here; no level is sent to the
                    // Equalizer in this branch.
                    bandLevels[i] = AppSettings.getBandLevel(getApplicationContext(), bandNames[i]);
                }
            } else {
                equalizer.usePreset(currentEqualizerPreset);
                System.out.println("---currentEqualizerPrset a:" + currentEqualizerPreset);
                AppSettings.setEqualizerPreset(getApplicationContext(), currentEqualizerPreset);

                for (short i = 0; i < bandNames.length; i++) {
                    // getBandLevel returns millibels and the integer division runs before the
                    // float cast, so -350 becomes -3, dropping the fraction.
                    bandLevels[i] = (float) (equalizer.getBandLevel(i) / 100);
                }
            }

            for (short i = 0; i < bandNames.length; i++) {
                // The +15 offset turns decibels back into bar positions, e.g. -3 dB becomes 12;
                // this needs seekBars, built at the end of onCreate.
                seekBars[i].setProgress((int) (bandLevels[i] + 15.0F));
            }

            short reverb = AppSettings.getPresetReverb(getApplicationContext());
            // bassBoost is read without a null check; if released, the exception is caught and
            // only this log line is lost.
            System.out.printf(String.format(Locale.getDefault(), "%sv9 usePreset:%d:%s , PresetReverb:%d , 60hz:%.1f , 230hz:%.1f , 910hz:%.1f , 3600hz:%.1f , 14000hz:%.1f , bassBoot:%d , Gain: %f%n", getClass().getName(), equalizer.getCurrentPreset(), equalizer.getPresetName(currentEqualizerPreset), reverb, bandLevels[0], bandLevels[1], bandLevels[2], bandLevels[3], bandLevels[4], bassBoost.getRoundedStrength(), loudnessEnhancer != null ? loudnessEnhancer.getTargetGain() : 0));
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen and does not go back to a parent activity.
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        try {
            // These keys must match the ones written in onSaveInstanceState, spelling included.
            equalizerNames = (ArrayList) savedInstanceState.getSerializable("equalizerNames");
            currentEqualizerPreset = savedInstanceState.getShort("currentEqualizerPrset");
            // A missing key yields 0 from getShort, so the count drops from its default of 10.
            equalizerPresetCount = savedInstanceState.getShort("numsEqualizerPrset");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        try {
            // The preset names list is saved whole so the names and preset positions survive
            // recreation.
            outState.putSerializable("equalizerNames", equalizerNames);
            outState.putShort("currentEqualizerPrset", currentEqualizerPreset);
            outState.putShort("numsEqualizerPrset", equalizerPresetCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView)
    {
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        // Only delegates; no effect or view is rebuilt when the configuration changes.
        super.onConfigurationChanged(configuration);
    }
}
