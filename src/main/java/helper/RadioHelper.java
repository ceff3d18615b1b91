package helper;

import android.content.Context;

import app.favorites.FavoriteChannelStore;
import resources.VolumeHelper;
import tw.com.privaza.chineseradio.controller.BaseChannel;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * What TimerBroadcastReceiver needs to start an alarm's channel: the channel by ID and the
 * volume set-up for the alarm's volume ramp.
 */
public final class RadioHelper {

    private RadioHelper() {
    }

    /**
     * The alarm's station: the favourite with this channel ID (alarms pick their station from
     * the favourites), or null when it is no longer a favourite.
     */
    public static BaseChannel findChannelById(Context context, String channelId) {
        return FavoriteChannelStore.findFavorite(context, channelId);
    }

    /** {the music stream's current volume, its maximum} (VolumeHelper.getVolumes). */
    public static int[] getVolumeLevels(Context context) {
        return VolumeHelper.getVolumes(context);
    }

    /**
     * Sets the music stream to this volume. The alarm sets 0, so that the ramp started when its
     * channel is ready (RadioService.applyReadyState) climbs from silence to the alarm's volume.
     */
    public static void setVolumeState(Context context, int volume) {
        VolumeHelper.setVolume(context, volume);
    }

    /** Puts the players back to full volume, undoing a mute left by an earlier audio-focus loss. */
    public static void resetAudio(Context context) {
        RadioService.setPlayerVolume(1.0f);
    }
}
