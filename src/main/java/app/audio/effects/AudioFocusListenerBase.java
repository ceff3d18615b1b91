/*
 * Abstract base that only marks subclasses as Android audio focus listeners.
 */
package app.audio.effects;

import android.media.AudioManager;

public abstract class AudioFocusListenerBase implements AudioManager.OnAudioFocusChangeListener {
}
