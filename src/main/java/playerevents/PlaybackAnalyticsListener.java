package playerevents;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaLoadData;

/**
 * media3's AnalyticsListener as RadioPlayerListener implements it: the four callbacks it uses
 * are handed on to its own methods (y receives onPlaybackStateChanged, G onPlayerError,
 * A onDownstreamFormatChanged and Q onBandwidthEstimate), and the methods it leaves empty are
 * declared here so its overrides stand.
 */
public interface PlaybackAnalyticsListener extends AnalyticsListener {

    @Override
    default void onPlaybackStateChanged(EventTime eventTime, int state) {
        y(state);
    }

    @Override
    default void onPlayerError(EventTime eventTime, PlaybackException error) {
        G(error);
    }

    @Override
    default void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        A(eventTime, mediaLoadData);
    }

    @Override
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        Q(eventTime, totalLoadTimeMs, totalBytesLoaded);
    }

    /** Playback state changed (Player.STATE_*). */
    void y(int playbackState);

    /** Playback failed. */
    void G(PlaybackException error);

    /** The format of the media being loaded changed. */
    void A(EventTime eventTime, MediaLoadData mediaLoadData);

    /** A bandwidth estimate: the time spent loading and the bytes loaded since the last one. */
    void Q(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded);

    // Callbacks the listener leaves empty.
    void B();
    void C();
    void D();
    void E();
    void F();
    void H();
    void I();
    void J();
    void K();
    void L();
    void M();
    void N();
    void O();
    void P();
    void R();
    void S();
    void T();
    void U();
    void V();
    void W();
    void X();
    void Y();
    void Z();
    void a();
    void b();
    void c();
    void d();
    void e(int isPlaying);
    void f();
    void g(MediaLoadData mediaLoadData);
    void h();
    void i();
    void j();
    void k();
    void l();
    void m();
    void n();
    void o();
    void p();
    void q();
    void r();
    void s();
    void t();
    void u();
    void v();
    void w();
    void x();
    void z();
}
