package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.AlarmSettingNewActivity;
import tw.com.privaza.chineseradio.CountryActivity;
import tw.com.privaza.chineseradio.GlobalSearchActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.WelcomeActivity;
import util.AppSettings;

/**
 * The app's button clicks merged under one name, chosen by kind.
 * <ul>
 * <li>0, the country choice's Done: saves the chosen country as "countryCode" = "code,index" (the
 * form the main screen's country menu reads) and starts the welcome screen again, which goes on
 * with the first run; with no row chosen it asks for one.</li>
 * <li>2, the alarm list's add button: opens AlarmSettingNewActivity for a new alarm.</li>
 * <li>7, the search box's close button: empties the query and the saved keyword (so the last
 * search is not run again) and hides the results.</li>
 * </ul>
 */
public final class ButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ButtonListener(CountryActivity activity) {
        this.owner = activity;
        this.kind = 0;
    }

    public ButtonListener(AlarmMainActivity activity) {
        this.owner = activity;
        this.kind = 2;
    }

    public ButtonListener(int kind, GlobalSearchActivity activity) {
        this.owner = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            AlarmMainActivity alarms = (AlarmMainActivity) owner;
            alarms.startActivity(new Intent(alarms, AlarmSettingNewActivity.class));
            return;
        }
        if (kind == 7) {
            GlobalSearchActivity search = (GlobalSearchActivity) owner;
            search.searchView.setQuery("", false);
            AppSettings.getPreferenceStore(search.getApplicationContext()).putString("globalSearchKeyword", "");
            search.resultListView.setVisibility(ListView.GONE);
            return;
        }
        CountryActivity activity = (CountryActivity) owner;
        int index = activity.selectedIndex;
        if (index < 0) {
            RadioApplication.showCenteredShortToast(activity, R.string.countrys_choices);
            return;
        }
        AppSettings.getSettings(activity.getApplicationContext())
                .putString("countryCode", activity.countryCodes[index] + "," + index);
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
        activity.finish();
    }
}
