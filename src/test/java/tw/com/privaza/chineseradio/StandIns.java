package tw.com.privaza.chineseradio;

import android.app.Application;
import android.media.MediaFormat;

import java.nio.ByteOrder;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import webservice.WebService;

/**
 * Test harness: makes the JVM host behave as Android's platform does for TLS (its default
 * hostname verifier is OkHttp's) and starts the web-service stand-in at the app's
 * radioserviceServer address, in the test's sandbox. Each Robolectric sandbox has its own copy of
 * the stand-in, so the one another sandbox left running on the port is stopped first (through a
 * JVM-wide slot that holds its stop action). It also gives the device the MP3 decoder a phone has
 * (MP3_DECODER), which Robolectric lacks.
 */
public final class StandIns {

    private static final String RUNNING = "standins.webservice.stop";
    private static final Runnable STOP = WebService::stop;

    private static final String MP3_DECODER_NAME = "c2.android.mp3.decoder";
    /**
     * Stands in for the device's MP3 decoder: each frame ExoPlayer queues comes out as 16-bit PCM
     * silence (the stand-in's streams are silence) of that frame's length and channels.
     */
    private static final ShadowMediaCodec.CodecConfig MP3_DECODER = new ShadowMediaCodec.CodecConfig(4096, 4608,
            (in, out) -> out.put(new byte[in.remaining() < 4 ? 0 : pcmBytes(in.duplicate().order(ByteOrder.BIG_ENDIAN).getInt())]));

    /** The PCM size of a frame: its sample count (MPEG-1 1152, MPEG-2/2.5 576) by its channel count, 16-bit. */
    private static int pcmBytes(int header) {
        return (((header >>> 19) & 1) == 1 ? 1152 : 576) * (((header >>> 6) & 3) == 3 ? 1 : 2) * 2;
    }

    private StandIns() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the JDK's own default, which refuses every host, until the platform's is put in its place
        if (HttpsURLConnection.getDefaultHostnameVerifier().getClass().getName().startsWith("javax.net.ssl.")) {
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        }
        ShadowMediaCodec.addDecoder(MP3_DECODER_NAME, MP3_DECODER);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MP3_DECODER_NAME)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 2)).build())
                .build());
        Object running = System.getProperties().get(RUNNING);
        if (running != null && running != STOP) {
            ((Runnable) running).run();
        }
        WebService.start(app.getString(R.string.radioserviceServer));
        System.getProperties().put(RUNNING, STOP);
        return app;
    }
}
