package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * Stand-in for media3's RtspMediaSource (artifact androidx.media3:media3-exoplayer-rtsp), which this
 * build does not serve. Its Factory falls back to a progressive source over HTTP, so an rtsp://
 * stream fails to open and reaches the player's error callback, as any unplayable stream does.
 */
public final class RtspMediaSource {

    /** media3's default RTSP session timeout. */
    public static final long DEFAULT_TIMEOUT_MS = 8000;

    private RtspMediaSource() {
    }

    public static final class Factory {

        private final ProgressiveMediaSource.Factory progressiveFactory =
                new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory());

        /** RTP over the RTSP TCP connection is an RTSP option; the fallback has none. */
        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            return this;
        }

        /** The RTSP session timeout; the fallback has no RTSP session. */
        public Factory setTimeoutMs(long timeoutMs) {
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return progressiveFactory.createMediaSource(mediaItem);
        }
    }
}
