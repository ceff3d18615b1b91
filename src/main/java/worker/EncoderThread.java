package worker;

import android.content.Context;

/** app.audio.encoder.EncoderThread under the name NetworkChangeReceiver imports (kind 0, waiting for the network). */
public final class EncoderThread extends app.audio.encoder.EncoderThread {

    public EncoderThread(Context context, int kind) {
        super(kind, context);
    }
}
