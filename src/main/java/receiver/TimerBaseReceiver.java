package receiver;

import android.content.BroadcastReceiver;

/**
 * The base of TimerBroadcastReceiver: android.content.BroadcastReceiver under another name.
 */
public abstract class TimerBaseReceiver extends BroadcastReceiver {
}
