package tw.com.privaza.chineseradio.controller;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MultiOwnerHandler;

import androidx.core.app.ServiceCompat;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.audio.effects.AudioFocusHandler;
import app.audio.effects.EqualizerManager;
import app.audio.effects.NetworkMonitor;
import app.audio.effects.NotificationController;
import app.audio.effects.RadioMediaPlayer;
import app.audio.effects.RadioPlayerListener;
import app.audio.effects.RadioWatchdogThread;
import app.audio.effects.WakeLockManager;
import app.favorites.FavoriteChannelStore;
import app.listener.MediaEventReceiver;
import app.radio.RadioActionTask;
import app.stream.util.StreamHelper;
import config.AppConfig;
import compat.ChannelSpec;
import compat.NotificationManagerHelper;
import net.grandcentrix.tray.core.ItemNotFoundException;
import player.RendererProvider;
import playerevents.VitamioPlayerEvents;
import storage.PreferenceStore;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import util.AppSettings;

/**
 * The playback service. It takes the radio.action.* commands (onStartCommand, the media session and
 * the notification all lead there), resolves the chosen channel's stream through StreamHelper and
 * starts it by sending 100 (ExoPlayer), 200 (Vitamio) or 220 (a recording, ExoPlayer) to its
 * MultiOwnerHandler, which runs on the main looper and also serves bound clients through the
 * Messenger onBind returns. It keeps the players and the shared per-stream state that
 * MultiOwnerHandler, StreamHelper and the player listeners read, and drives the notification, audio
 * focus, locks, media session, network monitor, noisy-audio receiver, watchdog and alarm volume
 * ramp.
 *
 * Play states it writes (AppSettings play state): R connecting, B buffering, A paused, H paused
 * after focus loss, S stopped, C closed, T cannot play, F network failed, W Wi-Fi only; P is set by
 * the player listener.
 */
public class RadioService extends Service {

    /** The ExoPlayer of the EDP path; MultiOwnerHandler creates it, the service releases it. */
    public static ExoPlayer exoPlayer;
    /** The Vitamio player of the MDP path; MultiOwnerHandler creates it, the service releases it. */
    public static RadioMediaPlayer vitamioPlayer;
    /** The player whose PCM is being encoded to MP3 (for EDP the one holding the encoder), null when not recording. */
    public static RadioMediaPlayer encoder;
    /** "EDP" (ExoPlayer) or "MDP" (Vitamio): the player of the current stream. */
    public static volatile String wakeLockTag = "EDP";
    /** True while the alarm volume ramp runs. */
    public static boolean alarmVolumeIncreasing;
    /** Session cookies StreamHelper fetches for a cookie-gated stream; MultiOwnerHandler sends them joined as the auth header. */
    public static String firstCookie;
    public static String secondCookie;
    public static String thirdCookie;
    /** True once StreamHelper has stored the cookies of the current stream. */
    public static boolean hasCookie;

    /** Time the connection of a stream may take before it counts as a failed fetch (900). */
    private static final long CONNECT_TIMEOUT_MS = 30000L;
    private static final long SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    private static Timer connectTimer;

    /** The service's message loop (MultiOwnerHandler's service branch), on the main looper. */
    public MultiOwnerHandler handler;
    public NotificationChannel notificationChannel;
    public ChannelSpec notificationChannelCompat;
    /** Last audio focus reaction: keep, mute, stop or pause. */
    public String audioFocusAction = "pause";
    public final Object focusLock = new Object();
    public boolean transientFocusLoss;
    public boolean focusGainPending;
    /** Bitrate of the current stream in kbit/s, reported once per stream. */
    public int bitrate;
    public boolean bitrateReported;
    /** Position tracker the player listener starts when a recording plays. */
    public Thread encoderThread;
    /** Write counts the watchdog samples; a stalled player leaves at most two distinct values. */
    public final Set<Short> recentPositions = Collections.synchronizedSet(new HashSet<>());

    private Messenger messenger;
    private Messenger clientMessenger;
    private RadioPlayerListener exoListener;
    private VitamioPlayerEvents vitamioListener;
    private NotificationController notificationController;
    private NotificationManagerHelper notificationManager;
    private MediaSessionCompat mediaSession;
    private AudioFocusHandler audioFocusHandler;
    private AudioFocusRequest focusRequest;
    private NetworkMonitor networkMonitor;
    private MediaEventReceiver noisyReceiver;
    private RadioWatchdogThread watchdog;
    private RadioWatchdogThread alarmRamp;
    private OutputStream mp3Output;
    /** The encoder thread of the running recording, which stopRecording waits for. */
    private Thread recordingThread;
    /** The URL that reached the ready state, null until then. */
    private volatile String playingUrl;
    /** True when the current stream is a recording (message 220). */
    private volatile boolean playingFile;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new MultiOwnerHandler(this, Looper.getMainLooper(), 5);
        messenger = new Messenger(handler);
        notificationController = new NotificationController(this);
        NotificationController.ensureChannel(notificationController);
        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setCallback(new SessionCallback());
        audioFocusHandler = new AudioFocusHandler(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 0);
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.registerCallback();
        noisyReceiver = new MediaEventReceiver(this);
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noisyReceiver, noisyFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runAction(intent == null ? null : intent.getAction());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        stopRadioPlay();
        stopWatchdog();
        abandonAudioFocus();
        handler.removeCallbacksAndMessages(null);
        clientMessenger = null;
        mediaSession.setActive(false);
        mediaSession.release();
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkMonitor);
        unregisterReceiver(noisyReceiver);
        super.onDestroy();
    }

    /** Carries out one radio.action.* command; every command ends with the notification posted. */
    private void runAction(String action) {
        if (action == null) {
            refreshStation();
            return;
        }
        switch (action) {
            case "radio.action.start":
                startPlayback();
                break;
            case "radio.action.pause":
                pausePlayback("A", 298);
                break;
            case "radio.action.pausephone":
                pausePlayback("H", 299);
                break;
            case "radio.action.stop":
                stopPlayback("S", 298);
                break;
            case "radio.action.onlywifi":
                stopPlayback("W", 900);
                break;
            case "radio.action.netfail":
                stopPlayback("F", 901);
                break;
            case "radio.action.playcant":
                stopPlayback("T", 300);
                break;
            case "radio.action.sleep":
                closeService(305);
                break;
            case "radio.action.cancel":
                closeService(298);
                break;
            case "radio.action.gonext":
                switchStation(1);
                break;
            case "radio.action.goprev":
                switchStation(-1);
                break;
            case "radio.action.startrecorder":
                startRecording();
                notifyState(298);
                refreshStation();
                break;
            case "radio.action.stoprecorder":
                AppSettings.getPreferences(this).putBoolean("recording", false);
                stopRecording();
                notifyState(298);
                refreshStation();
                break;
            default:
                refreshStation();
                break;
        }
    }

    /** Starts the stored channel from the beginning: connecting state, audio focus, resolution. */
    private void startPlayback() {
        stopRadioPlay();
        AppSettings.resetPlayState(this);
        requestAudioFocus();
        setPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
        notifyState(303);
        refreshStation();
        startRadioPlay();
    }

    /** Pauses into state A (user) or H (focus lost, focus kept so its return can resume). */
    private void pausePlayback(String state, int clientMessage) {
        if (playingFile && exoPlayer != null) {
            AppSettings.setRecordPosition(this, exoPlayer.getCurrentPosition());
        }
        stopWatchdog();
        stopRecording();
        stopRadioPlay();
        if (!state.equals("H")) {
            abandonAudioFocus();
        }
        AppSettings.setPlayerStatus(this, state);
        setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        notifyState(clientMessage);
        refreshStation();
    }

    /** Ends playback in the given state; a user stop (S, C) also ends recording. */
    private void stopPlayback(String state, int clientMessage) {
        stopWatchdog();
        if (state.equals("S") || state.equals("C")) {
            AppSettings.getPreferences(this).putBoolean("recording", false);
        }
        stopRecording();
        stopRadioPlay();
        abandonAudioFocus();
        AppSettings.setPlayerStatus(this, state);
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        notifyState(clientMessage);
        refreshStation();
    }

    /** Stops playback in state C, takes the notification down and stops the service. */
    private void closeService(int clientMessage) {
        stopPlayback("C", clientMessage);
        mediaSession.setActive(false);
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /** Plays the next (1) or previous (-1) favourite channel, wrapping round the list. */
    private void switchStation(int step) {
        if (!canSwitchStation(this)) {
            refreshStation();
            return;
        }
        ArrayList<FavoriteChannel> favorites = FavoriteChannelStore.loadFavoritesSorted(this);
        int position = FavoriteChannelStore.indexOfFavorite(this, AppSettings.getSelectedChannel(this)) - 1;
        position = (position + step + favorites.size()) % favorites.size();
        FavoriteChannel channel = favorites.get(position);
        AppSettings.getPreferences(this).putInt("favoritePosition", position);
        AppSettings.setPlayingChannel(this, "R", channel.getChannelMMS(), channel.getChannelName(),
                channel.getChannelType(), channel.getChannelID());
        notifyState(8000);
        startPlayback();
    }

    /**
     * Resolves the stored channel's stream off the main thread and sends the start message. A
     * recording (channel type R) plays its stored address with 220; a live channel is resolved by
     * StreamHelper.resolveStreamUrl and started with 100 or 200 by the player type, through
     * StreamHelper.startAuthRequest when its stream info asks for client-side auth. A failed
     * resolution, or no ready stream within CONNECT_TIMEOUT_MS, is message 900. Callable from any
     * thread.
     */
    public void startRadioPlay() {
        final Context context = getApplicationContext();
        playingUrl = null;
        bitrate = 0;
        bitrateReported = false;
        firstCookie = secondCookie = thirdCookie = null;
        hasCookie = false;
        startConnectTimer();
        RadioApplication.scheduleBackground(() -> {
            String type = AppSettings.getPlayChannelType(context);
            String address = "";
            try {
                address = AppSettings.getPreferences(context).getString("playChannelMMS");
            } catch (ItemNotFoundException e) {
                // no stored address
            }
            int what;
            playingFile = type.equals("R");
            if (playingFile) {
                wakeLockTag = "EDP";
                AppConfig.streamUrl = address;
                what = 220;
            } else {
                wakeLockTag = getPlayerType(context);
                // Every field of the last stream's info is reset, so a channel resolved without
                // stream info (types B and Y) inherits nothing from it.
                ClientStreamInfoTemp noInfo = new ClientStreamInfoTemp();
                noInfo.clearAllData();
                AppConfig.setStreamInfo(noInfo);
                try {
                    StreamHelper.resolveStreamUrl(this, address, AppSettings.getSelectedChannel(context), type);
                } catch (Throwable e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(900);
                    return;
                }
                what = wakeLockTag.equals("MDP") ? 200 : 100;
            }
            if (isPlaybackCancelled(this)) {
                return;
            }
            AppSettings.setPlayerStatus(context, "B");
            handler.post(this::refreshStation);
            handler.sendEmptyMessage(300);
            if (!playingFile) {
                handler.sendEmptyMessage(510);
            }
            dispatchStart(what);
        }, 0L, "startRadioPlayRunnable");
    }

    /** Sends the start message, through the auth request when the stream needs one. */
    private void dispatchStart(int what) {
        // requestIsClient: empty, null or "N" is a plain stream; C1 and C2 scrape a page, any
        // other value fetches cookies first.
        if (what != 220 && AppConfig.type != null && !AppConfig.type.isEmpty() && !AppConfig.type.equals("N")) {
            StreamHelper.startAuthRequest(this, handler, what);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    /** Releases both players, the equalizer and the locks; the play state is left as it is. Callable from any thread. */
    public void stopRadioPlay() {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(this::stopRadioPlay);
            return;
        }
        cancelTimer();
        playingUrl = null;
        // The recording ends with its player; the "recording" setting lets the next ready state
        // start a new file.
        stopRecording();
        if (encoderThread != null) {
            encoderThread.interrupt();
            encoderThread = null;
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (vitamioPlayer != null) {
            vitamioPlayer.release();
            vitamioPlayer = null;
        }
        EqualizerManager.release();
        WakeLockManager.getInstance().releaseLocks();
    }

    public void waitMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The player stopped by itself (error, or the end of a live stream). A stream that had been
     * playing is started again from its resolved address (230); one that never became ready goes
     * to the retry policy.
     */
    public void handlePlaybackStop() {
        handler.post(() -> {
            boolean wasPlaying = playingUrl != null;
            stopRadioPlay();
            if (!NetworkChangeReceiver.isIdleState(this)) {
                return;
            }
            if (wasPlaying && !playingFile) {
                handler.sendEmptyMessage(230);
            } else {
                retryPlayback(this);
            }
        });
    }

    /** True when the playback mode (R, a recording) is not what the service started. */
    public boolean hasModeConflict(String playbackMode) {
        return playbackMode.equals("R") != playingFile;
    }

    /** Sends a message code to the bound client. */
    public void notifyState(int what) {
        sendMessage(this, what, 0, 0);
    }

    /** Reposts the notification from the stored play status and station. */
    public void refreshStation() {
        notificationController.updateNotification(getResources());
    }

    /** Sets the media session's playback state (PlaybackStateCompat.STATE_*). */
    public void setPlaybackState(int state) {
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(SESSION_ACTIONS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mediaSession.setActive(true);
        }
    }

    /** Gives the media session the playing station as its title. */
    public void updateMetadata(Context context) {
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, AppSettings.getCurrentStation(context).split("-")[0])
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.app_name))
                .build());
    }

    /**
     * Starts encoding the playing stream to an MP3 file named channelId_yyyyMMddHHmmss.mp3, in
     * Music/recorder_folder or in the picked document tree (storage mode 2), and marks recording
     * on (the "recording" setting AppSettings.isRecording reads). The PCM comes from the Vitamio
     * player's audio-track hook (MDP) or from the ExoPlayer's audio sink (EDP, RendererProvider),
     * whose recording gets an unplayed RadioMediaPlayer to hold its encoder and file, at the format
     * of the PCM that sink plays (before its first PCM, that of the audio track it decodes). A
     * recording that plays is not recorded.
     */
    public void startRecording() {
        boolean vitamio = wakeLockTag.equals("MDP");
        if (encoder != null || playingFile
                || (vitamio ? vitamioPlayer == null : exoPlayer == null || exoPlayer.getAudioFormat() == null)) {
            return;
        }
        try {
            String fileName = String.format(Locale.US, "%s_%tY%<tm%<td%<tH%<tM%<tS.mp3",
                    AppSettings.getSelectedChannel(this), Calendar.getInstance());
            if (AppSettings.getStorageMode(this) == 2) {
                Uri tree = Uri.parse(AppSettings.getTreeUriString(this));
                ContentResolver resolver = getContentResolver();
                Uri document = DocumentsContract.createDocument(resolver,
                        DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)),
                        "audio/mpeg", fileName);
                mp3Output = resolver.openOutputStream(document);
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                        getString(R.string.recorder_folder));
                folder.mkdirs();
                mp3Output = new FileOutputStream(new File(folder, fileName));
            }
            RadioMediaPlayer recorder = vitamio ? vitamioPlayer : new RadioMediaPlayer(this);
            if (!vitamio) {
                boolean played = RendererProvider.channelCount > 0;
                recorder.pcmSampleRate = played ? RendererProvider.sampleRate : exoPlayer.getAudioFormat().sampleRate;
                recorder.pcmChannels = played ? RendererProvider.channelCount : exoPlayer.getAudioFormat().channelCount;
            }
            recorder.startEncoding(mp3Output, bitrate > 0 ? bitrate : 128);
            recordingThread = recorder.encoderThread;
            encoder = recorder;
            AppSettings.getPreferences(this).putBoolean("recording", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the encoder and waits for its thread, which writes the encoder's last frames and
     * closes the encoder and the file (EncoderThread kind 2).
     */
    public void stopRecording() {
        RadioMediaPlayer current = encoder;
        encoder = null;
        Thread encoding = recordingThread;
        recordingThread = null;
        if (current != null) {
            current.stopEncoding();
            try {
                if (encoding != null) {
                    encoding.join(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mp3Output != null) {
            try {
                mp3Output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mp3Output = null;
            notifyState(6000);
        }
    }

    /** The alarm volume ramp has ended. */
    public void onAlarmVolumeIncrementFinished() {
        alarmRamp = null;
    }

    public NotificationManagerHelper getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManagerHelper(this);
        }
        return notificationManager;
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusHandler)
                        .build();
            }
            // A delayed grant arrives later as a gain, which AudioFocusHandler mode 1 acts on.
            if (audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                synchronized (focusLock) {
                    focusGainPending = true;
                }
            }
        } else {
            audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusHandler);
        }
    }

    private void startConnectTimer() {
        cancelTimer();
        connectTimer = new Timer("connectTimer", true);
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!AppSettings.getPlayState(RadioService.this).equals("P")) {
                    handler.sendEmptyMessage(900);
                }
            }
        }, CONNECT_TIMEOUT_MS);
    }

    private void stopWatchdog() {
        if (watchdog != null) {
            watchdog.interrupt();
            watchdog = null;
        }
    }

    /** "EDP" (ExoPlayer, the default) or "MDP" (Vitamio), from the playerType setting. */
    public static String getPlayerType(Context context) {
        try {
            return AppSettings.getPreferences(context).getString("playerType");
        } catch (ItemNotFoundException e) {
            return "EDP";
        }
    }

    /** Sets the volume of whichever player exists (0 mutes, 1 restores). */
    public static void setPlayerVolume(float volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
        if (vitamioPlayer != null) {
            vitamioPlayer.setVolume(volume, volume);
        }
    }

    public static void setVolume(float volume) {
        setPlayerVolume(volume);
    }

    /** Sends what/arg1/arg2 to the bound client, if one is registered. */
    public static void sendMessage(RadioService service, int what, int arg1, int arg2) {
        Messenger client = service.clientMessenger;
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, what, arg1, arg2));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Cancels the connect timeout of the current stream. */
    public static synchronized void cancelTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * The stream has become ready: the connect timeout ends, the retry count goes back to 1, an
     * alarm's volume ramp starts, and a live stream gets the watchdog.
     */
    public static void applyReadyState(RadioService service, Context context) {
        cancelTimer();
        service.playingUrl = AppConfig.streamUrl;
        AppSettings.setRetryCount(context, 1);
        AppSettings.setReconnecting(context, false);
        PreferenceStore preferences = AppSettings.getPreferences(context);
        if (preferences.getBoolean("alarmVolumeChange", false)) {
            preferences.putBoolean("alarmVolumeChange", false);
            alarmVolumeIncreasing = true;
            AppSettings.setAlarmVolumeIncreasing(context, true);
            service.alarmRamp = new RadioWatchdogThread(service, preferences.getInt("currentAlarmVolume", 0), context);
            service.alarmRamp.start();
        }
        if (!service.playingFile) {
            service.stopWatchdog();
            service.recentPositions.clear();
            service.watchdog = new RadioWatchdogThread(service, context);
            service.watchdog.start();
        }
    }

    /** Ends the alarm volume ramp at once, at the alarm's volume. */
    public static void stopAlarmVolumeIncrement(RadioService service, Context context) {
        if (service.alarmRamp != null) {
            service.alarmRamp.interrupt();
            service.alarmRamp = null;
        }
        alarmVolumeIncreasing = false;
        AppSettings.setAlarmVolumeIncreasing(context, false);
        ((AudioManager) context.getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
                AppSettings.getPreferences(context).getInt("currentAlarmVolume", 0), 0);
    }

    public static RadioPlayerListener getExoListener(RadioService service) {
        return service.exoListener;
    }

    public static void setExoListener(RadioService service, RadioPlayerListener listener) {
        service.exoListener = listener;
    }

    public static VitamioPlayerEvents getVitamioListener(RadioService service) {
        return service.vitamioListener;
    }

    public static void setVitamioListener(RadioService service, VitamioPlayerEvents listener) {
        service.vitamioListener = listener;
    }

    /** True when this URL is the one already playing. */
    public static boolean isAlreadyPlaying(RadioService service, String url) {
        return url != null && url.equals(service.playingUrl);
    }

    /** True when a stop or pause came while the stream was being set up. */
    public static boolean isPlaybackCancelled(RadioService service) {
        return !NetworkChangeReceiver.isIdleState(service);
    }

    /** Starts the stream again from its already resolved address, without a new resolution. */
    public static void startFallbackPlayback(RadioService service) {
        service.startConnectTimer();
        service.dispatchStart(wakeLockTag.equals("MDP") ? 200 : 100);
    }

    /** Hands a failed start to the app's retry policy (RadioActionTask 7). */
    public static void retryPlayback(RadioService service) {
        RadioApplication.scheduleDelayed(new RadioActionTask(service.getApplicationContext(), 7), 0L, "retryRadioPlay");
    }

    public static Messenger getClientMessenger(RadioService service) {
        return service.clientMessenger;
    }

    public static void setClientMessenger(RadioService service, Messenger messenger) {
        service.clientMessenger = messenger;
    }

    public static NotificationChannel getNotificationChannel(RadioService service) {
        return service.notificationChannel;
    }

    public static ChannelSpec getNotificationChannelCompat(RadioService service) {
        return service.notificationChannelCompat;
    }

    /** Previous and next work when the playing channel is one of at least two favourites. */
    public static boolean canSwitchStation(RadioService service) {
        return FavoriteChannelStore.countFavorites(service) > 1
                && FavoriteChannelStore.indexOfFavorite(service, AppSettings.getSelectedChannel(service)) > 0;
    }

    /** The media session's transport controls and media buttons, as the matching commands. */
    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            runAction("radio.action.start");
        }

        @Override
        public void onPause() {
            runAction("radio.action.pause");
        }

        @Override
        public void onStop() {
            runAction("radio.action.stop");
        }

        @Override
        public void onSkipToNext() {
            runAction("radio.action.gonext");
        }

        @Override
        public void onSkipToPrevious() {
            runAction("radio.action.goprev");
        }

        /** Media keys get the same handling (beep, double-press filter) as the broadcast receiver. */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            new RadioMediaButtonReceiver().onReceive(RadioService.this, mediaButtonEvent);
            return true;
        }
    }
}
