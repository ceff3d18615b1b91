package tw.com.privaza.chineseradio;

import android.content.res.Configuration;
import android.media.audiofx.DynamicsProcessing;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;


import compat.ForegroundServiceCompat;

import app.listener.DynamicsSeekBarListener;
import app.listener.EqualizerSeekBarListener;
import app.listener.EqualizerSwitchListener;

import app.audio.effects.EqualizerManager;
import app.audio.effects.ThemeUtil;

import util.AppSettings;

import app.ui.ActivityHost;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Locale;

public class DynamicProcessingPlayActivity extends ActivityHost implements AdapterView.OnItemSelectedListener  {
    public final String[] bandFrequencies = {"31Hz", "63Hz", "125Hz", "250Hz", "500Hz", "1KHz", "2KHz", "4KHz", "8KHz", "16KHz"};
    public float[] bandGains; // Current dB value for each band
    public final float[][] presetGains =
            new float[][]{
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {5f, 4f, 3f, 1f, 2f, 1f, 3f, 4f, 5f, 5f},
            {6f, 5f, 3f, 1f, 0f, 2f, 3f, 4f, 2f, 1f},

            {4f, 3f, 2f, 1f, 0f, -2f, 0f, 2f, 4f, 5f},
            {-1f, 0f, 2f, 3f, 4f, 5f, 3f, 1f, 0f, -2f},

            {5f, 4f, 4f, 3f, 1f, -1f, 1f, 3f, 4f, 5f},
            {5f, 4f, 3.6f, 3.2f, 3f, 0f, 0.5f, 1f, 2f, 3f},

            {7f, 6f, 5f, 4f, 1f, 0f, 2f, 4f, 4f, 4f},
            {10f, 7f, 4f, 3f, 2f, 0f, 0f, 0f, 0f, 0f},

            {0f, 0f, 0f, 0f, 0f, 1f, 2f, 3f, 5f, 6f},
            {4f, 3f, 2f, 1f, 5f, 9f, 8f, 5f, 3f, 1f},
            {-3f, -2f, -1.5f, -1f, 1f, 4f, 3.5f, 3f, 2.5f, 2f},

            {6f, 6f, 5f, 4f, 0f, -1f, 1f, 4f, 2f, -1f},
            {2f, 6f, 4f, 0f, -2f, -1f, 2f, 2f, 1f, 3f},
            {3f, 2f, 1f, 0.5f, 0f, 0f, 2f, 2f, 0f, -1f},
            {6f, 4f, 2f, 0f, 1f, 3f, 1f, 0f, -0.05f, -1f},
            {4f, 3f, 2f, 1f, 1f, 1f, 3f, 5f, 5f, 5f},
            {8f, 7f, 6f, 1f, 0f, -4f, -4.5f, -5f, -5.5f, -6f},
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f},
    };
    public final int bandCount = bandFrequencies.length;
    public final ArrayList effectNames = new ArrayList();

    public DynamicsProcessing dynamicsProcessing;

    public TextView bassBoostText;
    public TextView inputGainText;
    public TextView loudnessText;
    public SeekBar[] eqSeekBars;
    public TextView[] bandLabelViews;

    public Spinner equalizerSpinner;
    public LinearLayout equalizerLayout = null;
    public boolean equalizerEnabled = true;

    public LinearLayout inputGainLayout;
    public LinearLayout bassBoostLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyActivityTheme(this);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dynamic_processing);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        this.bassBoostLayout = findViewById(R.id.bassBostLayout);
        this.inputGainLayout = findViewById(R.id.inputGainLayout);
        this.equalizerLayout = findViewById(R.id.equalizerLayout);

        this.equalizerSpinner =  findViewById(R.id.equalizer_spinner);
        this.equalizerSpinner.setOnItemSelectedListener(this);

        this.equalizerEnabled = AppSettings.isEqualizerEnabled(getApplicationContext());
        SwitchCompat equalizerStateSwitch = findViewById(R.id.equalizer_state);
        equalizerStateSwitch.setChecked(this.equalizerEnabled);
        if(this.equalizerEnabled){
            this.bassBoostLayout.setVisibility(View.VISIBLE);
            this.inputGainLayout.setVisibility(View.VISIBLE);
            this.equalizerLayout.setVisibility(View.VISIBLE);
        }else{
            this.bassBoostLayout.setVisibility(View.INVISIBLE);
            this.inputGainLayout.setVisibility(View.INVISIBLE);
            this.equalizerLayout.setVisibility(View.INVISIBLE);
        }

        equalizerStateSwitch.setOnCheckedChangeListener(new EqualizerSwitchListener(this));

        EqualizerManager equalizerManager = EqualizerManager.getInstance();
        if(equalizerManager.audioEffect != null){
            System.out.println("-------a2");
            this.dynamicsProcessing = (DynamicsProcessing) equalizerManager.audioEffect;
        }
        short bassBoost = AppSettings.getBassBoost(this.getApplicationContext());
        SeekBar seekBarBass = findViewById(R.id.seekBarBass);
        seekBarBass.setMax(15);
        ForegroundServiceCompat.applySeekBarStyle(seekBarBass);

        this.bassBoostText = findViewById(R.id.tvBassboot);
        bassBoostText.setText(String.format(Locale.getDefault(), "%d", bassBoost / 100));
        seekBarBass.setProgress(bassBoost / 100);
        seekBarBass.setOnSeekBarChangeListener(new DynamicsSeekBarListener(this,0));

        short loudness = AppSettings.getLoudness(this.getApplicationContext());
        SeekBar seekBarLoudness = findViewById(R.id.seekBarLoudness);
        seekBarLoudness.setMax(15);
        ForegroundServiceCompat.applySeekBarStyle(seekBarLoudness);

        this.loudnessText = findViewById(R.id.tvLoudness);
        loudnessText.setText(String.format(Locale.getDefault(), "%d", loudness / 100));
        seekBarLoudness.setProgress(loudness / 100);
        seekBarLoudness.setOnSeekBarChangeListener(new DynamicsSeekBarListener(this,1));

        int dpInputGain = AppSettings.getPreferences(this.getApplicationContext()).getInt("dynamicsProcessingInputGain", 0);

        SeekBar seekBarGain = findViewById(R.id.seekBarGain);
        seekBarGain.setMax(15);
        ForegroundServiceCompat.applySeekBarStyle(seekBarGain);
        seekBarGain.setProgress(dpInputGain);
        this.inputGainText = findViewById(R.id.tvInputGain);
        inputGainText.setText(
                String.format(Locale.getDefault(), "%d", dpInputGain));
        seekBarGain.setOnSeekBarChangeListener(new DynamicsSeekBarListener(this,2));

        String[] PresetReverbStr = getResources().getStringArray(R.array.PresetReverbName);
        ArrayAdapter PresetReverbAA = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, PresetReverbStr);
        PresetReverbAA.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        char n = '\u0000';

        String[] effectStrs = getResources().getStringArray(R.array.effect_names);
        this.effectNames.clear();
        for(n = 0; n < effectStrs.length; n = (char)(n + 1)){
            this.effectNames.add(effectStrs[n]);
        }

        ArrayAdapter effectsAA = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, effectStrs);
        effectsAA.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        this.equalizerSpinner.setAdapter(effectsAA);

        short equalizerPreset = AppSettings.getEqualizerPreset(this.getApplicationContext());
        this.equalizerSpinner.setSelection(equalizerPreset);

        LinearLayout eqLayout = findViewById(R.id.eqLayout);
        eqLayout.removeAllViews();

        eqSeekBars = new SeekBar[bandFrequencies.length];
        this.bandLabelViews = new TextView[this.bandFrequencies.length];
        bandGains = new float[bandFrequencies.length];
        float[] preGains = this.presetGains[0]; //---default;

        for (int i = 0; i < bandFrequencies.length; i++) {
            // Create a SeekBar for each frequency band
            eqSeekBars[i] = new SeekBar(DynamicProcessingPlayActivity.this);
            // Set the max value of the SeekBar
            eqSeekBars[i].setMax(30); // Adjust max dB value as needed
            eqSeekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBarListener(this,i,0));
            LinearLayout linearLayout = new LinearLayout(DynamicProcessingPlayActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            bandGains[i] = preGains[i]; // Default to 0 dB gain

            bandLabelViews[i] = new TextView(DynamicProcessingPlayActivity.this);
            bandLabelViews[i].setText(String.format(Locale.getDefault(), "%s (%ddB)", bandFrequencies[i], (int)bandGains[i]));
            if (AppSettings.getThemeMode(this.getApplicationContext()) == 0) {
                this.bandLabelViews[i].setTextColor(this.getResources().getColor(R.color.normal_subtitle_text_color));
            } else {
                this.bandLabelViews[i].setTextColor(this.getResources().getColor(R.color.normal_subtitle_text_color_night));
            }
            this.bandLabelViews[i].setTextSize(14.0F);
            linearLayout.addView(bandLabelViews[i]);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = 18;

            linearLayout.addView(eqSeekBars[i]);
            eqLayout.addView(linearLayout, layoutParams);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(this.equalizerEnabled){
            if(EqualizerManager.isRadioServiceStopped()){
                return;
            }
        }
        EqualizerManager.release();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            float[] gains = this.presetGains[position];
            String[] effectStrs = getResources().getStringArray(R.array.effect_names);
            String effectStr = effectStrs[position];
            if(effectStr.equalsIgnoreCase("CUSTOMER")){
                AppSettings.setEqualizerPreset(this.getApplicationContext(), (short)position);
                char n2 = '\u0000';
                for(n2 = 0; n2 < this.bandFrequencies.length; n2 = (char)(n2 + 1)){
                    String bandFrequency = this.bandFrequencies[n2];
                    float bandGain = AppSettings.getBandGain(this.getApplicationContext(), bandFrequency);
                    gains[n2] = bandGain;
                }
            }

            for (int i = 0; i < this.bandCount; i++) {
                this.eqSeekBars[i].setProgress((int)(gains[i] + 15.0f));
            }
            AppSettings.setEqualizerPreset(this.getApplicationContext(), (short)position);
            System.out.println(String.format(Locale.getDefault(), "---%s EqualizerPrset: %s , %d%n", this.getClass().getName(), (short)position, position));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void setBandGain(DynamicProcessingPlayActivity dynamicProcessingPlayActivity, int index, float gain) {
        if(dynamicProcessingPlayActivity.bandGains != null){
            try {
                dynamicProcessingPlayActivity.bandGains[index] = gain;
                System.out.println("---d-setEqBandGain: " + EqualizerManager.getBandCenterFrequency(index) + " , " + gain);
                if(dynamicProcessingPlayActivity.dynamicsProcessing != null){
                    dynamicProcessingPlayActivity.dynamicsProcessing.setPreEqBandAllChannelsTo(index,
                            new DynamicsProcessing.EqBand(true, EqualizerManager.getBandCenterFrequency(index), gain));
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyPostEqStrength(DynamicProcessingPlayActivity dynamicProcessingPlayActivity, float bassBoostStrength, float loudnessStrength) {
        int bandCount = dynamicProcessingPlayActivity.bandCount;
        try {
            System.out.println("---postEqStrength: " + bandCount);
            if(bassBoostStrength == 0){
                bassBoostStrength = AppSettings.getBassBoost(dynamicProcessingPlayActivity.getApplicationContext()) / 100.0f;
            }
            if(loudnessStrength == 0){
                loudnessStrength = AppSettings.getLoudness(dynamicProcessingPlayActivity.getApplicationContext()) / 100.0f;
            }
            float bassBoostStrengthFactor = bassBoostStrength;
            float loudnessStrengthFactor = loudnessStrength;
            for (int i = 0; i < bandCount; i++) {
                float gainFactor = 0.0f;
                if(i <= 1){
                    gainFactor = loudnessStrengthFactor + bassBoostStrengthFactor;
                }else{
                    gainFactor = loudnessStrengthFactor;
                }
                float gain = gainFactor;
                if(dynamicProcessingPlayActivity.dynamicsProcessing != null){
                    dynamicProcessingPlayActivity.dynamicsProcessing.setPostEqBandAllChannelsTo(i,
                            new DynamicsProcessing.EqBand(true, EqualizerManager.getBandCenterFrequency(i), gain));
                }
                System.out.println("---idx: " + i + " , strength: " + gain + " , bass: " + bassBoostStrengthFactor
                        + " , lds: " + loudnessStrengthFactor
                        + " , cufoff: " + EqualizerManager.getBandCenterFrequency(i));
            }
        } catch (UnsupportedOperationException e2) {
            e2.printStackTrace();
        }
    }
}
