package app.listener;

import android.content.Intent;
import android.view.View;

import tw.com.privaza.chineseradio.ChoiceThemeActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.WelcomeActivity;
import util.AppSettings;

/**
 * The theme screen's clicks. Kind 1, a theme radio: that radio becomes the group's choice. Kind 0,
 * Done: stores the chosen theme as "themeMode" (0 light, 1 dark) and restarts the app from the
 * welcome screen in a fresh task, so every screen comes back in that theme.
 */
public final class ThemeClickListener implements View.OnClickListener {
    public final ChoiceThemeActivity activity;
    public final int kind;

    /**
     * The third argument is not used.
     */
    public ThemeClickListener(ChoiceThemeActivity activity, int kind, int unused) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.themeGroup.check(view.getId());
            return;
        }
        int mode = activity.themeGroup.getCheckedRadioButtonId() == R.id.radioButtonDark ? 1 : 0;
        AppSettings.getSettings(activity.getApplicationContext()).putInt("themeMode", mode);
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
