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

import app.audio.effects.BankHostVerifier;
import app.audio.effects.EqualizerManager;
import app.audio.effects.RadioMediaPlayer;
import app.audio.effects.RadioPlayerListener;
import app.audio.effects.WakeLockManager;
import app.favorites.FavoriteChannelStore;
import app.listener.ListPageFragment;
import app.listener.RecorderFragment;
import app.radio.RadioActionTask;
import buffer.BufferControl;
import buffer.BufferSettings;
import callbacks.FormErrorHandler;
import codec.BufferEnqueuer;
import codec.QueueParams;
import config.AppConfig;
import config.DeviceCheck;
import dash.DashSourceFactory;
import database.AlarmDao;
import drm.DrmProvider;
import drm.DrmProviders;
import drm.StandardDrmProvider;
import extractor.ExtractorSettings;
import hls.HlsSourceFactory;
import http.HttpSourceFactory;
import http.StreamRegistry;
import listeners.ListenerHost;
import media.DrmSettings;
import media.MediaEntry;
import media.TrackParametersBuilder;
import mediauser.CallerInfo;
import playback.HandlerFactory;
import player.PlayerBuilder;
import player.PlayerImpl;
import player.RendererProvider;
import playerevents.ExpandCallback;
import request.HeaderStore;
import rtsp.RtspSourceFactory;
import smoothstreaming.SsSourceFactory;
import source.ProgressiveSource;
import source.StreamSource;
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
 * One Handler class serves several owners; the type chosen at construction selects which message
 * set it handles on its looper.
 */
public final class l_2 extends Handler {

    public final  int a;
    public final  Object b;

    /**
     * type must match the class of owner, as laid out in handleMessage.
     */
    public  l_2(Object owner , Looper looper, int type)
    {   super(looper);
        this.a = type;
        this.b = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // a picks the branch, and b must be the matching owner: 3 a list fragment, 4 a recorder
        // fragment, 1 and 0 session types, 2 a buffer enqueuer, and any other value the radio
        // service. A mismatched owner fails with ClassCastException.
        switch(a)
        {
            case 3:
            {
                // Only what 111 refreshes the list, and a fragment without an adapter is skipped.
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

                // 100 shows the progress dialog and 101 dismisses it; other values are ignored.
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
                // Without controls the message is dropped before its data is read.
                n_2 controls = ((c0_2) b).l;

                if (controls != null) {
                    Bundle bundle = message.getData();
                    j_2.q(bundle);
                    c0_2 session = (c0_2) b;
                    String string = bundle.getString("data_calling_pkg");
                    int pid = bundle.getInt("data_calling_pid");
                    int uid = bundle.getInt("data_calling_uid");
                    // The caller's package, pid and uid stay set only while this message is
                    // handled. The finally below clears them even when a callback throws.
                    session.l(new CallerInfo(pid, uid, string));
                    j_2.q(bundle.getBundle("data_extras"));

                    try {

                        switch (message.what) {

                            case 1 :{
                                String value = ((a0_2) message.obj).a;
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
                                // Volume requests are ignored while q is 2.
                                if (((c0_2)this.b).q == 2) break;
                                ((c0_2)this.b).f.adjustStreamVolume(((c0_2)this.b).r, message.arg1, 0);
                                break;
                            case 22:
                                if (((c0_2)this.b).q == 2) break;
                                ((c0_2)this.b).f.setStreamVolume(((c0_2)this.b).r, message.arg1, 0);
                                break;
                            case 29: {
                                boolean bl = (Boolean)message.obj;
                                break;
                            }
                            case 20:
                                controls.d((String)message.obj);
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
                                controls.h((String)message.obj);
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
                                controls.f();
                                break;
                            case 13:
                                controls.k();
                                break;
                            case 14:
                                controls.i();
                                break;
                            case 15:
                                controls.j();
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
                                KeyEvent keyEvent = (KeyEvent)message.obj;
                                Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                                intent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
                                // The key is first offered as a MEDIA_BUTTON intent. Only when
                                // e(intent) returns false does c() act on the key code.
                                if (!controls.e(intent))
                                    this.c(keyEvent, controls);
                                break;
                            }
                            case 7:
                                controls.g();
                        }

                    }finally {
                        ((c0_2) b).l(null);
                    }
                }

                return;

            }
            case 0:{
                int what = message.what;

                if (what == 1) {
                    CallerInfo callerInfo = (CallerInfo)message.obj;

                    o_2 session;
                    l_2 handler;
                    // Both references are read together under the lock on b and used outside it.
                    // The message is dropped unless the session is still reachable, g() still
                    // returns this owner, and a handler is set.
                    synchronized(((n_2)b).b) {
                        session = (o_2) ((WeakReference) ((n_2)b).d).get();
                        handler = (l_2) ((n_2)b).e;
                    }

                    if (session != null && ((n_2)b) == session.g() && handler != null) {
                        // Caller info is set only for the duration of c() and then cleared.
                        session.l(callerInfo);
                        ((n_2)b).c(session, handler);
                        session.l(null);
                    }
                }
            }
            break;
            default:
            {
                b(message);
                break;
            }

            case 2:
            {   this.a(message);
                break;
            }


        }
    }

    private void b(Message message)
    {
        boolean enablePlaybackControl = false;

        String TYPE_APP;
        int TARGET_SDK;

        // Handler's own handleMessage is empty, so this call does not change the flow.
        super.handleMessage(message);
        try {
            TYPE_APP = AppConfig.streamUrl;
            TARGET_SDK = AppConfig.streamType;
            switch (message.what) {
                case 100:
                case 200:
                case 220:
                    // For the three start commands, a stream already playing this URL ends the
                    // message here, so a repeated start does not rebuild the source.
                    enablePlaybackControl = RadioService.isAlreadyPlaying((RadioService) b, TYPE_APP);
                    break;
                default:
                    break;
            }

            if (enablePlaybackControl) {
                return;
            }

            switch (message.what) {

                case 100:{
                    Context context = ((RadioService) b).getApplicationContext();
                    BufferSettings bufferSettings = new BufferSettings(context);
                    bufferSettings.load();

                    BufferControl bufferControl = new BufferControl(bufferSettings.minBufferMs, bufferSettings.maxBufferMs, bufferSettings.bufferForPlaybackMs, bufferSettings.bufferForRebufferMs, bufferSettings.targetBufferBytes);
                    // These are process-wide defaults, so they apply to every HttpsURLConnection
                    // opened afterwards, not only to this stream.
                    HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.getSslContext().getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new BankHostVerifier());
                    StreamRegistry.entries.clear();

                    HttpSourceFactory sourceFactory;
                    // headerValues[0] becomes the user agent only when headerNames[0] equals this
                    // device's tag. The value "DefaultUserAgent", in any letter case, picks the
                    // generated agent instead.
                    if (AppConfig.headerNames != null && !AppConfig.headerNames.isEmpty() && ((String) AppConfig.headerNames.get(0)).equals(DeviceCheck.getDeviceTag(((RadioService) b).getApplicationContext()))) {
                        String payload;
                        if (((String) AppConfig.headerValues.get(0)).equalsIgnoreCase("DefaultUserAgent")) {
                            payload=HandlerFactory.getUserAgent(((RadioService) b).getApplicationContext(), ((RadioService) b).getString(R.string.app_name));
                        } else {
                            payload=(String) AppConfig.headerValues.get(0);
                        }


                        sourceFactory = new HttpSourceFactory();
                        sourceFactory.enableRedirects();
                        sourceFactory.setUserAgent(payload);
                    } else {
                        sourceFactory = new HttpSourceFactory();
                        sourceFactory.enableRedirects();
                        sourceFactory.setUserAgent(HandlerFactory.getUserAgent(((RadioService) b).getApplicationContext(), ((RadioService) b).getString(R.string.app_name)));
                    }

                    try {
                        if (RadioService.getExoListener((RadioService) b) == null) {
                            RadioService.setExoListener((RadioService) b, new RadioPlayerListener((RadioService) b));
                        }

                        if (RadioService.exoPlayer == null) {
                            Context playerContext = ((RadioService) b).getApplicationContext();
                            RendererProvider renderers = new RendererProvider(playerContext);
                            playerContext = ((RadioService) b).getApplicationContext();
                            PlayerBuilder builder = new PlayerBuilder(playerContext, renderers);
                            builder.setBufferControl(bufferControl);
                            // The builder may be built only once: checkState fails if it was
                            // already built, and the flag is set right after.
                            AppSettings.checkState(!builder.buildCalled);
                            builder.buildCalled = true;
                            RadioService.exoPlayer = new PlayerImpl(builder);
                            // Video and text tracks are turned off only when the player is first
                            // created here.
                            TrackParametersBuilder trackParameters = RadioService.exoPlayer.getTrackParameters().buildUpon();
                            trackParameters.disableVideoTracks();
                            trackParameters.disableTextTracks();
                            RadioService.exoPlayer.setTrackParameters(trackParameters.build());
                        }

                        if (AppConfig.headerNames != null && AppConfig.headerValues != null) {
                            Map headers = new HashMap<>();

                            // Index 0 is skipped because it is the user-agent slot checked above;
                            // only pairs from index 1 on become request headers. headerNames must
                            // hold at least as many entries as headerValues.
                            for (int i = 1; i < AppConfig.headerValues.size(); ++i) {
                                headers.put((String) AppConfig.headerNames.get(i), (String) AppConfig.headerValues.get(i));
                            }

                            HeaderStore headerStore = sourceFactory.requestHeaders;
                            synchronized (headerStore) {
                                headerStore.snapshot = null;
                                ((Map) headerStore.headers).clear();
                                ((Map) headerStore.headers).putAll(headers);
                            }
                        }

                        if (RadioService.useAuthHeader) {
                            String authValue = RadioService.headerPrefix + RadioService.headerMiddle + RadioService.headerSuffix;
                            HashMap authHeaders = new HashMap();
                            authHeaders.put(AppConfig.authHeaderKey, authValue);
                            sourceFactory.setRequestHeaders(authHeaders);
                        }
                        StreamSource source;

                        int contentType = HandlerFactory.inferContentType(Uri.parse(TYPE_APP));

                        // Each test is an OR and the first match wins, so streamType can only pull
                        // a stream toward an earlier branch. A URL inferred as 2 with streamType 0
                        // is built as DASH, and a URL inferred as 0 with streamType 2 is still
                        // DASH.
                        if (contentType == 0 || TARGET_SDK == 0) {
                            DashSourceFactory dashFactory = new DashSourceFactory(sourceFactory);
                            source = dashFactory.createMediaSource(MediaEntry.fromUrl(TYPE_APP));


                        } else if (contentType == 1 || TARGET_SDK == 1) {
                            SsSourceFactory ssFactory = new SsSourceFactory(sourceFactory);
                            source = ssFactory.createMediaSource(MediaEntry.fromUrl(TYPE_APP));

                        } else if (contentType == 2 || TARGET_SDK == 2) {

                            HlsSourceFactory hlsFactory = new HlsSourceFactory(sourceFactory);
                            hlsFactory.allowChunklessPreparation();
                            source = hlsFactory.createMediaSource(MediaEntry.fromUrl(TYPE_APP));

                        } else if (contentType == 3 || TARGET_SDK == 3) {
                            RtspSourceFactory rtspFactory= new RtspSourceFactory();
                            rtspFactory.forceTcp();
                            rtspFactory.applyTimeout();
                            source = rtspFactory.createMediaSource(MediaEntry.fromUrl(TYPE_APP));

                        } else {
                            ExtractorSettings extractorSettings = new ExtractorSettings();
                            extractorSettings.enableSeeking();
                            extractorSettings.enableConstantBitrate();
                            FormErrorHandler extractorFactory = new FormErrorHandler(8, extractorSettings);
                            Object lock = new Object();
                            FavoriteChannelStore errorPolicy = new FavoriteChannelStore();
                            MediaEntry mediaEntry = MediaEntry.fromUrl(TYPE_APP);
                            // A URL entry must carry localConfig. Otherwise a NullPointerException
                            // reaches the catch below and the start is abandoned.
                            Objects.requireNonNull(mediaEntry.localConfig);
                            Objects.requireNonNull(mediaEntry.localConfig);
                            DrmSettings drmSettings = mediaEntry.localConfig.drmSettings;
                            DrmProvider drmProvider;
                            // No DRM settings means DRM stays disabled. Otherwise a provider must
                            // be created, or a NullPointerException ends the start.
                            if (drmSettings == null) {
                                drmProvider = DrmProvider.DISABLED;
                            } else {
                                synchronized(lock) {
                                    StandardDrmProvider provider = HandlerFactory.areEqual(drmSettings, null) ? null : DrmProviders.create(drmSettings);
                                    Objects.requireNonNull(provider);
                                    drmProvider = provider;

                                }
                            }
                            // 1048576 is 1024 × 1024.
                            source = new ProgressiveSource(mediaEntry, sourceFactory, extractorFactory, drmProvider, errorPolicy, 1048576);
                        }
                        // This is checked after the source is built and before the player is
                        // touched. A stop that arrives during setup leaves the player unprepared
                        // and takes no wake lock.
                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }
                        PlayerImpl player = RadioService.exoPlayer;
                        RadioPlayerListener playerListener = RadioService.getExoListener((RadioService) b);
                        Objects.requireNonNull(playerListener);
                        ((ListenerHost) player.listenerHost).listenerSet.add(playerListener);
                        RadioService.exoPlayer.setMediaSource(source);
                        RadioService.exoPlayer.setRepeatMode(2);
                        RadioService.exoPlayer.prepare();
                        System.out.println("---onAudioSessionId---" + RadioService.exoPlayer.getAudioSessionId());
                        // The equalizer is bound once, to the audio session of the first prepared
                        // player, and later starts reuse it.
                        if (EqualizerManager.getInstance().equalizer==null){
                            EqualizerManager.init(((RadioService) b).getApplicationContext(),RadioService.exoPlayer.getAudioSessionId());
                        }
                        // request audio focus and start playing
                        PlayerImpl currentPlayer = RadioService.exoPlayer;
                        currentPlayer.verifyThread();
                        currentPlayer.verifyThread();
                        int playbackState = currentPlayer.playbackInfo.playbackState;
                        int focusCommand = currentPlayer.audioFocusManager.updateAudioFocus(playbackState, true);

                        // A focus command of -1 passes 2 as the second argument; any other command
                        // passes 1.
                        currentPlayer.updatePlayWhenReady(focusCommand, (focusCommand != -1) ? 1 : 2, true);
                        WakeLockManager.getInstance().acquire(((RadioService) b).getApplicationContext(), RadioService.wakeLockTag);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                }
                case 200: {
                    Vitamio.isInitialized(((RadioService) b).getApplicationContext());

                    try {
                        if (RadioService.getVitamioListener((RadioService) b) == null) {
                            RadioService.setVitamioListener((RadioService) b, new ExpandCallback((RadioService) b));
                        }

                        // An existing player is kept even if the decoder setting has changed since
                        // it was created.
                        if (AppSettings.useAltDecoder(((RadioService) b).getApplicationContext())) {
                            if (RadioService.vitamioPlayer == null) {
                                RadioService.vitamioPlayer = new RadioMediaPlayer((RadioService) b, 0);
                            }
                        } else if (RadioService.vitamioPlayer == null) {
                            RadioService.vitamioPlayer = new RadioMediaPlayer((RadioService) b);
                        }

                        // Listeners are attached before setDataSource, so the callbacks from
                        // prepareAsync reach them.
                        RadioService.vitamioPlayer.setWakeMode((Context) ((RadioService) b), 1);
                        RadioService.vitamioPlayer.setOnPreparedListener(RadioService.getVitamioListener((RadioService) b));
                        RadioService.vitamioPlayer.setOnErrorListener(RadioService.getVitamioListener((RadioService) b));
                        RadioService.vitamioPlayer.setOnCompletionListener(RadioService.getVitamioListener((RadioService) b));
                        HashMap<String, String> headers = new HashMap<>();
                        // A URL shorter than 10 characters after trimming is treated as
                        // unplayable. Task 8 is posted after 600 ms unless a reconnect is running,
                        // and no data source or wake lock is set.
                        if (TYPE_APP.trim().length() < 10) {
                            Context appContext = ((RadioService) b).getApplicationContext();
                            if (!NetworkChangeReceiver.isReconnecting(appContext)) {
                                RadioApplication.postDelayed(new RadioActionTask(appContext, 8), 600, "playCantRadioPlay");
                            }
                            return;
                        }

                        // RTSP URLs get only the TCP transport header; the configured headers and
                        // the auth header are not sent for them.
                        if (TYPE_APP.contains("rtsp://")) {
                            headers.put("rtsp_transport", "tcp");
                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP), headers);
                        } else if (AppConfig.headerNames != null && AppConfig.headerValues != null) {
                            // Unlike case 100, every pair from index 0 is sent, with lower-cased
                            // names, and the auth key gets an "s" suffix.
                            for(int i = 0; i < AppConfig.headerValues.size(); ++i) {
                                headers.put(((String) AppConfig.headerNames.get(i)).toLowerCase(), (String) AppConfig.headerValues.get(i));
                            }

                            if (RadioService.useAuthHeader) {
                                String authValue = RadioService.headerPrefix + RadioService.headerMiddle + RadioService.headerSuffix;
                                headers.put(AppConfig.authHeaderKey + "s", authValue);
                            }

                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP), headers);
                        } else {
                            RadioService.vitamioPlayer.setDataSource((Context) ((RadioService) b), Uri.parse(TYPE_APP));
                        }
                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }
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

                    System.out.println("----running 220");
                    try {
                        if (RadioService.getExoListener((RadioService) b) == null) {
                            RadioService.setExoListener((RadioService) b, new RadioPlayerListener((RadioService) b));
                        }

                        // A player created here keeps default buffering and its video and text
                        // tracks. A player already built by case 100 is reused with that case's
                        // settings.
                        if (RadioService.exoPlayer == null) {
                            Context playerContext = ((RadioService) b).getApplicationContext();
                            RendererProvider renderers = new RendererProvider(playerContext);
                            playerContext = ((RadioService) b).getApplicationContext();
                            PlayerBuilder builder = new PlayerBuilder(playerContext, renderers);
                            AppSettings.checkState(!builder.buildCalled);
                            builder.buildCalled = true;
                            RadioService.exoPlayer = new PlayerImpl(builder);
                        }

                        // A URL entry by default. In source mode 2 it is replaced by the file
                        // named streamUrl inside the chosen folder, after permission on the folder
                        // URI is taken. A missing folder or file ends the message with nothing
                        // prepared.
                        MediaEntry mediaEntry = MediaEntry.fromUrl(TYPE_APP);

                        // play from a file in the chosen storage folder
                        if (AppSettings.getSourceMode(((RadioService) b).getApplicationContext()) == 2) {
                            Uri folderUri = Uri.parse(AppSettings.getFolderUri(((RadioService) b).getApplicationContext()));
                            AlarmDao.takeUriPermission(((RadioService) b).getApplicationContext(), folderUri);
                            StorageFile folder = StorageFile.fromTree(((RadioService) b).getApplicationContext(), folderUri);
                            if (folder == null || folder.findChild(AppConfig.streamUrl) == null) {
                                return;
                            }

                            StorageFile file = folder.findChild(AppConfig.streamUrl);
                            if (file == null) {
                                return;
                            }

                            mediaEntry = MediaEntry.fromUri(file.getUri());
                        }

                        if (RadioService.isPlaybackCancelled((RadioService) b)) {
                            return;
                        }

                        PlayerImpl player = RadioService.exoPlayer;
                        RadioPlayerListener playerListener = RadioService.getExoListener((RadioService) b);
                        Objects.requireNonNull(playerListener);
                        ((ListenerHost) player.listenerHost).listenerSet.add(playerListener);
                        RadioService.exoPlayer.setMediaItem(mediaEntry);
                        RadioService.exoPlayer.setRepeatMode(1);
                        RadioService.exoPlayer.prepare();
                        System.out.println("---onAudioSessionId---"+RadioService.exoPlayer.getAudioSessionId());
                        if (EqualizerManager.getInstance().equalizer==null){
                            EqualizerManager.init(((RadioService) b).getApplicationContext(),RadioService.exoPlayer.getAudioSessionId());
                        }
                        PlayerImpl currentPlayer = RadioService.exoPlayer;
                        currentPlayer.verifyThread();
                        currentPlayer.verifyThread();
                        int playbackState = currentPlayer.playbackInfo.playbackState;
                        int focusCommand = currentPlayer.audioFocusManager.updateAudioFocus(playbackState, true);

                        currentPlayer.updatePlayWhenReady(focusCommand, focusCommand != -1 ? 1 : 2, true);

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
                        RadioService.startFallbackPlayback((RadioService) b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                case 500:{
                    // Starts a reconnect with the retry count reset to 1, so the next buffering
                    // message shows no retry number.
                    AppSettings.setReconnecting(((RadioService) b).getApplicationContext(), true);
                    AppSettings.setRetryCount(((RadioService) b).getApplicationContext(), 1);
                    NetworkChangeReceiver.reconnect(((RadioService) b).getApplicationContext());

                    return;
                }
                case 510:{
                    if (AppConfig.programInfo == null) {
                        return;
                    }

                     // The incoming message is rewritten to what 110 and forwarded to the client
                     // with the program text.
                     message.what = 110;
                    Bundle programBundle = new Bundle();
                    // Program text by list size: ["A"] gives "A", ["A","B"] gives "A<br/>B", and
                    // ["A","B","C"] gives "A<br/>B~C". Any other size sends an empty bundle.
                    if (AppConfig.programInfo.size() == 1) {
                        programBundle.putString("program", String.format("%s",(new Object[]{AppConfig.programInfo.get(0)})));
                    } else if (AppConfig.programInfo.size() == 2) {
                        programBundle.putString("program", String.format("%s<br/>%s",(new Object[]{AppConfig.programInfo.get(0), AppConfig.programInfo.get(1)})));

                    } else if (AppConfig.programInfo.size() == 3) {
                        programBundle.putString("program", String.format("%s<br/>%s~%s",(new Object[]{AppConfig.programInfo.get(0), AppConfig.programInfo.get(1), AppConfig.programInfo.get(2)})));
                    }

                     message.setData(programBundle);
                    // Without a client messenger the program text is dropped.
                    if (RadioService.getClientMessenger((RadioService) b) != null) {
                        RadioService.getClientMessenger((RadioService) b).send( message);

                    }
                    break;
                }
                //update buffering status
                case 300:
                {
                    int connectionType;
                    try {
                        connectionType = DeviceCheck.getConnectionType(((RadioService) b).getApplicationContext());
                        String buffering = ((RadioService) b).getApplicationContext().getResources().getString(R.string.play_connecting_buffering);
                        // Connection type 0 shows nothing. Type 2 is labelled mobile, and any
                        // other nonzero type is labelled WiFi.
                        if (connectionType == 0) {
                            return;
                        }

                        TYPE_APP = String.format("%s\r\n(Use >> %s)", (new Object[]{buffering, connectionType == 2 ? "Mobile Connected" : "WiFi Connected"}));
                        TARGET_SDK = AppSettings.getPreferences(((RadioService) b).getApplicationContext()).getInt("retryCount", 1);
                        // retryCount is stored 1-based. A stored 3 shows "(Retry:2)", and a stored
                        // 1 shows no retry number.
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
                        int clientMode = AppSettings.getClientMode(((RadioService) b).getApplicationContext());
                        // Only client modes 20, 30 and 40 register the reply messenger; the 9992
                        // reply is sent back to that client.
                        if (clientMode == 30 ||clientMode == 20 ||clientMode == 40) {
                            System.out.println("Receiver client message------");
                            // replyTo is stored as given, so a message with no replyTo clears the
                            // client.
                            RadioService.setClientMessenger((RadioService) b, message.replyTo);

                            try {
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
                        // After this, program messages from case 510 are no longer forwarded.
                        RadioService.setClientMessenger((RadioService) b, (Messenger) null);
                        System.out.println("Receiver client message------" + "remove messenger");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                case 900:

                    try {

                        // The incremented count is only compared, not saved here. A stored 3 gives
                        // 4, and if the network is up, retrying stops and task 8 is posted after
                        // 600 ms. Below 4, or while offline, retryPlayback runs again.
                        TARGET_SDK = AppSettings.getPreferences(((RadioService) b).getApplicationContext()).getInt("retryCount", 1) + 1;
                        System.out.println("---retryCount:" + TARGET_SDK);
                        if (TARGET_SDK >= 4 && DeviceCheck.isConnected(((RadioService) b).getApplicationContext())) {
                            Context context1 = ((RadioService) b).getApplicationContext();
                            if (!NetworkChangeReceiver.isReconnecting(context1)) {
                                RadioApplication.postDelayed(new RadioActionTask(context1, 8), 600, "playCantRadioPlay");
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
            // Anything thrown in the service branch is printed and swallowed, so the looper keeps
            // running.
            e.printStackTrace();
        }
    }

    private void a(Message message)
    {
            BufferEnqueuer enqueuer = (BufferEnqueuer)b;
            QueueParams params = null;

            switch(message.what) {
                case 1: {
                    params = (QueueParams)message.obj;
                    int index = params.index;
                    int offset = params.offset;
                    int size = params.size;
                    long presentationTimeUs = params.presentationTimeUs;
                    int flags = params.flags;

                    try {
                        enqueuer.codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                    } catch (RuntimeException e) {
                        AtomicReference pendingError = enqueuer.pendingError;

                        // keep only the first error
                        do {
                            // The loop ends as soon as any error is stored, whether by this CAS or
                            // an earlier one. Later failures are dropped and the first one stays
                            // in pendingError for the caller to read.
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
                        // Only the secure queueing call holds the shared CODEC_LOCK; plain buffer
                        // queueing and setParameters run without it.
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
                case 3:
                    enqueuer.condition.open();
                    break;
                case 4: {
                    Bundle parameters = (Bundle)message.obj;

                    try {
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
                default: {
                    AtomicReference pendingError = enqueuer.pendingError;
                    // An unknown what is not thrown on this thread. It goes into the same
                    // pending-error slot with the what value as its message, e.g. "7".
                    IllegalStateException error = new IllegalStateException(String.valueOf(message.what));

                    do {
                        if (pendingError.compareAndSet((Object)null, error)) {
                            break;
                        }
                    } while(pendingError.get() == null);
                }
            }

            // Only cases 1 and 2 set params. Those two return their QueueParams to the pool
            // whether or not the codec call threw.
            if (params != null) {
                BufferEnqueuer.recycle(params);
            }
    }



    public final void c(KeyEvent event, n_2 control) {
        // Only key-down events (action 0) act; key-up and null events are ignored.
        if (event != null && event.getAction() == 0) {
            PlaybackStateCompat playbackState = ((c0_2)b).p;
            // With no playback state the mask is 0, so none of the keys below act.
            long validActions = playbackState == null ? 0L : playbackState.F;
            switch(event.getKeyCode()) {
                // HEADSETHOOK (79) and PLAY_PAUSE (85) are only logged here.
                case 79:
                case 85:
                    Log.w("MediaSessionCompat", "KEYCODE_MEDIA_PLAY_PAUSE and KEYCODE_HEADSETHOOK are handled already");
                    return;
                default:
                    return;
                case 87:
                    // Each key acts only when its bit is set in the state's actions: next 32,
                    // previous 16, play 4, pause 2, stop 1.
                    if ((validActions & 32L) != 0L) {
                        control.i();
                    }

                    return;
                case 88:
                    if ((validActions & 16L) != 0L) {
                        control.j();
                    }

                    return;
                case 126:
                    if ((validActions & 4L) != 0L) {
                        control.g();
                    }

                    return;
                case 127:
                    if ((validActions & 2L) != 0L) {
                        control.f();
                    }

                    return;
                case 86:
                    if ((validActions & 1L) != 0L) {
                        control.k();
                    }

                    return;
            }
        } else {
            return;
        }
    }


}
