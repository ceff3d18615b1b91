package resources;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, the scale alarms store their volume in: {current, maximum} and
 * setting it.
 */
public class VolumeHelper {

    protected VolumeHelper() {
    }

    /** {the music stream's current volume, its maximum}. */
    public static int[] getVolumes(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return new int[]{audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)};
    }

    /** The alarm screens' volume range: [0] the default (current) volume, [1] the maximum. */
    public static int[] getVolumeRange(Context context) {
        return getVolumes(context);
    }

    /** Sets the music stream to this volume, without showing the system volume panel. */
    public static void setVolume(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
