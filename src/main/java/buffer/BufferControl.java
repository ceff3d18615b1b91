package buffer;

import androidx.media3.common.C;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

/**
 * media3's DefaultLoadControl built from the app's buffer settings: the four buffer durations in
 * milliseconds and the target buffer size in bytes, the other values as DefaultLoadControl.Builder
 * sets them by default.
 */
public class BufferControl extends DefaultLoadControl {

    public BufferControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForRebufferMs, int targetBufferBytes) {
        super(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), minBufferMs, maxBufferMs, bufferForPlaybackMs,
                bufferForRebufferMs, targetBufferBytes, DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS,
                DEFAULT_BACK_BUFFER_DURATION_MS, DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }
}
