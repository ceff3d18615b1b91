package util;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.audio.effects.CertificateChecker;
import net.grandcentrix.tray.core.ItemNotFoundException;
import storage.PreferenceStore;

/**
 * The app's settings: static getters and setters, keyed by Context, over the one preference
 * store (PreferenceStore). Every name under which the code reads one value reads the key that
 * value's writer writes. Also hands out the TLS context whose trust manager is the app's
 * CertificateChecker.
 *
 * An instance is the store itself (getInstance), so settings.AppSettings can be used as one.
 */
public class AppSettings extends PreferenceStore {

    /** Play state letter: S stopped, C closed, R ready to connect, B buffering, P playing, A/H paused, T cannot play, F network failed, W Wi-Fi only. */
    private static final String PLAY_STATE = "playState";
    /** Type of the playing channel; "R" is a recording played from storage. */
    private static final String PLAY_CHANNEL_TYPE = "playChannelType";
    private static final String PLAY_CHANNEL_NAME = "playChannelName";
    private static final String PLAY_CHANNEL_ID = "playChannelID";
    private static final String PROGRAM_CHANNEL_ID = "programChannelID";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String THEME_MODE = "themeMode";
    private static final String RECORDING = "recording";
    private static final String RECORD_POSITION = "mpRecPosition";
    private static final String ALARM_AUTO_RECORDER = "alarmAutoRecorder";
    private static final String SLEEP_TIME = "sleepTime";
    private static final String RECORDER_PATH_STATE = "recorderPathState";
    private static final String RECORDER_PATH = "curstomRecorderPath";
    private static final String EQUALIZER_PRESET = "equalizerPreset";
    private static final String BASS_BOOST = "bassBoostStrengthValue";
    private static final String LOUDNESS = "loudnessStrengthValue";
    private static final String PRESET_REVERB = "presetReverb";
    private static final String FAVORITE_CHECK_DATE = "favoriteCheckDate";

    /** Trust managers for the app's TLS connections. */
    public static final TrustManager[] trustManagers = { new CertificateChecker() };

    private static SSLContext sslContext;

    protected AppSettings(Context context) {
        super(context);
    }

    // ---- the store ----

    public static PreferenceStore getPreferences(Context context) {
        return new PreferenceStore(context);
    }

    public static PreferenceStore getPreferenceStore(Context context) {
        return getPreferences(context);
    }

    public static PreferenceStore getSettings(Context context) {
        return getPreferences(context);
    }

    public static PreferenceStore get(Context context) {
        return getPreferences(context);
    }

    public static PreferenceStore fromContext(Context context) {
        return getPreferences(context);
    }

    public static PreferenceStore preferences(Context context) {
        return getPreferences(context);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public static storage.ChildHitStore getChildHitStore(Context context) {
        return new storage.ChildHitStore(context);
    }

    /** Writes the pending changes (the playback values set just before) to disk now. */
    public static void applyChanges(Context context) {
        getPreferences(context).commit();
    }

    // ---- TLS ----

    /** A TLS context trusting servers through CertificateChecker, built once. */
    public static synchronized SSLContext getSslContext() {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, null);
                sslContext = context;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return sslContext;
    }

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    // ---- theme ----

    /** 0 day, 1 night. */
    public static int getThemeMode(Context context) {
        return getPreferences(context).getInt(THEME_MODE, 0);
    }

    public static int getNightMode(Context context) {
        return getThemeMode(context);
    }

    public static int isNightMode(Context context) {
        return getThemeMode(context);
    }

    // ---- country ----

    /** The chosen country as "code,index", "" before the first choice. */
    public static String getCountryCode(Context context) {
        return readString(context, COUNTRY_CODE, "");
    }

    public static String getCountrySelection(Context context) {
        return getCountryCode(context);
    }

    public static String getSelectCountry(Context context) {
        return getCountryCode(context);
    }

    public static String getPlayCountry(Context context) {
        return getCountryCode(context);
    }

    /** The server's IP-location answer (api/ChannelVerCheckV2), "" before the first check. */
    public static String getLocationUrl(Context context) {
        return readString(context, "ipLocation", "");
    }

    // ---- play state and playing channel ----

    public static String getPlayState(Context context) {
        return readString(context, PLAY_STATE, "S");
    }

    public static String getPlayStatus(Context context) {
        return getPlayState(context);
    }

    public static String getProgramMode(Context context) {
        return getPlayState(context);
    }

    public static void setPlayerStatus(Context context, String state) {
        getPreferences(context).putString(PLAY_STATE, state);
    }

    /** Back to "R", ready to connect, before a new start. */
    public static void resetPlayState(Context context) {
        setPlayerStatus(context, "R");
    }

    /**
     * Stores the channel to play with the play state to go with it: its stream address, name
     * ("name-category"), type and id; the id is also the one whose programme is asked for.
     */
    public static void setPlayingChannel(Context context, String state, String mms, String name, String type, String id) {
        PreferenceStore store = getPreferences(context);
        store.putString(PLAY_STATE, state);
        store.putString("playChannelMMS", mms);
        store.putString(PLAY_CHANNEL_NAME, name);
        store.putString(PLAY_CHANNEL_TYPE, type);
        store.putString(PLAY_CHANNEL_ID, id);
        store.putString(PROGRAM_CHANNEL_ID, id);
    }

    public static void setPlayChannel(Context context, String state, String mms, String name, String type, String id) {
        setPlayingChannel(context, state, mms, name, type, id);
    }

    /** The playing channel's name, "name-category". */
    public static String getCurrentChannelInfo(Context context) {
        return readString(context, PLAY_CHANNEL_NAME, "");
    }

    public static String getCurrentStation(Context context) {
        return getCurrentChannelInfo(context);
    }

    public static String getCurrentChannel(Context context) {
        return getCurrentChannelInfo(context);
    }

    public static String getSelectedChannel(Context context) {
        return readString(context, PLAY_CHANNEL_ID, "");
    }

    /** The playing channel's type; "R" marks a recording played from storage. */
    public static String getPlayChannelType(Context context) {
        return readString(context, PLAY_CHANNEL_TYPE, "");
    }

    public static String getSourceType(Context context) {
        return getPlayChannelType(context);
    }

    public static String getPlaybackMode(Context context) {
        return getPlayChannelType(context);
    }

    public static String getRecordState(Context context) {
        return getPlayChannelType(context);
    }

    public static String getRecordStatus(Context context) {
        return getPlayChannelType(context);
    }

    public static void setPlayMode(Context context, int mode) {
        getPreferences(context).putInt("playMode", mode);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        getPreferences(context).putBoolean("autoPlay", autoPlay);
    }

    public static void setManualPlay(Context context, boolean manualPlay) {
        getPreferences(context).putBoolean("manualPlay", manualPlay);
    }

    public static void setPlaybackPaused(Context context, boolean paused) {
        getPreferences(context).putBoolean("playbackPaused", paused);
    }

    public static void setPlaybackActive(Context context, boolean active) {
        getPreferences(context).putBoolean("playbackActive", active);
    }

    /** Position to resume a played recording at, in ms (read back under the AppSettings lock). */
    public static synchronized void setRecordPosition(Context context, long position) {
        getPreferences(context).putLong(RECORD_POSITION, position);
    }

    public static void setPlayPosition(Context context, long position) {
        setRecordPosition(context, position);
    }

    public static int getBitrate(Context context) {
        return getPreferences(context).getInt("bitrate", 0);
    }

    public static void setBitrate(Context context, int bitrate) {
        getPreferences(context).putInt("bitrate", bitrate);
    }

    /** Lifecycle code of the main screen: 10 create, 20 start, 30 resume, 40 pause, 50 stop, 60 destroy, 70 restart. */
    public static void recordLifecycleEvent(Context context, int event) {
        getPreferences(context).putInt("clientMode", event);
    }

    public static int getClientMode(Context context) {
        return getPreferences(context).getInt("clientMode", 0);
    }

    /** Codes of the notification controls to show: 1 previous, 2 pause, 3 next, 4 record, 5 stop, 6 station text. */
    public static HashSet<String> getNotificationActions(Context context) {
        return new HashSet<>(getPreferences(context).getStringSet("notificationActions",
                new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6"))));
    }

    public static boolean useAltDecoder(Context context) {
        return getPreferences(context).getBoolean("altDecoder", false);
    }

    // ---- service and connection flags ----

    public static void setInitFlag(Context context, boolean flag) {
        getPreferences(context).putBoolean("initFlag", flag);
    }

    public static void setStartFlag(Context context, boolean flag) {
        getPreferences(context).putBoolean("startFlag", flag);
    }

    public static void setStartType(Context context, String type) {
        getPreferences(context).putString("startType", type);
    }

    public static void setRetryCount(Context context, int count) {
        getPreferences(context).putInt("retryCount", count);
    }

    public static void setReconnecting(Context context, boolean reconnecting) {
        getPreferences(context).putBoolean("reconnecting", reconnecting);
    }

    public static void setAutoReconnect(Context context, boolean autoReconnect) {
        getPreferences(context).putBoolean("autoReconnect", autoReconnect);
    }

    public static void setFirstConnection(Context context, boolean first) {
        getPreferences(context).putBoolean("firstConnection", first);
    }

    public static void setNetworkReady(Context context, boolean ready) {
        getPreferences(context).putBoolean("networkReady", ready);
    }

    public static void setAutoSwitchStream(Context context, boolean autoSwitch) {
        getPreferences(context).putBoolean("autoSwitchStream", autoSwitch);
    }

    public static void setSourceSwitch(Context context, boolean sourceSwitch) {
        getPreferences(context).putBoolean("sourceSwitch", sourceSwitch);
    }

    public static void setAudioFocusAction(Context context, String action) {
        getPreferences(context).putString("audioFocusAction", action);
    }

    public static void setAlarmVolumeIncreasing(Context context, boolean increasing) {
        getPreferences(context).putBoolean("alarmVolumeIncreasing", increasing);
    }

    public static void setTokenInvalid(Context context, boolean invalid) {
        getPreferences(context).putBoolean("tokenInvalid", invalid);
    }

    public static void setUpdateFlag(Context context, boolean flag) {
        getPreferences(context).putBoolean("updateFlag", flag);
    }

    // ---- recording ----

    /** True while recording is on. */
    public static boolean isRecording(Context context) {
        return getPreferences(context).getBoolean(RECORDING, false);
    }

    public static boolean isRecordingEnabled(Context context) {
        return isRecording(context);
    }

    /** Start recording once the alarm's station plays. */
    public static void setAlarmAutoRecorder(Context context, boolean autoRecord) {
        getPreferences(context).putBoolean(ALARM_AUTO_RECORDER, autoRecord);
    }

    public static void setAutoRecorder(Context context, boolean autoRecord) {
        setAlarmAutoRecorder(context, autoRecord);
    }

    /** 1 the default folder, 2 the folder the user picked (a document tree). */
    public static int getRecordPathType(Context context) {
        return getPreferences(context).getInt(RECORDER_PATH_STATE, 1);
    }

    public static int getStorageMode(Context context) {
        return getRecordPathType(context);
    }

    public static int getSourceMode(Context context) {
        return getRecordPathType(context);
    }

    /** The picked document tree's URI, "" when none. */
    public static String getRecorderTreeUri(Context context) {
        return readString(context, RECORDER_PATH, "");
    }

    public static String getTreeUriString(Context context) {
        return getRecorderTreeUri(context);
    }

    public static String getFolderUri(Context context) {
        return getRecorderTreeUri(context);
    }

    // ---- sleep timer ----

    /** When the sleep timer is due, epoch ms kept as text; 0 for none. */
    public static void setSleepTime(Context context, long timeMillis) {
        getPreferences(context).putString(SLEEP_TIME, String.valueOf(timeMillis));
    }

    public static void setSleepTimerTime(Context context, long timeMillis) {
        setSleepTime(context, timeMillis);
    }

    // ---- sound effects ----

    public static boolean isEqualizerEnabled(Context context) {
        return getPreferences(context).getBoolean("equalizerState", false);
    }

    public static boolean isLoudnessSupported(Context context) {
        return getPreferences(context).getBoolean("loudnessSupported", true);
    }

    /** Loudness target gain in millibels. */
    public static short getInputGain(Context context) {
        return (short) getPreferences(context).getInt(LOUDNESS, 0);
    }

    public static short getLoudness(Context context) {
        return getInputGain(context);
    }

    public static short getLoudnessGain(Context context) {
        return getInputGain(context);
    }

    /** Bass boost strength, 0 to 1000. */
    public static short getBassBoostStrength(Context context) {
        return (short) getPreferences(context).getInt(BASS_BOOST, 0);
    }

    public static short getBassBoost(Context context) {
        return getBassBoostStrength(context);
    }

    public static short getBassStrength(Context context) {
        return getBassBoostStrength(context);
    }

    /** The chosen equalizer preset (-1 Custom on the Equalizer screen). */
    public static short getEqualizerPreset(Context context) {
        return (short) getPreferences(context).getInt(EQUALIZER_PRESET, 0);
    }

    public static short getPresetIndex(Context context) {
        return getEqualizerPreset(context);
    }

    public static void setEqualizerPreset(Context context, short preset) {
        getPreferences(context).putInt(EQUALIZER_PRESET, preset);
    }

    /** The reverb spinner position. */
    public static short getPresetReverb(Context context) {
        return (short) getPreferences(context).getInt(PRESET_REVERB, 0);
    }

    public static short getReverbPreset(Context context) {
        return getPresetReverb(context);
    }

    /** A custom band level in whole dB, stored under the band's label ("60Hz", "16KHz" ...). */
    public static float getBandLevel(Context context, String band) {
        return getPreferences(context).getInt(band, 0);
    }

    public static float getBandGain(Context context, String band) {
        return getBandLevel(context, band);
    }

    // ---- web service bookkeeping ----

    public static void setChannelUpdateTime(Context context, String date) {
        getPreferences(context).putString("channelCheckDate", date);
    }

    public static void saveFavoriteLastUpdate(Context context, String date) {
        getPreferences(context).putString(FAVORITE_CHECK_DATE, date);
    }

    public static void setFavoriteLastUpdate(Context context, String date) {
        saveFavoriteLastUpdate(context, date);
    }

    public static void setAlertCheckDate(Context context, String date) {
        getPreferences(context).putString("alertCheckDate", date);
    }

    /** Serial of the last client message read for a country, 0 when none. */
    public static int getLastMessageId(Context context, String countryCode) {
        return getPreferences(context).getInt("messageSerial_" + countryCode, 0);
    }

    public static void saveSerial(int serial, Context context, String countryCode) {
        getPreferences(context).putInt("messageSerial_" + countryCode, serial);
    }

    public static String getProgramChannelId(Context context) {
        return readString(context, PROGRAM_CHANNEL_ID, "");
    }

    public static void setProgramChannelId(Context context, String channelId) {
        getPreferences(context).putString(PROGRAM_CHANNEL_ID, channelId);
    }

    /** Notes when the programme text was last received. */
    public static void markProgramUpdated(Context context) {
        getPreferences(context).putLong("programUpdateTime", System.currentTimeMillis());
    }

    /** The two patterns, separated by U+FF5C, that find a stream in a YouTube page. */
    public static String getYouTubePattern(Context context) {
        return readString(context, "youtubePattern", "");
    }

    private static String readString(Context context, String key, String defaultValue) {
        try {
            return getPreferences(context).getString(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }
}
