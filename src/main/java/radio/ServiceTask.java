package radio;

import android.content.Context;

import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * A command from the player bar to the playing player, run on the main thread (the player's).
 * Action 3, the only one the app sends: move a played recording to value seconds (the player
 * bar's seek bar counts seconds).
 */
public final class ServiceTask implements Runnable {
    public final int value;
    public final int action;

    public ServiceTask(int value, int action, Context context) {
        this.value = value;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 3 && RadioService.exoPlayer != null) {
            RadioService.exoPlayer.seekTo(value * 1000L);
        }
    }
}
