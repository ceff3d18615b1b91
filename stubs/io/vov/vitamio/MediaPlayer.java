// Stands in for Vitamio's io.vov.vitamio.MediaPlayer (native FFmpeg player, in the fork with overridable audio-track hooks; served by no registry): it opens the source but decodes nothing.
package io.vov.vitamio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Player for a stream or file. A decoder thread opens the data source on prepareAsync and, while
 * playing, keeps reading it and hands PCM to the audio-track hooks in real time, as the native
 * decoder does. This stand-in decodes nothing: the PCM is silence in the announced format
 * (SAMPLE_RATE_IN_HZ, DEFAULT_LAME_IN_CHANNEL channels, 16-bit), 100 ms of it for each 100 ms
 * tick in which the source delivered data, so nothing flows while the source stalls, and playback
 * completes when the source ends. Listener callbacks run on the main looper.
 */
public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /** Sample rate of the PCM handed to the audio-track hooks. */
    protected static final int SAMPLE_RATE_IN_HZ = 44100;
    /** Channel count of the PCM handed to the audio-track hooks. */
    protected static final int DEFAULT_LAME_IN_CHANNEL = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private static final int TICK_MS = 100;

    protected AudioTrack mAudioTrack;
    protected int mAudioTrackBufferSize;
    /** The stream's metadata; the stand-in reads none. */
    protected Object mMeta;

    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;
    private final Handler mEventHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private volatile int mState = STATE_IDLE;
    private Context mContext;
    private Uri mUri;
    private Map<String, String> mHeaders;
    private InputStream mInput;
    private PowerManager.WakeLock mWakeLock;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public MediaPlayer(Context ctx) {
        this(ctx, false);
    }

    /** @param preferHWDecoder ignored; nothing is decoded. */
    public MediaPlayer(Context ctx, boolean preferHWDecoder) {
        mContext = ctx;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    /** Sets the source; http(s) requests carry the headers. Only valid on a new player. */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mContext = context;
        mUri = uri;
        mHeaders = headers;
        mState = STATE_INITIALIZED;
    }

    /**
     * Opens the source on the decoder thread; onPrepared follows once it delivers data, onError
     * if it cannot be opened or read.
     */
    public void prepareAsync() throws IllegalStateException {
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = STATE_PREPARING;
        new Thread(this::decode, "vitamio-decoder").start();
    }

    public void start() throws IllegalStateException {
        synchronized (mLock) {
            if (mState != STATE_PREPARED && mState != STATE_PAUSED && mState != STATE_STARTED) {
                throw new IllegalStateException("start in state " + mState);
            }
            if (mState == STATE_PREPARED) {
                // On the first start the buffering start, 100 percent and buffering end events are
                // posted at once, whatever the source has delivered, whereas the native player
                // reports them as its buffer actually fills.
                postInfo(MEDIA_INFO_BUFFERING_START);
                mEventHandler.post(() -> {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
                    }
                });
                postInfo(MEDIA_INFO_BUFFERING_END);
            }
            mState = STATE_STARTED;
            stayAwake(true);
            audioTrackStart();
            mLock.notifyAll();
        }
    }

    /** Pauses playback; start() resumes it. */
    public void pause() throws IllegalStateException {
        synchronized (mLock) {
            stayAwake(false);
            if (mState == STATE_STARTED) {
                mState = STATE_PAUSED;
                audioTrackPause();
            }
        }
    }

    /** As in Vitamio, the same as pause(). */
    public void stop() throws IllegalStateException {
        pause();
    }

    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    /** Ends the player: closes the source, drops pending callbacks; the track is released. */
    public void release() {
        synchronized (mLock) {
            stayAwake(false);
            mState = STATE_END;
            mOnPreparedListener = null;
            mOnBufferingUpdateListener = null;
            mOnCompletionListener = null;
            mOnErrorListener = null;
            mOnInfoListener = null;
            mEventHandler.removeCallbacksAndMessages(null);
            closeInput();
            mLock.notifyAll();
        }
    }

    /** Holds a wake lock of the given PowerManager mode while playing. */
    public void setWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /** Sets each channel's output volume, 0 (muted) to 1, on the audio track and on any track made later. */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.setStereoVolume(leftVolume, rightVolume);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /* ---- audio-track hooks, called by the decoder thread ---- */

    private int audioTrackInit(int sampleRateInHz, int channels) {
        audioTrackRelease();
        int channelConfig = channels >= 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        try {
            mAudioTrackBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, mAudioTrackBufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
        } catch (Exception e) {
            mAudioTrackBufferSize = 0;
            e.printStackTrace();
        }
        return mAudioTrackBufferSize;
    }

    public void audioTrackWrite(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (mAudioTrack != null) {
            audioTrackStart();
            while (sizeInBytes > 0) {
                int written = Math.min(sizeInBytes, mAudioTrackBufferSize);
                mAudioTrack.write(audioData, offsetInBytes, written);
                sizeInBytes -= written;
                offsetInBytes += written;
            }
        }
    }

    public void audioTrackStart() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    private void audioTrackPause() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.pause();
        }
    }

    public void audioTrackRelease() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
        }
        mAudioTrack = null;
    }

    /* ---- decoder thread ---- */

    private void decode() {
        byte[] packet = new byte[8192];
        byte[] pcm = new byte[SAMPLE_RATE_IN_HZ * DEFAULT_LAME_IN_CHANNEL * 2 * TICK_MS / 1000];
        try {
            InputStream input = open();
            synchronized (mLock) {
                if (mState == STATE_END) {
                    input.close();
                    return;
                }
                mInput = input;
            }
            if (input.read(packet) < 0) {
                throw new IOException("empty source " + mUri);
            }
            // The track is always set up for 44100 Hz stereo whatever the source holds, whereas
            // the native decoder passes the decoded stream's own sample rate and channel count to
            // this hook.
            audioTrackInit(SAMPLE_RATE_IN_HZ, DEFAULT_LAME_IN_CHANNEL);
            synchronized (mLock) {
                if (mState != STATE_PREPARING) {
                    return;
                }
                mState = STATE_PREPARED;
            }
            mEventHandler.post(() -> {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
            });
            while (true) {
                synchronized (mLock) {
                    while (mState == STATE_PREPARED || mState == STATE_PAUSED) {
                        mLock.wait();
                    }
                    if (mState != STATE_STARTED) {
                        return;
                    }
                }
                long tickStart = System.currentTimeMillis();
                // Waits for data, then takes what else has arrived.
                int read = input.read(packet);
                while (read > 0 && input.available() > 0) {
                    read = input.read(packet);
                }
                if (read < 0) {
                    synchronized (mLock) {
                        if (mState != STATE_STARTED) {
                            return;
                        }
                        mState = STATE_COMPLETED;
                    }
                    stayAwake(false);
                    mEventHandler.post(() -> {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(this);
                        }
                    });
                    return;
                }
                if (mState == STATE_STARTED) {
                    audioTrackWrite(pcm, 0, pcm.length);
                }
                long rest = TICK_MS - (System.currentTimeMillis() - tickStart);
                if (rest > 0) {
                    Thread.sleep(rest);
                }
            }
        } catch (Exception e) {
            synchronized (mLock) {
                if (mState == STATE_END) {
                    return;
                }
                mState = STATE_ERROR;
            }
            e.printStackTrace();
            stayAwake(false);
            mEventHandler.post(() -> {
                boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                if (mOnCompletionListener != null && !handled) {
                    mOnCompletionListener.onCompletion(this);
                }
            });
        } finally {
            closeInput();
            audioTrackRelease();
        }
    }

    private InputStream open() throws IOException {
        String scheme = mUri.getScheme();
        if (scheme == null) {
            return new FileInputStream(mUri.toString());
        }
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return mContext.getContentResolver().openInputStream(mUri);
        }
        URLConnection connection = new URL(mUri.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection.getInputStream();
    }

    private void closeInput() {
        InputStream input;
        synchronized (mLock) {
            input = mInput;
            mInput = null;
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void postInfo(int what) {
        mEventHandler.post(() -> {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, what, 0);
            }
        });
    }

    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
