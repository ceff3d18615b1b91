package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;

/**
 * The device's network state for the receivers and the player: whether and how it is connected,
 * whether Wi-Fi is switched on, and the playback's reaction to network changes.
 *
 * Settings it keeps: "networkReady" (true while the stream runs over the present network, false
 * once it has lost it), "firstConnection" (arms the restart NetworkChangeReceiver does when a
 * network comes back in play state F or W) and "reconnectionCount" (reconnections tried).
 */
public class DeviceCheck {

    protected DeviceCheck() {
    }

    /** True when Wi-Fi is switched on (connected or not). */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /** True when a network is connected. */
    public static boolean isConnected(Context context) {
        return getConnectionType(context) != 0;
    }

    /** 0 no connected network, 2 a mobile network, 1 any other (Wi-Fi, Ethernet ...). */
    @SuppressWarnings("deprecation")
    public static int getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /**
     * The name of the stream-header slot that carries the user agent: a stream whose first
     * configured header has this name plays with that header's value as its user agent.
     */
    public static String getDeviceTag(Context context) {
        return "User-Agent";
    }

    /**
     * True when the system is holding the device's background work back (battery saver or
     * Doze), the usual cause of a stalled stream; the watchdog names such a restart apart.
     */
    public static boolean isAffectedDevice(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode());
    }

    /**
     * The network changed while playing (NetworkChangeReceiver in play state P). When it is gone,
     * the stream has lost its network: the player's buffering then stops it as a network failure
     * (state F, see isBufferingAllowed), and the network's return restarts it there. When a
     * network is back while the stream is still playing after such a loss, its old connection is
     * dead, so the service reconnects (its message 500).
     */
    public static void onNetworkChanged(Context context) {
        if (!isConnected(context)) {
            AppSettings.setNetworkReady(context, false);
            AppSettings.setFirstConnection(context, true);
        } else if (!AppSettings.getPreferences(context).getBoolean("networkReady", true)) {
            AppSettings.setNetworkReady(context, true);
            if (context instanceof RadioService) {
                ((RadioService) context).handler.sendEmptyMessage(500);
            }
        }
    }

    /** Counts one reconnection try (the retry policy, RadioActionTask 7; shown by MainActivity). */
    public static void check(Context context) {
        int count = AppSettings.getPreferences(context).getInt("reconnectionCount", 0);
        AppSettings.getPreferences(context).putInt("reconnectionCount", count + 1);
    }

    /** The stream plays: it runs over the present network, and a later loss may restart it. */
    public static void onPlaybackReady(Context context) {
        AppSettings.setNetworkReady(context, true);
        AppSettings.setFirstConnection(context, true);
    }

    /** The stream failed: it no longer runs over the network. */
    public static void onPlaybackError(Context context) {
        AppSettings.setNetworkReady(context, false);
    }

    /**
     * Whether the player may go on buffering: only while a network is connected; without one
     * the buffering is a network failure.
     */
    public static boolean isBufferingAllowed(Context context) {
        return isConnected(context);
    }
}
