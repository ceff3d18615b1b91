package player;

import androidx.media3.exoplayer.ExoPlayer;

import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * The ExoPlayer ("EDP") path's progress counter, the counterpart of RadioMediaPlayer.writeCount
 * that the watchdog samples. Once the player is ready, its playback position is read every
 * second on the player's thread, and the count goes up each time the position has moved, so it
 * stands still while the stream stalls. The reading ends when the service has no player left.
 */
public final class EdpState implements Runnable {

    public static volatile short writeCount = 0;

    private static EdpState running;

    private final RadioService service;
    private long lastPosition = -1;

    private EdpState(RadioService service) {
        this.service = service;
    }

    /** Starts the reading unless it runs already for this service. Called on the player's thread. */
    public static void track(RadioService service) {
        if (running == null || running.service != service) {
            running = new EdpState(service);
            service.handler.post(running);
        }
    }

    @Override
    public void run() {
        ExoPlayer player = RadioService.exoPlayer;
        if (player == null || running != this) {
            if (running == this) {
                running = null;
            }
            return;
        }
        long position = player.getCurrentPosition();
        if (position != lastPosition) {
            lastPosition = position;
            writeCount++;
        }
        service.handler.postDelayed(this, 1000L);
    }
}
