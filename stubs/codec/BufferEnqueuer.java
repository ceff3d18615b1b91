package codec;

import android.media.MediaCodec;

import androidx.media3.common.util.ConditionVariable;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stands for the state of media3's AsynchronousMediaCodecBufferEnqueuer (a media3 internal) that
 * MultiOwnerHandler's type-2 handler branch reads: the codec, the first error a queueing call
 * raised, the condition opened when the queue is drained, the lock secure queueing holds, and the
 * pool that handled QueueParams go back to. Nothing in the app builds a type-2 MultiOwnerHandler;
 * media3 runs its own enqueuer handler.
 */
public final class BufferEnqueuer {

    public static final Object CODEC_LOCK = new Object();
    private static final ArrayDeque<QueueParams> PARAMS_POOL = new ArrayDeque<>();

    public final MediaCodec codec;
    public final AtomicReference<RuntimeException> pendingError = new AtomicReference<>();
    public final ConditionVariable condition = new ConditionVariable();

    public BufferEnqueuer(MediaCodec codec) {
        this.codec = codec;
    }

    /** Returns handled parameters to the pool. */
    public static void recycle(QueueParams params) {
        synchronized (PARAMS_POOL) {
            PARAMS_POOL.add(params);
        }
    }
}
