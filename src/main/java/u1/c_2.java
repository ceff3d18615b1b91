package u1;

import android.content.Context;

import device.DeviceCheck;

/** DeviceCheck's player callbacks under the names RadioPlayerListener calls them by. */
public final class c_2 extends DeviceCheck {

    private c_2() {
    }

    /** The player failed. */
    public static void l(Context context) {
        onPlaybackError(context);
    }

    /** The player buffers: true when it may go on, false when it is a network failure. */
    public static boolean h(Context context) {
        return isBufferingAllowed(context);
    }

    /** The player is ready. */
    public static void k(Context context) {
        onPlaybackReady(context);
    }
}
