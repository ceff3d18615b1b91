package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * Stand-in for media3's HlsMediaSource (artifact androidx.media3:media3-exoplayer-hls), which this
 * build does not serve. Its Factory falls back to a progressive source over the same data source
 * factory, so a stream typed HLS is opened as a plain stream (an .m3u8 playlist itself won't play).
 */
public final class HlsMediaSource {

    private HlsMediaSource() {
    }

    public static final class Factory {

        private final ProgressiveMediaSource.Factory progressiveFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /** Chunkless preparation is an HLS option; the progressive fallback has none. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return progressiveFactory.createMediaSource(mediaItem);
        }
    }
}
