package player;

import android.content.Context;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.TeeAudioProcessor;

import java.nio.ByteBuffer;

import app.audio.effects.RadioMediaPlayer;
import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * media3's DefaultRenderersFactory, under the name the service's player setup uses. Its audio
 * sink is the ExoPlayer path's PCM tap: it keeps the format of the PCM it plays and hands a copy
 * of that PCM to the recording of this path (RadioService.encoder).
 */
public class RendererProvider extends DefaultRenderersFactory {

    /** Sample rate and channel count of the PCM the ExoPlayer plays; 0 until it has played any. */
    public static volatile int sampleRate;
    public static volatile int channelCount;

    /** Made for each new ExoPlayer, which has played no PCM yet. */
    public RendererProvider(Context context) {
        super(context);
        sampleRate = 0;
        channelCount = 0;
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        return new DefaultAudioSink.Builder(context)
                .setEnableFloatOutput(enableFloatOutput)
                .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                .setAudioProcessors(new AudioProcessor[]{new TeeAudioProcessor(new PcmTap())})
                .build();
    }

    private static final class PcmTap implements TeeAudioProcessor.AudioBufferSink {
        @Override
        public void flush(int sampleRateHz, int channels, int encoding) {
            sampleRate = sampleRateHz;
            channelCount = channels;
        }

        @Override
        public void handleBuffer(ByteBuffer buffer) {
            RadioMediaPlayer recorder = RadioService.encoder;
            StreamHelper queue = recorder == null ? null : recorder.audioListener;
            if (queue != null) {
                byte[] pcm = new byte[buffer.remaining()];
                buffer.get(pcm);
                queue.enqueuePcm(pcm);
            }
        }
    }
}
