package resources;

import android.content.Context;

/**
 * The recording location as the About screen shows it.
 */
public final class RecorderPath {

    private RecorderPath() {
    }

    public static String getDisplayPath(Context context) {
        return o2.s_2.C(context);
    }
}
