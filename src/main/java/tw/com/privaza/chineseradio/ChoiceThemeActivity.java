/*
 * Shows a light/dark theme chooser. The radio button matching the stored theme mode is
 * pre-checked, and clicks on either button or on Done go to ThemeClickListener instances. If
 * building the screen throws, the app restarts at WelcomeActivity in a fresh task.
 */
package tw.com.privaza.chineseradio;

import app.audio.effects.ThemeUtil;
import app.listener.ThemeClickListener;
import app.ui.ActivityHost;
import util.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ConcurrentModificationException;

public class ChoiceThemeActivity extends ActivityHost {
    public RadioGroup themeGroup = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyActivityTheme(this);
        // A ConcurrentModificationException from edge-to-edge setup or super.onCreate is printed,
        // and the screen is still built.
        try {
            androidx.activity.EdgeToEdge.enable(this);
            super.onCreate(savedInstanceState);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        try {
            setContentView(R.layout.activity_choice_theme);

			themeGroup = (RadioGroup) findViewById(R.id.radioGroupTheme);
			RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButtonLight);
			RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButtonDark);
			ThemeClickListener mListener = new ThemeClickListener(this, 1, 0);
			radioButton1.setOnClickListener(mListener);
			radioButton2.setOnClickListener(mListener);
			Button btnDone = (Button) findViewById(R.id.btnDone);
			btnDone.setOnClickListener(new ThemeClickListener(this, 0, 0));
			int theme = AppSettings.getThemeMode(this);
			// Mode 0 checks the light button; any other stored value checks the dark one.
			if (theme == 0) {
				radioButton1.setChecked(true);
			} else {
				radioButton2.setChecked(true);
			}
        } catch (Exception e) {
            e.printStackTrace();
            // The new-task and clear-task flags drop the existing back stack, so the welcome
            // screen becomes the only activity.
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, WelcomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }
    }
}
