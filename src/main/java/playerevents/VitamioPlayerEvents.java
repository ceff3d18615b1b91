package playerevents;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.audio.effects.RadioPlayerListener;
import io.vov.vitamio.MediaPlayer;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * The service's Vitamio player events. A prepared stream starts playing and then goes through the
 * same ready handling as the ExoPlayer's ready state; an error and the end of the stream go
 * through that listener's error and ended handling.
 */
public final class VitamioPlayerEvents implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    public final RadioPlayerListener events;

    public VitamioPlayerEvents(RadioService service) {
        this.events = new RadioPlayerListener(service);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        events.y(Player.STATE_READY);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        events.G(new PlaybackException("Vitamio error " + what + "," + extra, null,
                PlaybackException.ERROR_CODE_UNSPECIFIED));
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        events.y(Player.STATE_ENDED);
    }
}
