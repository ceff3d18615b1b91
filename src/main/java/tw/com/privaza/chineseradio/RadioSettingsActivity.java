package tw.com.privaza.chineseradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.audio.effects.ThemeUtil;
import app.ui.ActivityHost;

/**
 * The settings screen (drawer item "Settings"): the settings the app reads and no other screen
 * writes, each a switch, a choice or check boxes over its key in the app's default preferences
 * (the file the app's preference store uses), plus the way to the theme choice.
 * Keys: autoReplayChannel, onlyWiFi, wifiLock, altDecoder, bluetoothOperationBeep, alarmBell,
 * alarmClockAction (booleans); playerType (EDP/MDP), pluginHeadset (pause/stop/quit),
 * audiofocusLong and audiofocusShortly (keep/mute/stop/pause), audioFocusIntermittent (keep/mute)
 * (strings); notificationActions (the set of "1".."6": previous, pause, next, record, stop,
 * station name).
 */
public class RadioSettingsActivity extends ActivityHost {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bindSwitch(R.id.switchAutoReplay, "autoReplayChannel", false);
        bindSwitch(R.id.switchOnlyWiFi, "onlyWiFi", false);
        bindSwitch(R.id.switchWifiLock, "wifiLock", true);
        bindSwitch(R.id.switchAltDecoder, "altDecoder", false);
        bindSwitch(R.id.switchBluetoothBeep, "bluetoothOperationBeep", false);
        bindSwitch(R.id.switchAlarmBell, "alarmBell", true);
        bindSwitch(R.id.switchAlarmClock, "alarmClockAction", true);

        bindChoice(R.id.spinnerPlayerType, "playerType",
                R.array.settings_player_names, R.array.settings_player_values, "EDP");
        bindChoice(R.id.spinnerPluginHeadset, "pluginHeadset",
                R.array.settings_headset_names, R.array.settings_headset_values, "quit");
        bindChoice(R.id.spinnerAudioFocusLong, "audiofocusLong",
                R.array.settings_audiofocus_names, R.array.settings_audiofocus_values, "pause");
        bindChoice(R.id.spinnerAudioFocusShortly, "audiofocusShortly",
                R.array.settings_audiofocus_names, R.array.settings_audiofocus_values, "pause");
        bindChoice(R.id.spinnerAudioFocusIntermittent, "audioFocusIntermittent",
                R.array.settings_ducking_names, R.array.settings_ducking_values, "mute");

        bindNotificationActions();

        findViewById(R.id.buttonTheme).setOnClickListener(
                v -> startActivity(new Intent(this, ChoiceThemeActivity.class)));
    }

    /** A switch showing and writing a boolean key. */
    public void bindSwitch(int viewId, String key, boolean defaultValue) {
        CompoundButton button = findViewById(viewId);
        button.setChecked(preferences.getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(
                (view, isChecked) -> preferences.edit().putBoolean(key, isChecked).apply());
    }

    /** A choice among names, writing the value at the same position to a string key. */
    public void bindChoice(int viewId, String key, int namesId, int valuesId, String defaultValue) {
        Spinner spinner = findViewById(viewId);
        String[] values = getResources().getStringArray(valuesId);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(namesId)));
        spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(preferences.getString(key, defaultValue))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putString(key, values[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** One check box per notification button; the checked ones' codes ("1".."6") are stored. */
    public void bindNotificationActions() {
        LinearLayout layout = findViewById(R.id.layoutNotificationActions);
        String[] names = getResources().getStringArray(R.array.settings_notification_names);
        Set<String> chosen = preferences.getStringSet("notificationActions",
                new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6")));
        for (int i = 0; i < names.length; i++) {
            String code = String.valueOf(i + 1);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(names[i]);
            checkBox.setChecked(chosen.contains(code));
            checkBox.setOnCheckedChangeListener((view, isChecked) -> {
                Set<String> codes = new HashSet<>(preferences.getStringSet("notificationActions",
                        new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6"))));
                if (isChecked) {
                    codes.add(code);
                } else {
                    codes.remove(code);
                }
                preferences.edit().putStringSet("notificationActions", codes).apply();
            });
            layout.addView(checkBox);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
