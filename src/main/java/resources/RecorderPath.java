package resources;

import android.content.Context;
import database.ChannelQueries;

/**
 * The recording location as the About screen shows it.
 */
public final class RecorderPath {

    private RecorderPath() {
    }

    public static String getDisplayPath(Context context) {
        return ChannelQueries.getRecordingLocation(context);
    }
}
