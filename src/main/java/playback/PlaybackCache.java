package playback;

import android.content.Context;

import util.AppSettings;

/**
 * The previous stream's retry bookkeeping, cleared before another channel starts so the new one
 * gets its own retries.
 */
public final class PlaybackCache {

    private PlaybackCache() {
    }

    public static void clear(Context context) {
        AppSettings.setRetryCount(context, 1);
        AppSettings.setReconnecting(context, false);
    }
}
