package threads;

/** app.audio.encoder.EncoderThread under the name DynamicListView imports (kind 1, the favourites' order). */
public final class EncoderThread extends app.audio.encoder.EncoderThread {

    public EncoderThread(int kind, Object owner) {
        super(kind, owner);
    }
}
