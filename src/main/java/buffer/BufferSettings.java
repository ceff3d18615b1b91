package buffer;

import android.content.Context;

import androidx.media3.exoplayer.DefaultLoadControl;

import storage.PreferenceStore;
import util.AppSettings;

/**
 * The ExoPlayer buffer sizes the app's settings hold. load() reads them from the preference store;
 * a value never set keeps media3's DefaultLoadControl default (a target of -1 bytes lets the
 * player size the buffer itself).
 */
public final class BufferSettings {

    private final Context context;

    public int minBufferMs;
    public int maxBufferMs;
    public int bufferForPlaybackMs;
    public int bufferForRebufferMs;
    public int targetBufferBytes;

    public BufferSettings(Context context) {
        this.context = context;
    }

    public void load() {
        PreferenceStore preferences = AppSettings.getPreferences(context);
        minBufferMs = preferences.getInt("minBufferMs", DefaultLoadControl.DEFAULT_MIN_BUFFER_MS);
        maxBufferMs = preferences.getInt("maxBufferMs", DefaultLoadControl.DEFAULT_MAX_BUFFER_MS);
        bufferForPlaybackMs = preferences.getInt("bufferForPlaybackMs", DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS);
        bufferForRebufferMs = preferences.getInt("bufferForRebufferMs", DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
        targetBufferBytes = preferences.getInt("targetBufferBytes", DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES);
    }
}
