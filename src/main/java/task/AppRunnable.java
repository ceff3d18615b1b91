package task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.audio.effects.AudioFocusHandler;
import resources.VolumeHelper;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.model.RequestProgramTask;
import util.AppSettings;

/**
 * The app's small runnables, chosen by kind.
 * <ul>
 * <li>no kind (the welcome screen's network check): resolves the web service's host (the base URL
 * R.string.radioserviceServer) and connects to its port; {@link #D} holds the host's address once
 * it answered. The caller waits on the thread for a while, then reads D under this object's lock.</li>
 * <li>15 and 16 ("keep" on a short audio-focus loss, from the two focus modes): puts the volume
 * back to what it was when focus was lost.</li>
 * <li>17 ("getChannelProgramRunnable"): makes the tapped channel the programme channel and fetches
 * its programme for the main screen.</li>
 * </ul>
 */
public final class AppRunnable implements Runnable {
    /** How long the network check waits for the host's port, in ms. */
    private static final int CONNECT_TIMEOUT = 1000;

    public final int kind;
    public final Object owner;
    public final Object arg;
    /** The network check's result: the host's address, null until it answered. */
    public InetAddress D;

    public AppRunnable() {
        this((Object) null, 0, null);
    }

    public AppRunnable(AudioFocusHandler focusHandler, int kind, int[] volumes) {
        this((Object) focusHandler, kind, volumes);
    }

    public AppRunnable(Context context, String channelId, int kind) {
        this(context, kind, channelId);
    }

    private AppRunnable(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15:
            case 16: {
                AudioFocusHandler focusHandler = (AudioFocusHandler) owner;
                VolumeHelper.setVolume(focusHandler.service.getApplicationContext(), ((int[]) arg)[0]);
                break;
            }
            case 17: {
                Context context = (Context) owner;
                AppSettings.setProgramChannelId(context, (String) arg);
                new RequestProgramTask(context, (Handler) MainActivity.handlerRef.get()).run();
                break;
            }
            default: {
                Uri server = Uri.parse(RadioApplication.getInstance().getString(R.string.radioserviceServer));
                int port = server.getPort() != -1 ? server.getPort() : ("http".equals(server.getScheme()) ? 80 : 443);
                try (Socket socket = new Socket()) {
                    InetAddress address = InetAddress.getByName(server.getHost());
                    socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                    set(address);
                } catch (Exception e) {
                    System.out.println("network check: " + server.getHost() + ":" + port + " unreachable");
                }
                break;
            }
        }
    }

    private synchronized void set(InetAddress address) {
        D = address;
    }
}
