package settings;

import android.content.Context;

/**
 * The app's settings under the name AlarmSettingActivity imports: util.AppSettings, whose
 * instance (the preference store) it gets as this type.
 */
public class AppSettings extends util.AppSettings {

    protected AppSettings(Context context) {
        super(context);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }
}
