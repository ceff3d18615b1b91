package app.util;

import android.content.Context;

/**
 * The app's settings under the name this package's callers import; everything is util.AppSettings.
 */
public class AppSettings extends util.AppSettings {

    protected AppSettings(Context context) {
        super(context);
    }
}
