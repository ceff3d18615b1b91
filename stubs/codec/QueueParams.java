package codec;

import android.media.MediaCodec;

/**
 * Stands for media3's AsynchronousMediaCodecBufferEnqueuer.MessageParams (a media3 internal): one
 * queued input buffer as MultiOwnerHandler's type-2 handler branch reads it. Nothing in the app
 * builds a type-2 MultiOwnerHandler; media3 runs its own enqueuer handler.
 */
public final class QueueParams {

    public int index;
    public int offset;
    public int size;
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
    public long presentationTimeUs;
    public int flags;
}
