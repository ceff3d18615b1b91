package recorder;

/** app.audio.encoder.EncoderThread under the name RadioPlayerListener imports (kind 4, a played recording's position). */
public final class EncoderThread extends app.audio.encoder.EncoderThread {

    public EncoderThread(int kind, Object owner) {
        super(kind, owner);
    }
}
