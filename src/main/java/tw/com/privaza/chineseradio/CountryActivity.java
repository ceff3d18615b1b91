/*
 * Lists countries in a single-choice ListView built from parallel name and code string arrays. Row
 * clicks and the Done button are handled by listeners that receive this activity. The class also
 * overrides asset lookup and, on some Android releases, strips night mode from the override
 * configuration.
 */
package tw.com.privaza.chineseradio;

import app.ui.ActivityHost;
import app.ui.ButtonListener;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import ui.ScreenRowsAdapter;
import listener.ListRowClickListener;

import app.audio.effects.ThemeUtil;

import java.util.ConcurrentModificationException;

public class CountryActivity extends ActivityHost {
	public ListView countryListView = null;
	public Button doneButton = null;
	/**
	 * Parallel to countryCodes: the same index gives a country's name and code, so both arrays
	 * must have the same order and length.
	 */
	public String[] countryNames = null;
	public String[] countryCodes = null;
	/**
	 * Starts at -1, which is outside any valid row index.
	 */
	public int selectedIndex = -1;
	public final static int noSelection = 0;

	public CountryActivity() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		ThemeUtil.applyActivityTheme(this);
		// A ConcurrentModificationException from edge-to-edge setup or super.onCreate is printed,
		// and creation continues.
		try {
			androidx.activity.EdgeToEdge.enable(this);
			super.onCreate(savedInstanceState);
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_country);

		doneButton = findViewById(R.id.btnDone);
		doneButton.setOnClickListener(new ButtonListener(this));

		countryNames = getResources().getStringArray(R.array.countrysName);
		countryCodes = getResources().getStringArray(R.array.countrysCode);
		countryListView = (ListView) findViewById(R.id.listviewCountry);
		countryListView.setAdapter(new ScreenRowsAdapter(this, 4));
		// Single-choice mode lets the list keep at most one row checked.
		countryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		countryListView.setOnItemClickListener(new ListRowClickListener(this, 2));
	}

	@Override
	public final AssetManager getAssets() {
		return getResources().getAssets();
	}

	@Override
	public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// N_MR1 is API 25, so the check is true for API 21 through 24. AND-ing with the inverted
		// mask leaves the type bits of uiMode untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			// clear the night-mode bits of uiMode on Android 5.0 to 7.0
			overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
}
