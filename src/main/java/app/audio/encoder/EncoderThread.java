package app.audio.encoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.czt.mp3recorder.util.LameUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.audio.effects.RadioMediaPlayer;
import app.stream.util.StreamHelper;
import device.DeviceCheck;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;

/**
 * The app's background thread, one kind of work each (also imported as worker.EncoderThread, a
 * subclass of this one):
 * <ul>
 * <li>0 (owner a Context; NetworkChangeReceiver, the network lost while playing): waits for a
 * network to come back, then reconnects; it gives up when the user stops or closes playback.</li>
 * <li>1 (owner a DynamicListView, when the finger lifts after a drag): saves the order of
 * FavoriteChannelAdapter.favoriteChannels, as the rows were swapped, to the FavoriteChannel table.
 * Every reader orders by LST_Update descending, so the rows get times one millisecond apart, the
 * first row the newest.</li>
 * <li>2 (owner a RadioMediaPlayer, started by startEncoding): encodes the PCM the player queues
 * (StreamHelper.enqueuePcm) to MP3 with StreamHelper.encodeQueuedPcm until it is interrupted
 * (stopEncoding); it then encodes what is still queued, flushes the encoder's last frames into
 * the file, closes the encoder and the file.</li>
 * <li>4 (owner the RadioService, while a recording plays): sends the player bar its duration and
 * position in seconds (client message 112) every second until it is interrupted or replaced.</li>
 * </ul>
 */
public class EncoderThread extends Thread {
    public final int kind;
    public final Object owner;
    /** Kind 1: the channel ids in list order, taken when the thread is made, on the UI thread. */
    public final ArrayList<String> channelIds = new ArrayList<>();
    /** Kind 2: the PCM queue of the recording this thread encodes. */
    private final StreamHelper pcmQueue;

    public EncoderThread(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        if (kind == 1) {
            for (FavoriteChannel channel : FavoriteChannelAdapter.favoriteChannels) {
                channelIds.add(channel.getChannelID());
            }
        }
        pcmQueue = kind == 2 ? ((RadioMediaPlayer) owner).audioListener : null;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                awaitNetwork((Context) owner);
                break;
            case 1:
                saveFavoriteOrder(((View) owner).getContext().getApplicationContext());
                break;
            case 2:
                encode((RadioMediaPlayer) owner);
                break;
            default:
                reportPosition((RadioService) owner);
                break;
        }
    }

    private void awaitNetwork(Context context) {
        try {
            while (!DeviceCheck.isConnected(context)) {
                if (NetworkChangeReceiver.isInterrupted(context)) {
                    return;
                }
                sleep(1000L);
            }
            AppSettings.setNetworkReady(context, true);
            NetworkChangeReceiver.reconnect(context);
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void saveFavoriteOrder(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new RadioChannelDbHelper(context).getWritableDatabase();
            db.beginTransaction();
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            ContentValues values = new ContentValues();
            for (int i = 0; i < channelIds.size(); i++) {
                calendar.setTimeInMillis(now - i);
                values.put("LST_Update", String.format(Locale.getDefault(), "%tF %<tT.%<tL", calendar));
                db.update("FavoriteChannel", values, "ChannelID=?", new String[]{channelIds.get(i)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    private void encode(RadioMediaPlayer player) {
        try {
            // Each call waits for PCM, encodes the queue empty and returns; waiting throws once
            // the thread is interrupted.
            while (true) {
                pcmQueue.encodeQueuedPcm();
            }
        } catch (InterruptedException e) {
            // stopped
        }
        try {
            // With the interrupt set again, the last call encodes what is still queued, or
            // throws at once when nothing is.
            interrupt();
            pcmQueue.encodeQueuedPcm();
        } catch (InterruptedException e) {
            // nothing queued
        }
        try {
            int tail = LameUtil.flush(player.mp3Buffer);
            LameUtil.close();
            if (tail > 0) {
                player.mp3Output.write(player.mp3Buffer, 0, tail);
            }
            player.mp3Output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPosition(RadioService service) {
        Runnable report = () -> {
            ExoPlayer player = RadioService.exoPlayer;
            if (player != null) {
                RadioService.sendMessage(service, 112, (int) (player.getDuration() / 1000L),
                        (int) (player.getCurrentPosition() / 1000L));
            }
        };
        try {
            // A thread the next ready state has replaced ends too.
            while (!isInterrupted() && service.encoderThread == this) {
                // The player is read on its own thread, the service's handler.
                service.handler.post(report);
                sleep(1000L);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
