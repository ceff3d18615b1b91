/*
 * Routes messages for several unrelated owners through one Handler: the int given at construction
 * picks a branch in handleMessage, and that branch casts the owner object to the type it needs.
 * The branches cover media session commands and media-button fallbacks, refreshing a list adapter,
 * showing or dismissing a progress dialog, queueing codec input buffers, and a radio service's
 * playback, retry and client-messaging requests. Messages run one at a time on the supplied
 * looper's thread, so each branch sees its messages in send order. The service branch works
 * through static state shared with RadioService (its ExoPlayer and Vitamio players, listeners,
 * client messenger and cookies) and the stream URL, type and headers held in AppConfig.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.RatingCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import androidx.media.MediaSessionManager;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.BundledExtractorsAdapter;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;

import app.audio.effects.BankHostVerifier;
import app.audio.effects.EqualizerManager;
import app.audio.effects.RadioMediaPlayer;
import app.audio.effects.RadioPlayerListener;
import app.audio.effects.WakeLockManager;
import app.listener.ListPageFragment;
import app.listener.RecorderFragment;
import app.radio.RadioActionTask;
import buffer.BufferControl;
import buffer.BufferSettings;
import codec.BufferEnqueuer;
import codec.QueueParams;
import config.AppConfig;
import device.DeviceCheck;
import database.AlarmDao;
import http.StreamRegistry;
import player.RendererProvider;
import playerevents.VitamioPlayerEvents;
import storage.StorageFile;
import util.AppSettings;

import io.vov.vitamio.Vitamio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * A single handler type whose behaviour depends on the owner kind it was built with; a given
 * instance only ever follows the one branch chosen by its type value.
 */
public final class MultiOwnerHandler extends Handler {

    /**
     * Branch selector fixed at construction: 0 treats the owner as a MediaSessionCompat.Callback,
     * 1 as a MediaSessionImplBase, 2 as a BufferEnqueuer, 3 as a ListPageFragment, 4 as a
     * RecorderFragment, and any other value as a RadioService.
     */
    public final  int a;
    /**
     * Owner whose type must match the selector in a; a mismatch only surfaces as a
     * ClassCastException when the first message is handled.
     */
    public final  Object b;

    /**
     * The looper decides which thread runs handleMessage, so the owner's UI or player calls happen
     * on that thread.
     */
    public  MultiOwnerHandler(Object owner , Looper looper, int type)
    {   super(looper);
        this.a = type;
        this.b = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Each case returns or breaks after its own work; case 0 ends with a break, so control
        // never falls into the default branch.
        switch(a)
        {
            case 3:
            {
                // Only what 111 refreshes the adapter; the null check covers a fragment whose
                // adapter is not yet created or already released.
                if (message.what == 111) {
                    BaseAdapter adapter = ((ListPageFragment) b).adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 4:{
                int what = message.what;

                // What 100 shows the dialog and 101 dismisses it; any other value is ignored.
                if (what != 100) {

                    if (what == 101) {
                        ((RecorderFragment) b).progressDialog.dismiss();
                    }
                } else {
                    ((RecorderFragment) b).progressDialog.show();
                }
                return;
            }
            case 1:{
                // Without a registered callback the whole message is dropped, including its caller
                // details.
                MediaSessionCompat.Callback controls = ((MediaSessionCompat.MediaSessionImplBase) b).mCallback;

                if (controls != null) {
                    Bundle bundle = message.getData();
                    // Sets the bundle's class loader before reading from it, so parcelled values
                    // inside can be unpacked in this process.
                    MediaSessionCompat.ensureClassLoader(bundle);
                    MediaSessionCompat.MediaSessionImplBase session = (MediaSessionCompat.MediaSessionImplBase) b;
                    String string = bundle.getString("data_calling_pkg");
                    int pid = bundle.getInt("data_calling_pid");
                    int uid = bundle.getInt("data_calling_uid");
                    // Records which controller sent the command so callbacks can query it while
                    // the command runs; the finally block below clears it again.
                    session.setCurrentControllerInfo(new MediaSessionManager.RemoteUserInfo(string, pid, uid));
                    // The nested extras bundle needs its own class loader before cases such as 20
                    // and 5 hand it to the callback.
                    MediaSessionCompat.ensureClassLoader(bundle.getBundle("data_extras"));

                    try {

                        switch (message.what) {

                            case 1 :{
                                break;
                            }
                            case 28 :{
                                break;
                            }
                            case 31 :{
                                RatingCompat ratingCompat = (RatingCompat) (message.obj);
                                break;
                            }
                            case 25: {
                                MediaDescriptionCompat description = (MediaDescriptionCompat)message.obj;
                                break;
                            }
                            case 2:
                                // Volume type 2 skips the local AudioManager entirely; only other
                                // types adjust the local stream.
                                if (session.mVolumeType == 2) break;
                                // arg1 carries the direction for adjustStreamVolume here, and the
                                // absolute index for setStreamVolume in case 22; flags 0 request
                                // no volume UI.
                                session.mAudioManager.adjustStreamVolume(session.mLocalStream, message.arg1, 0);
                                break;
                            case 22:
                                if (session.mVolumeType == 2) break;
                                session.mAudioManager.setStreamVolume(session.mLocalStream, message.arg1, 0);
                                break;
                            case 29: {
                                boolean bl = (Boolean)message.obj;
                                break;
                            }
                            case 20:
                                // The custom action name comes from obj and its arguments from the
                                // extras bundle prepared above.
                                controls.onCustomAction((String) message.obj, bundle.getBundle("data_extras"));
                                break;
                            case 18: {
                                long l = (Long)message.obj;
                                break;
                            }
                            case 19: {
                                RatingCompat ratingCompat = (RatingCompat)message.obj;
                                break;
                            }
                            case 11: {
                                long l = (Long)message.obj;
                                break;
                            }
                            case 8: {
                                String string2 = (String)message.obj;
                                break;
                            }
                            case 5:
                                controls.onPrepareFromSearch((String) message.obj, bundle.getBundle("data_extras"));
                                break;
                            case 4: {
                                String string3 = (String)message.obj;
                                break;
                            }
                            case 32: {
                                float f = ((Float)message.obj).floatValue();
                                break;
                            }
                            case 9: {
                                String string4 = (String)message.obj;
                                break;
                            }
                            case 6: {
                                Uri uri = (Uri)message.obj;
                                break;
                            }
                            case 10: {
                                Uri uri = (Uri)message.obj;
                                break;
                            }
                            case 12:
                                controls.onPause();
                                break;
                            case 13:
                                controls.onStop();
                                break;
                            case 14:
                                controls.onSkipToNext();
                                break;
                            case 15:
                                controls.onSkipToPrevious();
                                break;
                            case 26: {
                                MediaDescriptionCompat description = (MediaDescriptionCompat)message.obj;
                                break;
                            }
                            case 27: {
                                MediaDescriptionCompat description = (MediaDescriptionCompat)message.obj;
                                break;
                            }
                            case 21: {
                                // The key event is wrapped in a media-button intent so the
                                // callback can handle it first, just as a system broadcast would
                                // reach it.
                                KeyEvent keyEvent = (KeyEvent)message.obj;
                                Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                                intent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
                                // When the callback does not consume the intent, c maps the key to
                                // a transport call based on the session's allowed actions.
                                if (!controls.onMediaButtonEvent(intent))
                                    this.c(keyEvent, controls);
                                break;
                            }
                            case 7:
                                controls.onPlay();
                        }

                    }finally {
                        // Runs even when a callback throws, so a later message never reports the
                        // previous caller as its current controller.
                        session.setCurrentControllerInfo(null);
                    }
                }

                return;

            }
            case 0:{
                int what = message.what;

                if (what == 1) {
                    // The caller details travel in obj here, unlike case 1, which rebuilds them
                    // from the bundle.
                    MediaSessionManager.RemoteUserInfo callerInfo = (MediaSessionManager.RemoteUserInfo) message.obj;

                    MediaSessionCompat.MediaSessionImpl session;
                    Handler handler;
                    // Session and handler are read together under the callback's lock so the pair
                    // is consistent; the work itself runs outside the lock.
                    synchronized (((MediaSessionCompat.Callback) b).mLock) {
                        session = ((MediaSessionCompat.Callback) b).mSessionImpl.get();
                        handler = ((MediaSessionCompat.Callback) b).mCallbackHandler;
                    }

                    // Acts only when the session still exists, still has this callback installed
                    // and a callback handler is set; a callback that has been detached or replaced
                    // does nothing.
                    if (session != null && b == session.getCallback() && handler != null) {
                        // Caller info is set around the pending play/pause handling and cleared
                        // right after it.
                        session.setCurrentControllerInfo(callerInfo);
                        ((MediaSessionCompat.Callback) b).handleMediaPlayPauseIfPendingOnHandler(session, handler);
                        session.setCurrentControllerInfo(null);
                    }
                }
            }
            break;
            // Every type value other than 0 to 4 reaches here and is handled as RadioService work.
            default:
            {
                b(message);
                break;
            }

            // Type 2 hands the message to a, which drives a BufferEnqueuer's codec.
            case 2:
            {   this.a(message);
                break;
            }


        }
    }

    /**
     * Handles playback and client requests for the RadioService owner. Messages 100, 200 and 220
     * start playback with ExoPlayer (stream), Vitamio or ExoPlayer (local item); 230 starts
     * fallback playback; 500 starts a reconnect; 900 decides between retrying and giving up; 300
     * shows buffering status; 510, 9991 and 9990 deal with the registered client messenger. Any
     * Throwable raised in the body is printed and swallowed, so a failing message never stops the
     * handler.
     */
    private void b(Message message)
    {
        boolean enablePlaybackControl = false;

        String TYPE_APP;
        int TARGET_SDK;

        // The base Handler implementation does nothing, so this call has no effect on what
        // follows.
        super.handleMessage(message);
        try {
            TYPE_APP = AppConfig.streamUrl;
            TARGET_SDK = AppConfig.streamType;
            // Only the three start messages check whether the same URL is already playing; when it
            // is, the method returns before any player is touched.
            switch (message.what) {
                case 100:
                case 200:
                case 220:
                    enablePlaybackControl = RadioService.isAlreadyPlaying((RadioService) b, TYPE_APP);
                    break;
                default:
                    break;
            }

            // For any message other than 100, 200 or 220 this flag stays false, so the second
            // switch always runs for them.
            if (enablePlaybackControl) {
                return;
            }

            switch (message.what) {

                case 100:{
                    Context context = ((RadioService) b).getApplicationContext();
                    // Buffer sizes are read fresh from settings on each request, but they only
                    // reach a player that is built in this call.
                    BufferSettings bufferSettings = new BufferSettings(context);
                    bufferSettings.load();

                    BufferControl bufferControl = new BufferControl(bufferSettings.minBufferMs, bufferSettings.maxBufferMs, bufferSettings.bufferForPlaybackMs, bufferSettings.bufferForRebufferMs, bufferSettings.targetBufferBytes);
                    // These are process-wide defaults, so every HttpsURLConnection created
                    // afterwards in the app uses this socket factory and hostname verifier, not
                    // just this stream.
                    HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.getSslContext().getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new BankHostVerifier());
                    StreamRegistry.entries.clear();

                    DefaultHttpDataSource.Factory sourceFactory;
                    // When the first configured header name equals this device's tag, the first
                    // header value becomes the User-Agent; otherwise the app-name default
                    // User-Agent is used. headerValues is assumed to be at least as long as
                    // headerNames.
                    if (AppConfig.headerNames != null && !AppConfig.headerNames.isEmpty() && ((String) AppConfig.headerNames.get(0)).equals(DeviceCheck.getDeviceTag(((RadioService) b).getApplicationContext()))) {
                        String payload;
                        // The literal DefaultUserAgent, matched case-insensitively, selects the
                        // same app-name User-Agent as the else branch.
                        if (((String) AppConfig.headerValues.get(0)).equalsIgnoreCase("DefaultUserAgent")) {
                            payload=Util.getUserAgent(((RadioService) b).getApplicationContext(), ((RadioService) b).getString(R.string.app_name));
                        } else {
                            payload=(String) AppConfig.headerValues.get(0);
                        }


                        sourceFactory = new DefaultHttpDataSource.Factory();
                        sourceFactory.setAllowCrossProtocolRedirects(true);
                        sourceFactory.setUserAgent(payload);
                    } else {
                        sourceFactory = new DefaultHttpDataSource.Factory();
                        sourceFactory.setAllowCrossProtocolRedirects(true);
                        sourceFactory.setUserAgent(Util.getUserAgent(((RadioService) b).getApplicationContext(), ((RadioService) b).getString(R.string.app_name)));
                    }

                    try {
                        // The listener is created once per service and reused across later start
                        // requests.
                        if (RadioService.getExoListener((RadioService) b) == null) {
                            RadioService.setExoListener((RadioService) b, new RadioPlayerListener((RadioService) b));
                        }

                        // The player is static and built only once, so the load control from
                        // bufferControl and the disabled video and text tracks apply only when
                        // this branch runs; later requests reuse that player unchanged. A player
                        // first built by message 220 has neither.
                        if (RadioService.exoPlayer == null) {
                            Context playerContext = ((RadioService) b).getApplicationContext();
                            RendererProvider renderers = new RendererProvider(playerContext);
                            playerContext = ((RadioService) b).getApplicationContext();
                            ExoPlayer.Builder builder = new ExoPlayer.Builder(playerContext, renderers);
                            builder.setLoadControl(bufferControl);
                            RadioService.exoPlayer = builder.build();
                            // Disabling video and text tracks leaves audio as the only track type
                            // the player selects.
                            TrackSelectionParameters.Builder trackParameters = RadioService.exoPlayer.getTrackSelectionParameters().buildUpon();
                            trackParameters.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true);
                            trackParameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                            RadioService.exoPlayer.setTrackSelectionParameters(trackParameters.build());
                        }

                        // media3 sets a factory's default headers as one map, so the configured
                        // headers and the auth header are collected here and set together below.
                        Map<String, String> requestHeaders = new HashMap<>();
                        // Index 0 is reserved for the User-Agent pair above, so only entries from
                        // index 1 onward become request headers; e.g. names [tag, X-A] with values
                        // [DefaultUserAgent, 1] send just X-A: 1.
                        if (AppConfig.headerNames != null && AppConfig.headerValues != null) {
                            Map headers = new HashMap<>();

                            // The loop is bounded by headerValues, so headerNames must have at
                            // least as many entries.
                            for (int i = 1; i < AppConfig.headerValues.size(); ++i) {
                                headers.put((String) AppConfig.headerNames.get(i), (String) AppConfig.headerValues.get(i));
                            }

                            requestHeaders.putAll(headers);
                        }

                        // The auth value is the three cookie parts joined with no separator, sent
                        // under AppConfig.authHeaderKey; it overrides any configured header with
                        // the same name.
                        if (RadioService.hasCookie) {
                            String authValue = RadioService.firstCookie + RadioService.secondCookie + RadioService.thirdCookie;
                            HashMap authHeaders = new HashMap();
                            authHeaders.put(AppConfig.authHeaderKey, authValue);
                            requestHeaders.putAll(authHeaders);
                        }
                        // Headers set here apply to every request made through this factory for
                        // the new source.
                        sourceFactory.setDefaultRequestProperties(requestHeaders);
                        MediaSource source;

                        // Media3 infers 0 for DASH, 1 for SmoothStreaming, 2 for HLS, 3 for RTSP
                        // and 4 for anything else, mostly from the URL's extension or scheme.
                        int contentType = Util.inferContentType(Uri.parse(TYPE_APP));

                        // Inferred and configured types are tested together at each level, so the
                        // first matching level wins; e.g. a .m3u8 URL (inferred 2) with streamType
                        // 1 becomes SmoothStreaming, and streamType 0 always forces DASH.
                        if (contentType == 0 || TARGET_SDK == 0) {
                            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(sourceFactory);
                            source = dashFactory.createMediaSource(MediaItem.fromUri(TYPE_APP));


                        } else if (contentType == 1 || TARGET_SDK == 1) {
                            SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(sourceFactory);
                            source = ssFactory.createMediaSource(MediaItem.fromUri(TYPE_APP));

                        } else if (contentType == 2 || TARGET_SDK == 2) {

                            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(sourceFactory);
                            // Chunkless preparation lets the HLS source prepare from the playlist
                            // alone, without first loading media segments.
                            hlsFactory.setAllowChunklessPreparation(true);
                            source = hlsFactory.createMediaSource(MediaItem.fromUri(TYPE_APP));

                        } else if (contentType == 3 || TARGET_SDK == 3) {
                            RtspMediaSource.Factory rtspFactory = new RtspMediaSource.Factory();
                            // RTSP uses its own transport and takes no HTTP factory, so the
                            // User-Agent and headers above are not applied; RTP is forced over
                            // TCP.
                            rtspFactory.setForceUseRtpTcp(true);
                            rtspFactory.setTimeoutMs(RtspMediaSource.DEFAULT_TIMEOUT_MS);
                            source = rtspFactory.createMediaSource(MediaItem.fromUri(TYPE_APP));

                        } else {
                            // Constant-bitrate seeking lets the progressive extractors seek in
                            // streams without a seek index by assuming a fixed bitrate.
                            DefaultExtractorsFactory extractorSettings = new DefaultExtractorsFactory();
                            extractorSettings.setConstantBitrateSeekingEnabled(true);
                            extractorSettings.setConstantBitrateSeekingAlwaysEnabled(true);
                            // Each player gets a new BundledExtractorsAdapter over the same
                            // extractor settings.
                            ProgressiveMediaExtractor.Factory extractorFactory = playerId -> new BundledExtractorsAdapter(extractorSettings);
                            Object lock = new Object();
                            DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
                            MediaItem mediaEntry = MediaItem.fromUri(TYPE_APP);
                            Objects.requireNonNull(mediaEntry.localConfiguration);
                            Objects.requireNonNull(mediaEntry.localConfiguration);
                            // A plain URI item carries no DRM configuration, so the provider that
                            // always reports DRM as unsupported is normally the one picked.
                            MediaItem.DrmConfiguration drmSettings = mediaEntry.localConfiguration.drmConfiguration;
                            DrmSessionManagerProvider drmProvider;
                            if (drmSettings == null) {
                                drmProvider = mediaItem -> DrmSessionManager.DRM_UNSUPPORTED;
                            } else {
                                synchronized(lock) {
                                    // drmSettings is non-null in this branch, so a
                                    // DefaultDrmSessionManagerProvider is always created here.
                                    DefaultDrmSessionManagerProvider provider = Util.areEqual(drmSettings, null) ? null : new DefaultDrmSessionManagerProvider();
                                    Objects.requireNonNull(provider);
                                    drmProvider = provider;

                                }
                            }
                            // The last argument is the continue-loading check interval in bytes,
                            // here 1048576 (1 MiB).
                            source = new ProgressiveMediaSource.Factory(sourceFactory, extractorFactory, drmProvider, errorPolicy, 1048576).createMediaSource(mediaEntry);
                        }
                        // Checked after the source is built and before the player is touched, so a
                        // cancel that arrives during setup prevents playback from starting.
                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }
                        ExoPlayer player = RadioService.exoPlayer;
                        RadioPlayerListener playerListener = RadioService.getExoListener((RadioService) b);
                        Objects.requireNonNull(playerListener);
                        player.addAnalyticsListener(playerListener);
                        RadioService.exoPlayer.setMediaSource(source);
                        // Repeat mode 2 is REPEAT_MODE_ALL, so the player restarts the source when
                        // it ends.
                        RadioService.exoPlayer.setRepeatMode(2);
                        RadioService.exoPlayer.prepare();
                        System.out.println("---onAudioSessionId---" + RadioService.exoPlayer.getAudioSessionId());
                        // The equalizer is bound once, to the audio session of the first prepared
                        // player.
                        if (EqualizerManager.getInstance().equalizer==null){
                            EqualizerManager.init(((RadioService) b).getApplicationContext(),RadioService.exoPlayer.getAudioSessionId());
                        }
                        // request audio focus and start playing
                        ExoPlayer currentPlayer = RadioService.exoPlayer;

                        // With play-when-ready set, playback starts as soon as prepare finishes;
                        // the wake lock below keeps the CPU running while playing.
                        currentPlayer.setPlayWhenReady(true);
                        WakeLockManager.getInstance().acquire(((RadioService) b).getApplicationContext(), RadioService.wakeLockTag);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                }
                case 200: {
                    // The result is not used; the call is made before any Vitamio player is
                    // touched.
                    Vitamio.isInitialized(((RadioService) b).getApplicationContext());

                    try {
                        if (RadioService.getVitamioListener((RadioService) b) == null) {
                            RadioService.setVitamioListener((RadioService) b, new VitamioPlayerEvents((RadioService) b));
                        }

                        // The alternate-decoder setting only matters when the player is first
                        // created: it picks the RadioMediaPlayer constructor that takes 0, and an
                        // existing player is reused either way.
                        if (AppSettings.useAltDecoder(((RadioService) b).getApplicationContext())) {
                            if (RadioService.vitamioPlayer == null) {
                                RadioService.vitamioPlayer = new RadioMediaPlayer((RadioService) b, 0);
                            }
                        } else if (RadioService.vitamioPlayer == null) {
                            RadioService.vitamioPlayer = new RadioMediaPlayer((RadioService) b);
                        }

                        // The same listener object receives the prepared, error and completion
                        // callbacks.
                        RadioService.vitamioPlayer.setWakeMode((Context) ((RadioService) b), 1);
                        RadioService.vitamioPlayer.setOnPreparedListener(RadioService.getVitamioListener((RadioService) b));
                        RadioService.vitamioPlayer.setOnErrorListener(RadioService.getVitamioListener((RadioService) b));
                        RadioService.vitamioPlayer.setOnCompletionListener(RadioService.getVitamioListener((RadioService) b));
                        HashMap<String, String> headers = new HashMap<>();
                        // A URL shorter than 10 characters after trimming is treated as
                        // unplayable: unless a reconnect is in progress, a RadioActionTask with
                        // code 8 is posted after 600 ms, and the player is not started.
                        if (TYPE_APP.trim().length() < 10) {
                            Context appContext = ((RadioService) b).getApplicationContext();
                            if (!NetworkChangeReceiver.isReconnecting(appContext)) {
                                RadioApplication.postDelayed(new RadioActionTask(appContext, 8), 600, "playCantRadioPlay");
                            }
                            return;
                        }

                        // RTSP URLs get only the rtsp_transport=tcp option; the configured headers
                        // and cookie are not sent for them.
                        if (TYPE_APP.contains("rtsp://")) {
                            headers.put("rtsp_transport", "tcp");
                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP), headers);
                        } else if (AppConfig.headerNames != null && AppConfig.headerValues != null) {
                            // Unlike the ExoPlayer path, this loop starts at index 0 and
                            // lowercases each name, so the device-tag pair is sent as a header
                            // too.
                            for(int i = 0; i < AppConfig.headerValues.size(); ++i) {
                                headers.put(((String) AppConfig.headerNames.get(i)).toLowerCase(), (String) AppConfig.headerValues.get(i));
                            }

                            // The auth header name here is AppConfig.authHeaderKey with s
                            // appended.
                            if (RadioService.hasCookie) {
                                String authValue = RadioService.firstCookie + RadioService.secondCookie + RadioService.thirdCookie;
                                headers.put(AppConfig.authHeaderKey + "s", authValue);
                            }

                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP), headers);
                        } else {
                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP));
                        }
                        // A cancel that arrived while the data source was being set stops here,
                        // before asynchronous preparation begins.
                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }
                        // Preparation completes asynchronously; the prepared listener set above is
                        // then responsible for starting playback.
                        RadioService.vitamioPlayer.prepareAsync();
                        WakeLockManager.getInstance().acquire(((RadioService) b).getApplicationContext(), RadioService.wakeLockTag);
                        return;

                    }catch (Exception e) {

                        System.out.println("---Throwable3-2");
                        e.printStackTrace();
                        return;
                    }
                }
                case 220:{

                    // Message 220 plays one item with ExoPlayer, either the URL itself or a file
                    // from the chosen storage folder.
                    System.out.println("----running 220");
                    try {
                        if (RadioService.getExoListener((RadioService) b) == null) {
                            RadioService.setExoListener((RadioService) b, new RadioPlayerListener((RadioService) b));
                        }

                        // A player built here uses the builder's default load control and keeps
                        // all track types enabled.
                        if (RadioService.exoPlayer == null) {
                            Context playerContext = ((RadioService) b).getApplicationContext();
                            RendererProvider renderers = new RendererProvider(playerContext);
                            playerContext = ((RadioService) b).getApplicationContext();
                            ExoPlayer.Builder builder = new ExoPlayer.Builder(playerContext, renderers);
                            RadioService.exoPlayer = builder.build();
                        }

                        // streamUrl is taken as a URI by default; in source mode 2 it is instead
                        // taken as a file name inside the chosen folder.
                        MediaItem mediaEntry = MediaItem.fromUri(TYPE_APP);

                        // play from a file in the chosen storage folder
                        if (AppSettings.getSourceMode(((RadioService) b).getApplicationContext()) == 2) {
                            // The persisted folder permission is taken before the tree is opened,
                            // so the folder stays readable.
                            Uri folderUri = Uri.parse(AppSettings.getFolderUri(((RadioService) b).getApplicationContext()));
                            AlarmDao.takeUriPermission(((RadioService) b).getApplicationContext(), folderUri);
                            StorageFile folder = StorageFile.fromTree(((RadioService) b).getApplicationContext(), folderUri);
                            // A missing folder or a missing file ends the request silently, with
                            // no message shown and no retry.
                            if (folder == null || folder.findChild(AppConfig.streamUrl) == null) {
                                return;
                            }

                            StorageFile file = folder.findChild(AppConfig.streamUrl);
                            if (file == null) {
                                return;
                            }

                            mediaEntry = MediaItem.fromUri(file.getUri());
                        }

                        // Same cancel check as for message 100, placed after all slow lookups.
                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }

                        ExoPlayer player = RadioService.exoPlayer;
                        RadioPlayerListener playerListener = RadioService.getExoListener((RadioService) b);
                        Objects.requireNonNull(playerListener);
                        player.addAnalyticsListener(playerListener);
                        RadioService.exoPlayer.setMediaItem(mediaEntry);
                        // Repeat mode 1 is REPEAT_MODE_ONE, so the single item loops.
                        RadioService.exoPlayer.setRepeatMode(1);
                        RadioService.exoPlayer.prepare();
                        System.out.println("---onAudioSessionId---"+RadioService.exoPlayer.getAudioSessionId());
                        if (EqualizerManager.getInstance().equalizer==null){
                            EqualizerManager.init(((RadioService) b).getApplicationContext(),RadioService.exoPlayer.getAudioSessionId());
                        }
                        ExoPlayer currentPlayer = RadioService.exoPlayer;

                        currentPlayer.setPlayWhenReady(true);

                        WakeLockManager.getInstance().acquire(((RadioService) b).getApplicationContext(), RadioService.wakeLockTag);


                    } catch (Exception e) {
                        System.out.println("Throwable3-3");
                        e.printStackTrace();
                        return;
                    }

                    return;
                }
                case 230:{
                    try {
                        // Any exception is only printed; the service receives no further notice of
                        // it.
                        RadioService.startFallbackPlayback((RadioService) b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                case 500:{
                    // Marks a reconnect in progress and resets the retry counter to 1 before the
                    // reconnect starts; message 900 later reads this counter.
                    AppSettings.setReconnecting(((RadioService) b).getApplicationContext(), true);
                    AppSettings.setRetryCount(((RadioService) b).getApplicationContext(), 1);
                    NetworkChangeReceiver.reconnect(((RadioService) b).getApplicationContext());

                    return;
                }
                case 510:{
                    if (AppConfig.programInfo == null) {
                        return;
                    }

                     // The incoming message is reused as the reply: its what becomes 110, and a
                     // copy is sent below.
                     message.what = 110;
                    Bundle programBundle = new Bundle();
                    // One to three entries are formatted; e.g. [A, B, C] gives A<br/>B~C. Any
                    // other size leaves the bundle empty, but it is still sent.
                    if (AppConfig.programInfo.size() == 1) {
                        programBundle.putString("program", String.format("%s",(new Object[]{AppConfig.programInfo.get(0)})));
                    } else if (AppConfig.programInfo.size() == 2) {
                        programBundle.putString("program", String.format("%s<br/>%s",(new Object[]{AppConfig.programInfo.get(0), AppConfig.programInfo.get(1)})));

                    } else if (AppConfig.programInfo.size() == 3) {
                        programBundle.putString("program", String.format("%s<br/>%s~%s",(new Object[]{AppConfig.programInfo.get(0), AppConfig.programInfo.get(1), AppConfig.programInfo.get(2)})));
                    }

                     message.setData(programBundle);
                    // Without a registered client messenger the program text is dropped;
                    // Message.obtain copies the message, so the reply is a separate object.
                    if (RadioService.getClientMessenger((RadioService) b) != null) {
                        RadioService.getClientMessenger((RadioService) b).send(Message.obtain(message));

                    }
                    break;
                }
                //update buffering status
                case 300:
                {
                    int connectionType;
                    try {
                        // Connection type 0 produces no status message; 2 is labelled mobile and
                        // any other non-zero value WiFi.
                        connectionType = DeviceCheck.getConnectionType(((RadioService) b).getApplicationContext());
                        String buffering = ((RadioService) b).getApplicationContext().getResources().getString(R.string.play_connecting_buffering);
                        if (connectionType == 0) {
                            return;
                        }

                        // The local URL and type variables are reused here to hold the status text
                        // and the stored retry count.
                        TYPE_APP = String.format("%s\r\n(Use >> %s)", (new Object[]{buffering, connectionType == 2 ? "Mobile Connected" : "WiFi Connected"}));
                        // The retry line appears only from count 2; e.g. a stored count of 3 shows
                        // Retry:2, the count minus one.
                        TARGET_SDK = AppSettings.getPreferences(((RadioService) b).getApplicationContext()).getInt("retryCount", 1);
                        if (TARGET_SDK > 1) {
                            TYPE_APP = String.format(Locale.US, "%s(Retry:%d)\r\n(Use >> %s)", new Object[]{buffering, TARGET_SDK - 1, connectionType == 2 ? "Mobile Connected" : "WiFi Connected"});
                        }

                        RadioApplication.showMessage(((RadioService) b).getApplicationContext(), TYPE_APP);
                    } catch (Throwable e) {
                        System.out.println("Throwable1");
                        e.printStackTrace();
                        return;
                    }
                    break;
                }
                case 9991:{
                    try {
                        // Only client modes 20, 30 and 40 register the sender; others are ignored
                        // without a reply.
                        int clientMode = AppSettings.getClientMode(((RadioService) b).getApplicationContext());
                        if (clientMode == 30 ||clientMode == 20 ||clientMode == 40) {
                            System.out.println("Receiver client message------");
                            RadioService.setClientMessenger((RadioService) b, message.replyTo);

                            try {
                                  // The reply carries only what 9992, telling the client that its
                                  // messenger was registered.
                                  message = Message.obtain((Handler) null, 9992);

                                if (RadioService.getClientMessenger((RadioService) b) != null) {
                                    RadioService.getClientMessenger((RadioService) b).send( message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                case 9990:{
                    try {
                        // Clearing the messenger stops later program and handshake replies being
                        // sent to the old client.
                        RadioService.setClientMessenger((RadioService) b, (Messenger) null);
                        System.out.println("Receiver client message------" + "remove messenger");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                case 900:

                    try {

                        // The stored count plus one is used only for this decision and is not
                        // written back here; e.g. a stored 3 gives 4.
                        TARGET_SDK = AppSettings.getPreferences(((RadioService) b).getApplicationContext()).getInt("retryCount", 1) + 1;
                        System.out.println("---retryCount:" + TARGET_SDK);
                        // From 4 onward, on a connected network, a first failure posts the
                        // can't-play task after 600 ms; while a reconnect runs, another retry is
                        // made instead. Below 4, or when offline, playback is simply retried.
                        if (TARGET_SDK >= 4 && DeviceCheck.isConnected(((RadioService) b).getApplicationContext())) {
                            Context context1 = ((RadioService) b).getApplicationContext();
                            if (!NetworkChangeReceiver.isReconnecting(context1)) {
                                RadioApplication.postDelayed(new RadioActionTask(context1, 8), 600, "playCantRadioPlay");
                            } else {
                                // A retry's own failure: RadioActionTask 7 gives up at its count.
                                RadioService.retryPlayback((RadioService) b);
                            }
                            return;
                        } else{
                            RadioService.retryPlayback((RadioService) b);
                            return;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }

        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs codec calls for a BufferEnqueuer on this handler's thread. Failures are not thrown to
     * the sender but stored in enqueuer.pendingError, and only the first error is kept, so later
     * failures never hide the original cause. Parameter objects are returned to the pool once
     * used.
     */
    private void a(Message message)
    {
            BufferEnqueuer enqueuer = (BufferEnqueuer)b;
            QueueParams params = null;

            // What 1 queues a plain input buffer, 2 a secure one, 3 opens the enqueuer's condition
            // and 4 applies codec parameters.
            switch(message.what) {
                case 1: {
                    params = (QueueParams)message.obj;
                    int index = params.index;
                    int offset = params.offset;
                    int size = params.size;
                    long presentationTimeUs = params.presentationTimeUs;
                    int flags = params.flags;

                    try {
                        // The index, offset, size, timestamp and flags are copied out of params
                        // first, because params is recycled at the end of this method.
                        enqueuer.codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                    } catch (RuntimeException e) {
                        // The loop stops when this error is stored or when another one is already
                        // present, whichever is seen first.
                        AtomicReference pendingError = enqueuer.pendingError;

                        // keep only the first error
                        do {
                            // compareAndSet only succeeds while no error is stored, so an earlier
                            // error is never overwritten.
                            if (pendingError.compareAndSet((Object)null, e)) {
                                break;
                            }
                        } while(pendingError.get() == null);
                    }
                    break;
                }
                case 2: {
                    params = (QueueParams)message.obj;
                    int index = params.index;
                    int offset = params.offset;
                    MediaCodec.CryptoInfo cryptoInfo = params.cryptoInfo;
                    long presentationTimeUs = params.presentationTimeUs;
                    int flags = params.flags;

                    try {
                        // Secure queueing is made while holding the static CODEC_LOCK, so these
                        // calls never run at the same time across enqueuers sharing that lock.
                        synchronized(BufferEnqueuer.CODEC_LOCK) {
                            enqueuer.codec.queueSecureInputBuffer(index, offset, cryptoInfo, presentationTimeUs, flags);
                        }
                    } catch (RuntimeException e) {
                        AtomicReference pendingError = enqueuer.pendingError;

                        do {
                            if (pendingError.compareAndSet((Object)null, e)) {
                                break;
                            }
                        } while(pendingError.get() == null);
                    }
                    break;
                }
                // Messages are handled in order, so opening the condition here happens only after
                // every buffer queued before this message has been processed.
                case 3:
                    enqueuer.condition.open();
                    break;
                case 4: {
                    Bundle parameters = (Bundle)message.obj;

                    try {
                        // The Bundle in obj is handed to setParameters; a failure is stored the
                        // same way as a failed queue call.
                        enqueuer.codec.setParameters(parameters);
                    } catch (RuntimeException e) {
                        AtomicReference pendingError = enqueuer.pendingError;

                        do {
                            if (pendingError.compareAndSet((Object)null, e)) {
                                break;
                            }
                        } while(pendingError.get() == null);
                    }
                    break;
                }
                // An unknown what is stored as an IllegalStateException whose message is the what
                // value, e.g. what 9 gives 9.
                default: {
                    AtomicReference pendingError = enqueuer.pendingError;
                    IllegalStateException error = new IllegalStateException(String.valueOf(message.what));

                    do {
                        if (pendingError.compareAndSet((Object)null, error)) {
                            break;
                        }
                    } while(pendingError.get() == null);
                }
            }

            // Only cases 1 and 2 set params, so only their parameter objects are recycled.
            if (params != null) {
                BufferEnqueuer.recycle(params);
            }
    }



    /**
     * Fallback for a media button the session callback did not consume, called from case 21. It
     * reacts only to key-down events and calls a transport method only when the matching action
     * bit is set in the session's current playback state; with no state the mask is 0, so every
     * key is ignored.
     */
    public final void c(KeyEvent event, MediaSessionCompat.Callback control) {
        if (event != null && event.getAction() == 0) {
            PlaybackStateCompat playbackState = ((MediaSessionCompat.MediaSessionImplBase) b).mState;
            // Bit values follow PlaybackStateCompat: 1 stop, 2 pause, 4 play, 16 skip to previous,
            // 32 skip to next; e.g. actions 6 allow play and pause only.
            long validActions = playbackState == null ? 0L : playbackState.getActions();
            switch(event.getKeyCode()) {
                // Headset-hook and play/pause keys are handled elsewhere, so they are only logged
                // here; any other unlisted key is ignored.
                case 79:
                case 85:
                    Log.w("MediaSessionCompat", "KEYCODE_MEDIA_PLAY_PAUSE and KEYCODE_HEADSETHOOK are handled already");
                    return;
                default:
                    return;
                case 87:
                    // Media-next (87) needs the skip-to-next bit 32.
                    if ((validActions & 32L) != 0L) {
                        control.onSkipToNext();
                    }

                    return;
                case 88:
                    // Media-previous (88) needs the skip-to-previous bit 16.
                    if ((validActions & 16L) != 0L) {
                        control.onSkipToPrevious();
                    }

                    return;
                case 126:
                    // Media-play (126) needs the play bit 4.
                    if ((validActions & 4L) != 0L) {
                        control.onPlay();
                    }

                    return;
                case 127:
                    // Media-pause (127) needs the pause bit 2.
                    if ((validActions & 2L) != 0L) {
                        control.onPause();
                    }

                    return;
                case 86:
                    // Media-stop (86) needs the stop bit 1.
                    if ((validActions & 1L) != 0L) {
                        control.onStop();
                    }

                    return;
            }
        } else {
            return;
        }
    }


}
