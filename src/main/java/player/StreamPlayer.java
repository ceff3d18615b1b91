package player;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * The ExoPlayer ("EDP") path's player, by the name WakeLockManager tags that path's wake lock
 * with.
 */
public interface StreamPlayer extends ExoPlayer {
}
