package app.audio.effects;

import android.media.AudioTrack;

import com.czt.mp3recorder.util.LameUtil;

import io.vov.vitamio.MediaPlayer;

import java.io.OutputStream;
import java.util.Arrays;

import app.audio.encoder.EncoderThread;
import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * Plays audio and, while encoding is active, copies each written PCM chunk to a StreamHelper.
 */
public final class RadioMediaPlayer extends MediaPlayer
{
    /**
     * Shared by all instances and incremented once per chunk. As a short it wraps negative after
     * 32767.
     */
    public static short writeCount = 0;
    public OutputStream mp3Output = null;
    public byte[] mp3Buffer = null;
    public StreamHelper audioListener = null;
    public EncoderThread encoderThread = null;
    /**
     * Sample rate and channel count of the PCM this player encodes: its own decoder's, or those of
     * the PCM the ExoPlayer path hands a recording (RadioService.startRecording).
     */
    public int pcmSampleRate = SAMPLE_RATE_IN_HZ;
    public int pcmChannels = DEFAULT_LAME_IN_CHANNEL;
    /**
     * Initialize a MediaPlayer instance
     * @param context The Context the MediaPlayer is used in.
     */
    public RadioMediaPlayer ( RadioService context)
    {
        super ( context );
    }
    /**
     * Initialize a MediaPlayer instance
     * @param context The Context the MediaPlayer is used in.
     * @param fastMode ignored; the player is always created with fast mode on.
     */
    public RadioMediaPlayer( RadioService context, int fastMode)
    {
        super ( context , true );
    }
    @Override
    public final void audioTrackStart ()
    {
        // Starts only an initialized track that is not already playing, so repeated calls do
        // nothing.
        if ((mAudioTrack != null) &&(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
        		&& (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING))
        {
            mAudioTrack.play();
        }
    }
    @Override
    public final void audioTrackWrite ( byte[] data , int offset , int length )
    {
    	int audioSampleOffset;
        try
        {
            // Data is dropped unless the track is playing. A null track throws and is swallowed
            // below.
            if ((data != null) && (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING))
            {
                // Writes in chunks no larger than the track buffer. For example, 10000 bytes with
                // a 4096-byte buffer go as 4096, 4096 and 1808.
                while (length > 0)
                {
                    int writeSize = Math.min (mAudioTrackBufferSize, length);
                    audioSampleOffset = mAudioTrack.write (data, offset, writeSize);
                    ++writeCount;
                    // A chunk is queued only if at least 2 bytes were written, and then all
                    // writeSize bytes are queued.
                    if (audioSampleOffset >= Short.BYTES)
                    {
                        try
                        {
                            if (audioListener != null)
                            {
                                audioListener.enqueuePcm (Arrays.copyOfRange (data, offset, offset + writeSize));
                            }
                        }
                        catch (Exception ex)
                        {
                            System.out.println ("---audioRecordProcess push fail");
                            ex.printStackTrace ();
                        }
                    }
                    length -= writeSize;
                    offset += writeSize;
                }
            }
        }
        catch (Throwable localThrowable)
        {
            System.out.println ("audioTrackWrite Fail");
        }
    }
    @Override
    public final void audioTrackRelease ()
    {
        try {
            stopEncoding();
        }catch (Throwable error) {
            error.printStackTrace();
        }
        try {
            if (mAudioTrack != null) {
                if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
            }
            mAudioTrack = null;
        } catch (Throwable localThrowable) {
            System.out.println("audioTrackRelease Fail");
        }
    }
    public final void startEncoding ( OutputStream mp3Output , final int mp3Bitrate )
    {
        // Any earlier encoder has finished before its output, buffer and encoder are replaced.
        stopEncoding();
        this.mp3Output = mp3Output;
        // Arguments: input rate, input channels, 44100 Hz output, bitrate, quality 7.
        LameUtil.init ( pcmSampleRate , pcmChannels , 44100 , mp3Bitrate , 7 );
        // For example, a 4096 buffer gives 7200 + 4096 × 2 × 1.25 = 17440 bytes.
        mp3Buffer = new byte[ (int)( 7200 + ( (double)( mAudioTrackBufferSize * Short.BYTES ) * 1.25D ) ) ];
        System.out.println ( mAudioTrackBufferSize + " , " + mp3Buffer.length + ( " , " + 44100 ) + ( " , " + SAMPLE_RATE_IN_HZ ) );
        if ( ( mp3Buffer.length < 7200 ) )
        {
            mp3Buffer = new byte[ 7200 * Short.BYTES ];
        }
        audioListener = new StreamHelper ( this );
        encoderThread = new EncoderThread ( 2 , this );
        encoderThread.start();
    }
    public final void stopEncoding ()
    {
        // Does nothing unless both are set. Otherwise it clears both even if interrupt throws, and
        // it waits for the thread to write the encoder's last frames and close the file.
        if ((encoderThread == null) || (audioListener == null))
        {
            return;
        }
        try
        {
            if (encoderThread.isAlive())
            {
                encoderThread.interrupt();
                encoderThread.join();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            audioListener = null;
            encoderThread = null;
        }
    }

    @Override
    public final void release()
    {
        // mMeta is cleared on both the success and failure paths.
        try
        {
            stopEncoding();
            try
            {
                super.pause();
            }
            finally
            {
                super.release();
            }
        }
        catch (Throwable localThrowable)
        {
            try
            {
                localThrowable.printStackTrace();
            }
            finally
            {
                mMeta = null;
            }
        }
        mMeta = null;
    }

    public static int getLameInChannel()
    {
        return DEFAULT_LAME_IN_CHANNEL;
    }
}
