package ui;

import android.os.Handler;
import android.widget.Toast;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.WelcomeActivity;

/**
 * The welcome screen's offline alert (kind 16, "301Alert"): when the web service's host does not
 * answer, tells the user the network is unavailable, on the screen's handler thread. The start
 * then goes on to the main screen (the 302 that follows).
 */
public final class NetworkUnavailableAlert implements Runnable {
    public final WelcomeActivity activity;
    public final int kind;
    public final Handler handler;

    public NetworkUnavailableAlert(WelcomeActivity activity, int kind, Handler handler) {
        this.activity = activity;
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.post(() -> Toast.makeText(activity.getApplicationContext(), R.string.network_unavailabl,
                Toast.LENGTH_LONG).show());
    }
}
