package media;

import android.content.BroadcastReceiver;

/**
 * android.content.BroadcastReceiver under the name the media-button receiver extends; it gets
 * the key as an ordered broadcast, which its isOrderedBroadcast and abortBroadcast act on.
 */
public abstract class OrderedBroadcastReceiver extends BroadcastReceiver {
}
