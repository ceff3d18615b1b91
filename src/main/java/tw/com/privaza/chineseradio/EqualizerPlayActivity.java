/*
 * Shows and edits the audio effects on the player's audio session: a five-band equalizer, bass
 * boost, a loudness enhancer and a preset reverb. On creation it reuses the effects already held
 * by the EqualizerManager singleton, or else builds them on the session id stored in preferences
 * and registers them there. It then fills the spinners and seek bars from the stored settings.
 * Seek-bar listeners reach applyBandLevel, both spinners call onItemSelected, and the switch calls
 * onCheckedChanged, all sharing the effect fields and bandLevels. On destroy the manager releases
 * the effects unless the equalizer is on and playback is running.
 */
package tw.com.privaza.chineseradio;

import android.content.res.Configuration;
import android.media.audiofx.AudioEffect;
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

import app.listener.EqualizerSeekBarListener;
import app.listener.EqualizerSeekListener;

import app.audio.effects.EqualizerManager;
import app.audio.effects.ThemeUtil;

import util.AppSettings;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;

import java.util.ArrayList;
import java.util.Locale;

public class EqualizerPlayActivity extends ActivityHost implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Exactly five bands, matching the device layout that onCreate checks for. Each name is also
     * the preference key under which applyBandLevel stores that band's custom level.
     */
    public final String[] bandNames = {"60Hz", "230Hz", "910Hz", "3600Hz", "14000Hz"};

    public SwitchCompat equalizerSwitch;
    public LinearLayout bassBoostLayout, equalizerLayout;
    public SeekBar[] bandSeekBars;
    public TextView[] bandLabels;
    public TextView bassBoostText, inputGainText;
    /**
     * Band levels in whole dB, parallel to bandNames. Seek bar progress is level + 15, so -15..15
     * dB maps to progress 0..30. All start at 0 until a spinner selection loads real values.
     */
    public final float[] bandLevels = new float[bandNames.length];
    public Equalizer equalizer;
    public LoudnessEnhancer loudnessEnhancer;
    public BassBoost bassBoost;
    public PresetReverb presetReverb = null;
    /**
     * Spinner entries: the device presets in index order, then one "Custom" entry. The last
     * position therefore always means custom.
     */
    public ArrayList equalizerNames = new ArrayList();
    /**
     * Last selected equalizer spinner position. For a device preset it equals the preset index;
     * for custom it is the last position. It is kept across instance state.
     */
    public short currentEqualizerPrset = 0;
    /**
     * Replaced in onCreate by the device preset count once the equalizer passes the band check.
     */
    public short numsEqualizerPrset = 10;

    public Spinner equalizerSpinner, presetReverbSpinner;
    // Indexed by the position in the R.array.PresetReverbName spinner
    public final short[][] PresetReverbArray = {{PresetReverb.PRESET_NONE}, {PresetReverb.PRESET_PLATE},
            {PresetReverb.PRESET_SMALLROOM}, {PresetReverb.PRESET_MEDIUMROOM}, {PresetReverb.PRESET_MEDIUMHALL},
            {PresetReverb.PRESET_LARGEROOM}, {PresetReverb.PRESET_LARGEHALL}};

    /**
     * Mirrors the switch. applyBandLevel ignores changes while it is false, and onDestroy uses it
     * to decide whether to keep the effects.
     */
    public boolean equalizerEnabled = true;

    @Override public final void onCreate(Bundle savedInstanceState) {
        // Apply the theme before super.onCreate()
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        bassBoostLayout = (LinearLayout)findViewById(R.id.bassBostLayout);
        LinearLayout inputGainLayout = (LinearLayout)findViewById(R.id.inputGainLayout);

        equalizerLayout = (LinearLayout)findViewById(R.id.equalizerLayout);
        equalizerSwitch = (SwitchCompat)findViewById(R.id.equalizer_state);

        presetReverbSpinner = (Spinner)findViewById(R.id.presetreverb_spinner);
        equalizerSpinner = (Spinner)findViewById(R.id.equalizer_spinner);

        // Reuse the effects that are already attached
        EqualizerManager equalizerManager = EqualizerManager.getInstance();

        // A non-null audioEffect means the effects already exist on the session, so they are
        // reused rather than attached a second time.
        if(equalizerManager.audioEffect != null){
            System.out.println("---aa2");
            equalizer = (Equalizer)equalizerManager.audioEffect;
            bassBoost = equalizerManager.bassBoost;
            loudnessEnhancer = equalizerManager.loudnessEnhancer;
            presetReverb = equalizerManager.presetReverb;
        }else {
            equalizerManager = EqualizerManager.getInstance();

            int iAudioSessionId = AppSettings.getPreferenceStore(getApplicationContext()).getInt("mAudioSessionId", 0);

            // On failure the loudness enhancer is marked as unsupported
            try {
                if (AppSettings.isLoudnessSupported(getApplicationContext())) {
                    short inputGain = AppSettings.getInputGain(getApplicationContext());
                    loudnessEnhancer = new LoudnessEnhancer(iAudioSessionId);
                    equalizerManager.loudnessEnhancer = loudnessEnhancer;
                    // LoudnessEnhancer target gain is in millibels; the screen shows it divided by
                    // 1000.
                    loudnessEnhancer.setTargetGain((int) inputGain);
                    loudnessEnhancer.setEnabled(AppSettings.isEqualizerEnabled(getApplicationContext()));
                }
            } catch (Exception e) {
                // Clearing this flag disables the gain seek bar further down and skips building
                // the enhancer on later creations.
                AppSettings.getPreferenceStore(getApplicationContext()).putBoolean("loudnessSupported", false);
                e.printStackTrace();
            }

            // The bass boost is always created, but its strength is only set, and the effect only
            // enabled, when the device supports strength.
            bassBoost = new BassBoost(0, iAudioSessionId);
            equalizerManager.bassBoost = bassBoost;

            if (bassBoost.getStrengthSupported()) {
                short bassBoostStrength = AppSettings.getBassBoostStrength(getApplicationContext());
                bassBoost.setStrength(bassBoostStrength);
                bassBoost.setEnabled(AppSettings.isEqualizerEnabled(getApplicationContext()));
            }

            presetReverb = new PresetReverb(0, iAudioSessionId);
            equalizerManager.presetReverb = presetReverb;
            presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            presetReverb.setEnabled(AppSettings.isEqualizerEnabled(getApplicationContext()));

            // One Equalizer is stored as both equalizer and audioEffect; audioEffect is the field
            // the next creation tests before reusing effects.
            equalizerManager.equalizer = equalizerManager.audioEffect = equalizer = new Equalizer(0, iAudioSessionId);
            equalizer.setEnabled(AppSettings.isEqualizerEnabled(getApplicationContext()));

            equalizerEnabled = AppSettings.isEqualizerEnabled(getApplicationContext());
            equalizerSwitch.setChecked(equalizerEnabled);
            equalizerSwitch.setOnCheckedChangeListener(this);
        }

        // Update UI states
        equalizerEnabled = AppSettings.isEqualizerEnabled(getApplicationContext());
        equalizerSwitch.setChecked(equalizerEnabled);
        equalizerSwitch.setOnCheckedChangeListener(this);

        // INVISIBLE keeps the space of the hidden sections in the layout; GONE would collapse it.
        try{
            if(equalizerEnabled){
                bassBoostLayout.setVisibility(View.VISIBLE);
                equalizerLayout.setVisibility(View.VISIBLE);
            }else{
                bassBoostLayout.setVisibility(View.INVISIBLE);
                equalizerLayout.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Get and display BassBoost text.
        try {
            short bassBoostStrength = AppSettings.getBassBoostStrength(getApplicationContext());
            bassBoostText = (TextView) findViewById(R.id.tvBassboot);
            // Strength is shown in steps of 100 with integer division. For example, 700 shows "7"
            // and sets the bar to 7 of 10, and 750 also shows 7.
            bassBoostText.setText(String.format(Locale.getDefault(), "%d", bassBoostStrength / 100));

            // Get and display bassboot value, in steps of 100
            SeekBar bassBoostSeekBar = (SeekBar) findViewById(R.id.seekBarBass);
            bassBoostSeekBar.setMax(10);
            bassBoostSeekBar.setProgress(bassBoostStrength / 100);
            bassBoostSeekBar.setOnSeekBarChangeListener(new EqualizerSeekListener(this, 0) );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get and display Gain text.
        try {
            short inputGain = AppSettings.getInputGain(getApplicationContext());
            inputGainText = (TextView) findViewById(R.id.tvInputGain);
            // Gain is shown in steps of 1000 mB. For example, 3000 shows "3" and sets the bar to 3
            // of 10.
            inputGainText.setText(String.format(Locale.getDefault(), "%d", inputGain / 1000));

            // Get and display Gain value, in steps of 1000
            SeekBar gainSeekBar = (SeekBar) findViewById(R.id.seekBarGain);
            boolean mLoudnessSupported = AppSettings.isLoudnessSupported(getApplicationContext());
            // The bar is only ever disabled here and is left enabled when loudness is supported.
            if (!mLoudnessSupported) gainSeekBar.setEnabled(mLoudnessSupported);

            gainSeekBar.setMax(10);
            gainSeekBar.setProgress(inputGain / 1000);
            gainSeekBar.setOnSeekBarChangeListener(new EqualizerSeekListener(this, 1) );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get System presets and numbers list
        try {
            final short[] bandLevelRange = equalizer.getBandLevelRange();
            final short numBands = equalizer.getNumberOfBands();

            System.out.println("---lr0: " + bandLevelRange[0]);
            System.out.println("---lr1: " + bandLevelRange[1]);
            System.out.println("---numBans: " + numBands);

            // for user-defined default band level, Min = -15, Max = 15 dB
            if (bandLevelRange[0] != -1500 || bandLevelRange[1] != 1500 || numBands != 5) {
                finish();
            } else {
                System.out.println("---initSpinner---");
                equalizerNames.clear();
                // Initialize Equalizer preset names spinner
                for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                    equalizerNames.add(equalizer.getPresetName(i));
                }

                equalizerNames.add("Custom");
                ArrayAdapter<String> ArrayAdapter = new ArrayAdapter<String>(EqualizerPlayActivity.this, android.R.layout.simple_list_item_1, equalizerNames);
                ArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                equalizerSpinner.setAdapter(ArrayAdapter);

                short lastEqualizerPrset = AppSettings.getEqualizerPreset(getApplicationContext());
                currentEqualizerPrset = lastEqualizerPrset;
                numsEqualizerPrset = equalizer.getNumberOfPresets();
                // A stored -1 means custom, as does an index outside this device's preset range;
                // both select the last entry.
                if (lastEqualizerPrset >= 0 && lastEqualizerPrset < equalizer.getNumberOfPresets()) {
                    equalizerSpinner.setSelection(lastEqualizerPrset);
                } else {
                    // Select the custom entry
                    equalizerSpinner.setSelection(equalizerNames.size()-1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the listeners are attached even when an equalizer query throws.
            // The selections made above reach onItemSelected once the spinners are laid out, and
            // that call loads bandLevels and moves the band bars.
            equalizerSpinner.setOnItemSelectedListener(this);
            presetReverbSpinner.setOnItemSelectedListener(this);
        }

        try {
            // Get Equalizer Preset Reverb names list
            String[] PresetReverbName = getResources().getStringArray(R.array.PresetReverbName);
            ArrayAdapter<String> ArrayAdapter = new ArrayAdapter<String>(EqualizerPlayActivity.this, android.R.layout.simple_list_item_1, PresetReverbName);
            ArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            presetReverbSpinner.setAdapter(ArrayAdapter);
            short lastPresetReverb = AppSettings.getPresetReverb(getApplicationContext());
            // The stored value is a spinner position, which onItemSelected maps through
            // PresetReverbArray.
            presetReverbSpinner.setSelection(lastPresetReverb);

            // Get Equalizer Preset SeekBars.
            LinearLayout equalizerLayout = (LinearLayout) findViewById(R.id.eqLayout);

            // remove reference from XML
            equalizerLayout.removeAllViews();

            // The minimum is 0 and the maximum is 30, (bandLevelRange[0] = -1500, bandLevelRange[1] = 1500)
            // The default value is half of the maximum value, which represents 0dB
            bandSeekBars = new SeekBar[bandNames.length];
            // One label and one bar per band, kept in fields so onItemSelected can move the bars
            // later.
            bandLabels = new TextView[bandNames.length];

            for (int i = 0; i < bandNames.length; i++) {
                bandSeekBars[i] = new SeekBar(this);
                // Max 30 with a +15 offset: progress 0 is -15 dB, 15 is 0 dB and 30 is +15 dB.
                bandSeekBars[i].setMax(30);
                LinearLayout seekBarLayout = new LinearLayout(this);
                seekBarLayout.setOrientation(LinearLayout.VERTICAL);

                bandLabels[i] = new TextView(this);
                // Shows the band name padded to 7 columns and the starting level to 3; for
                // example, 60Hz at 0 dB reads "   60Hz (  0dB)".
                bandLabels[i].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", bandNames[i], (int) bandLevels[i]));

                // Theme mode 0 uses the day colors
                if(AppSettings.getThemeMode(getApplicationContext()) == 0){
                    bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color));
                }else{
                    bandLabels[i].setTextColor(getResources().getColor(R.color.normal_subtitle_text_color_night));
                }

                bandLabels[i].setTextSize(18);
                seekBarLayout.addView(bandLabels[i]);
                LinearLayout.LayoutParams seekLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels.
                seekLayoutParams.topMargin = 36;

                seekBarLayout.addView(bandSeekBars[i]);
                equalizerLayout.addView(seekBarLayout, seekLayoutParams);
                // Each listener receives its band index i.
                bandSeekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBarListener(this, i, 2) );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final void onDestroy(){
        super.onDestroy();

        // 通道啟動中才保留EQ防呆
        if(equalizerEnabled){
            if(EqualizerManager.isPlaying()){
                return;
            }
        }
        // Reached when the switch is off or nothing is playing. The effects are then dropped, so
        // the next visit builds new ones.
        EqualizerManager.release();
    }

    /**
     * Stores the level of a band and applies it to the equalizer.
     * When saveCustom is set, all band levels are saved and the custom preset is selected.
     */
    public static void applyBandLevel(EqualizerPlayActivity activity, int band, float level, boolean saveCustom) {
        float[] levels = activity.bandLevels;
        // With the switch off nothing is stored or applied, not even in bandLevels.
        if (levels != null && activity.equalizerEnabled) {
            levels[band] = level;
            try {
                if (saveCustom) {
                    for (short i = 0; i < activity.bandNames.length; i++) {
                        String bandName = activity.bandNames[i];
                        // The cast truncates toward zero, so 7.8 dB is stored as 7.
                        short bandLevel = (short) (int) levels[i];
                        AppSettings.getPreferenceStore(activity).putInt(bandName, bandLevel);
                    }
                    // Selecting Custom makes onItemSelected read the custom levels back through
                    // AppSettings.getBandLevel and reset the bars. A Spinner gives no callback
                    // when Custom is already selected.
                    activity.equalizerSpinner.setSelection(activity.equalizerNames.size() - 1);
                }

                Equalizer equalizer = activity.equalizer;
                if (equalizer != null) {
                    // Converts dB to millibels, so 6 dB becomes 600. The band index is used
                    // directly as the device band, which relies on the five-band check in
                    // onCreate.
                    equalizer.setBandLevel((short) band, (short) (int) (levels[band] * 100.0F));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the switch state. Turning it on during playback creates effects if the manager has
     * none, takes them over and enables them. Turning it off during playback releases them. When
     * nothing is playing, only visibility changes.
     */
    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        try{
            AppSettings.getPreferenceStore(getApplicationContext()).putBoolean("equalizerState", isChecked);
            boolean isPlaying = EqualizerManager.isPlaying();
            // Set before the effect calls so applyBandLevel and onDestroy see the new state even
            // if a call below throws.
            equalizerEnabled = isChecked;

            if(isChecked){
                if(isPlaying){
                    // Effects are built through applyEffects only when the manager holds none.
                    if(EqualizerManager.getInstance().audioEffect == null){
                        int iAudioSessionId = AppSettings.getPreferenceStore(getApplicationContext()).getInt("mAudioSessionId", 0);
                        EqualizerManager.applyEffects(getApplicationContext(), iAudioSessionId);
                    }

                    equalizer = (Equalizer) EqualizerManager.getInstance().audioEffect;
                    bassBoost = EqualizerManager.getInstance().bassBoost;
                    loudnessEnhancer = EqualizerManager.getInstance().loudnessEnhancer;
                    presetReverb = EqualizerManager.getInstance().presetReverb;
                    // effects made while the switch was off start now
                    for (AudioEffect effect : new AudioEffect[]{equalizer, presetReverb, loudnessEnhancer, bassBoost}) {
                        // Null effects, such as an unsupported loudness enhancer, are skipped.
                        // Bass boost is only enabled when its strength is supported, as in
                        // onCreate.
                        if (effect != null && (effect != bassBoost || bassBoost.getStrengthSupported())) effect.setEnabled(true);
                    }
                }

                bassBoostLayout.setVisibility(View.VISIBLE);
                equalizerLayout.setVisibility(View.VISIBLE);
            }else{
                if(isPlaying){
                    // When nothing is playing the effects stay attached. equalizerEnabled is now
                    // false, so onDestroy releases them.
                    EqualizerManager.release();
                }

                System.out.println("---isPlaying: " + isPlaying);
                bassBoostLayout.setVisibility(View.INVISIBLE);
                equalizerLayout.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // There is no break, so Home also reaches the super call below.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
        System.out.println("position: " + position);
        boolean isCustom;
        try{
            // Both spinners share this listener, and any adapter view other than equalizerSpinner
            // is treated as the reverb spinner.
            if(adapterView != equalizerSpinner){
                // Preset reverb spinner
                short reverbPreset = PresetReverbArray[position][0];
                if(presetReverb != null){
                    presetReverb.setPreset(reverbPreset);
                }

                AppSettings.getPreferenceStore(getApplicationContext()).putInt("presetReverb", position);
                System.out.println(String.format(Locale.getDefault(), "---%s PresetReverb: %s , %d%n",
                        this.getClass().getName(), reverbPreset, position));

                return;
            }

            String equalizerName = (String) equalizerNames.get(position);
            System.out.println("---equalizerName: " + equalizerName);

            currentEqualizerPrset = (short)position;
            System.out.println("---currentEqualizerPrset:" + currentEqualizerPrset);
            // Custom is recognised by its name, compared without case, rather than by its
            // position.
            isCustom = equalizerName.equalsIgnoreCase("custom");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try{
            if(isCustom){
                // The stored -1 makes the next onCreate select the last entry, Custom.
                AppSettings.setEqualizerPreset(getApplicationContext(), (short) -1);
                for (short i=0; i<bandNames.length; ++i) {
                    bandLevels[i] = AppSettings.getBandLevel(getApplicationContext(), bandNames[i]);
                }
            }else{
                AppSettings.setEqualizerPreset(getApplicationContext(), currentEqualizerPrset);
                // usePreset changes the device band levels, which are then read back.
                equalizer.usePreset(currentEqualizerPrset);
                System.out.println("---currentEqualizerPrset a:" + currentEqualizerPrset);
                for (short i=0; i<bandNames.length; ++i) {
                    // Millibels to whole dB by integer division toward zero: -300 gives -3, and
                    // -350 also gives -3.
                    bandLevels[i] = (short) (equalizer.getBandLevel(i)/100);
                }
            }

            for (short i=0; i<bandNames.length; ++i) {
                // Adds the 15 offset, so -3 dB becomes progress 12.
                bandSeekBars[i].setProgress((int) (bandLevels[i] + 15));
            }

            short lastReverb = AppSettings.getPresetReverb(getApplicationContext());
            // Logs the applied state; the gain prints 0 when no loudness enhancer exists.
            System.out.printf(String.format(Locale.getDefault(), "%sv9 usePreset:%d:%s , PresetReverb:%d , 60hz:%.1f , 230hz:%.1f , 910hz:%.1f , 3600hz:%.1f , 14000hz:%.1f , bassBoot:%d , Gain: %f%n",
                    this.getClass().getName(), equalizer.getCurrentPreset(), equalizer.getPresetName(currentEqualizerPrset), lastReverb,
                    bandLevels[0], bandLevels[1], bandLevels[2], bandLevels[3], bandLevels[4],
                    bassBoost.getRoundedStrength(), loudnessEnhancer == null ? 0f : loudnessEnhancer.getTargetGain()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override public final void onNothingSelected(AdapterView<?> adapterView){
    }

    @Override public final void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override public final void onRestoreInstanceState(Bundle savedInstanceState){
        try{
            // Runs after onCreate, so these saved values replace the ones computed there.
            equalizerNames = (ArrayList)savedInstanceState.getSerializable("equalizerNames");
            currentEqualizerPrset = savedInstanceState.getShort("currentEqualizerPrset");
            numsEqualizerPrset = savedInstanceState.getShort("numsEqualizerPrset");
        }catch(Exception e){
            e.printStackTrace();
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public final void onSaveInstanceState(Bundle outState){
        try{
            // The ArrayList is stored as a Serializable value.
            outState.putSerializable("equalizerNames", equalizerNames);
            outState.putShort("currentEqualizerPrset", currentEqualizerPrset);
            outState.putShort("numsEqualizerPrset", numsEqualizerPrset);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
}
