package app.audio.effects;

import android.content.Context;

/**
 * Another name for ThemeUtil: the dialog theme for the chosen day or night mode.
 */
public abstract class DialogThemeResolver extends ThemeUtil {

    public static int getDialogTheme(Context context) {
        return getThemeResId(context);
    }
}
