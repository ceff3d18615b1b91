/*
 * Base for radio fragments that keeps the Context passed to its v override and drops it in B,
 * which also sets the detached flag. getSafeContext returns that context while it is held and the
 * application instance otherwise, so callers always get a non-null context. The static helper
 * draws a channel row's border from the theme, play state and selected channel.
 */
package app.listener;

import android.content.Context;
import android.widget.LinearLayout;

import ui.AttachHookFragment;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import util.AppSettings;

public abstract class BaseRadioFragment extends AttachHookFragment {
    public Context context = null;

    /**
     * Picks the day or night border by theme mode (0 is day), then swaps in the selected variant
     * only when the play state is one of P, A, H, F, T, B or R and channelNumber equals the stored
     * selected channel. Any exception, including a null play state or null channelNumber, is
     * printed and leaves the plain border in place.
     */
    public static void applyLayoutBorder(Context ctx, LinearLayout layout, String channelNumber) {
        int theme = AppSettings.getThemeMode(ctx);
        layout.setBackgroundResource(
                theme == 0 ? R.drawable.custom_layout_border
                        : R.drawable.custom_layout_border_night);
        try {
            String type = AppSettings.getPlayState(ctx);
            switch (type) {
                case "P":
                case "A":
                case "H":
                case "F":
                case "T":
                case "B":
                case "R":
                    if (channelNumber.equals(AppSettings.getSelectedChannel(ctx))) {
                        layout.setBackgroundResource(
                                theme == 0 ? R.drawable.custom_layout_border_selected
                                        : R.drawable.custom_layout_border_night_selected);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Context getSafeContext() {
        return context == null ? RadioApplication.getInstance() : context;
    }

    @Override
    public final void B() {
        context = null;
        detached = true;
    }

    @Override
    public final void v(Context context) {
        super.v(context);
        this.context = context;
    }
}
