// Stands in for AndroidMP3Recorder's com.czt.mp3recorder.util.LameUtil (a JNI wrapper of native LAME, served by no registry); the encoding is done by jump3r's pure-Java LAME port.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * MP3 encoder over 16-bit PCM with LAME's init / encode / flush / close calls. Like the JNI
 * original it holds one encoder at a time in static fields: init replaces it, close ends it.
 */
public class LameUtil {

    private static Lame lame;
    private static LameGlobalFlags gfp;

    /**
     * Starts a new encoder.
     *
     * @param inSampleRate  input sample rate in Hz
     * @param inChannel     input channels (1 or 2)
     * @param outSampleRate output sample rate in Hz
     * @param outBitrate    output bit rate in kbit/s (constant bit rate)
     * @param quality       LAME quality, 0 (best) to 9 (fastest)
     */
    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        // The module wiring that native LAME does at link time.
        Lame newLame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        newLame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(newLame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, newLame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(newLame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = newLame.lame_init();
        flags.in_samplerate = inSampleRate;
        flags.num_channels = inChannel;
        flags.out_samplerate = outSampleRate;
        flags.brate = outBitrate;
        flags.quality = quality;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        newLame.lame_init_params(flags);
        lame = newLame;
        gfp = flags;
    }

    /**
     * Encodes samples into MP3 frames.
     *
     * @param bufferLeft  left channel samples (the only channel when mono)
     * @param bufferRight right channel samples (ignored when mono)
     * @param samples     samples per channel
     * @param mp3buf      receives the encoded bytes
     * @return the number of bytes written to mp3buf (0 while LAME still buffers), or a negative
     *         LAME error code (-1: mp3buf too small)
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        // lame_encode_buffer_int takes full-scale 32-bit samples.
        int[] left = new int[samples];
        int[] right = new int[samples];
        for (int i = 0; i < samples; i++) {
            left[i] = bufferLeft[i] << 16;
            right[i] = bufferRight[i] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Writes the frames still buffered in the encoder.
     *
     * @param mp3buf receives the encoded bytes (at least 7200 bytes)
     * @return the number of bytes written to mp3buf
     */
    public static int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    /** Ends the encoder; init must be called before encoding again. */
    public static void close() {
        lame.lame_close(gfp);
        lame = null;
        gfp = null;
    }
}
