package util;

import android.content.Context;

/**
 * The app's settings under the name UiHandler imports; everything is AppSettings.
 */
public class PreferenceUtils extends AppSettings {

    protected PreferenceUtils(Context context) {
        super(context);
    }
}
