package q1;

import android.content.Context;

import androidx.media3.common.util.Util;

/**
 * media3's Util under its shrunk name, for the one member the HTTP requests use: F is
 * Util.getUserAgent (media3's Util is final, so this is not a subclass).
 */
public final class t_2 {

    private t_2() {
    }

    /** The user agent "appName/version (Linux; Android release) AndroidXMedia3/version". */
    public static String F(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
