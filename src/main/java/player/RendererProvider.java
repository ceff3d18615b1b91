package player;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

/** media3's DefaultRenderersFactory, under the name the service's player setup uses. */
public class RendererProvider extends DefaultRenderersFactory {

    public RendererProvider(Context context) {
        super(context);
    }
}
