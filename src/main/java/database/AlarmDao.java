package database;

import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;

import app.audio.effects.AlarmData;
import app.audio.effects.BankHostVerifier;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;

/**
 * The app's static helper for its database and its web-service requests. The Alarm and
 * ChannelProgram tables live in radioChannel.db3 beside RadioChannel and FavoriteChannel
 * (RadioChannelDbHelper). It also holds the device data WelcomeActivity.updateUserData collects
 * for the requests, the recording folder's URI permission and the Q+ foreground start.
 */
public final class AlarmDao {

    /** Device data, filled by WelcomeActivity.updateUserData. */
    public static String language;
    public static String country;
    public static String deviceId;
    public static int osVersion;
    public static String appVersion;
    public static String timeZone;
    /** Sent with the channel sync requests; nothing in the app signs in, so it stays null. */
    public static String masterAccount;

    /** Select * column order: the order AlarmSettingActivity and AlarmMainActivity read. */
    private static final String CREATE_ALARM = "create table if not exists Alarm(" +
            "_id INTEGER primary key AUTOINCREMENT," +
            "alarmHour nvarchar(2)," +
            "alarmMinute nvarchar(2)," +
            "alarmWeekDays nvarchar(255)," +
            "alarmChannelId nvarchar(30)," +
            "alarmState nvarchar(5)," +
            "alarmWifi nvarchar(5)," +
            "alarmRecorder nvarchar(5)," +
            "alarmPlayTime nvarchar(5)," +
            "alarmVolume nvarchar(5)," +
            "createDate INTEGER)";
    private static final String CREATE_PROGRAM =
            "create table if not exists ChannelProgram(ChannelID nvarchar(30) primary key)";

    private AlarmDao() {
    }

    /** Opens radioChannel.db3 for writing, with the Alarm and ChannelProgram tables. The caller closes it. */
    public static SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        db.execSQL(CREATE_ALARM);
        db.execSQL(CREATE_PROGRAM);
        return db;
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return openDatabase(context);
    }

    // ---- Alarm table ----

    /** Every alarm, enabled or not (backup, boot check). */
    public static ArrayList<AlarmData> loadAlarms(Context context) {
        return queryAlarms(context, null, null);
    }

    /** The alarms whose alarmState is "true": the ones that are armed and cancelled. */
    public static ArrayList<AlarmData> loadEnabledAlarms(Context context) {
        return queryAlarms(context, "alarmState=?", new String[]{"true"});
    }

    /** Arming (AlarmSettingActivity.rescheduleAlarms) reads the enabled alarms only. */
    public static ArrayList<AlarmData> loadAllAlarms(Context context) {
        return loadEnabledAlarms(context);
    }

    /** WelcomeActivity checks the armed (enabled) alarms. */
    public static ArrayList<AlarmData> getAlarms(Context context) {
        return loadEnabledAlarms(context);
    }

    /** The row with this _id, or null. */
    public static AlarmData findById(Context context, int id) {
        ArrayList<AlarmData> list = queryAlarms(context, "_id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static AlarmData findAlarm(Context context, int id) {
        return findById(context, id);
    }

    public static AlarmData getAlarm(Context context, int id) {
        return findById(context, id);
    }

    /**
     * True when another row (any _id but data.id) has the same hour, minute and weekDays. A new
     * alarm has id 0, which no row has, so it is checked against every row.
     */
    public static boolean isDuplicate(Context context, AlarmData data) {
        SQLiteDatabase db = openDatabase(context);
        try (Cursor cursor = db.rawQuery(
                "select _id from Alarm where alarmHour=? and alarmMinute=? and alarmWeekDays=? and _id<>?",
                new String[]{data.hour, data.minute, data.weekDays, String.valueOf(data.id)})) {
            return cursor.moveToFirst();
        } finally {
            db.close();
        }
    }

    public static boolean containsAlarm(Context context, AlarmData data) {
        return isDuplicate(context, data);
    }

    /**
     * Inserts the alarm with its createDate, and with its id when it has one (a restored
     * backup). Returns the new row id, -7 for a duplicate (isDuplicate) or -1 when the insert
     * fails.
     */
    public static long insertAlarm(Context context, AlarmData data) {
        if (isDuplicate(context, data)) {
            return -7;
        }
        ContentValues values = toValues(data);
        if (data.id > 0) {
            values.put("_id", data.id);
        }
        values.put("createDate", data.createDate);
        SQLiteDatabase db = openDatabase(context);
        try {
            return db.insert("Alarm", null, values);
        } finally {
            db.close();
        }
    }

    public static long insert(Context context, AlarmData data) {
        return insertAlarm(context, data);
    }

    /**
     * Updates the row with data.id. The stored createDate stays, since the armed PendingIntents
     * carry it. Returns the number of rows updated, -7 for a duplicate or -1 when the update fails.
     */
    public static int saveAlarm(Context context, AlarmData data) {
        if (isDuplicate(context, data)) {
            return -7;
        }
        SQLiteDatabase db = openDatabase(context);
        try {
            return db.update("Alarm", toValues(data), "_id=?", new String[]{String.valueOf(data.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.close();
        }
    }

    public static int updateAlarm(Context context, AlarmData data) {
        return saveAlarm(context, data);
    }

    /** Stores alarmState ("true"/"false") for one alarm. */
    public static void updateAlarmEnabled(int id, Context context, String state) {
        ContentValues values = new ContentValues();
        values.put("alarmState", state);
        SQLiteDatabase db = openDatabase(context);
        try {
            db.update("Alarm", values, "_id=?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * The next time an enabled alarm fires, as weekday and HH:mm. With no enabled alarm it throws
     * NoSuchElementException, which the drawer takes as "hide the alarm row".
     */
    public static String getAlarmSummary(Context context) {
        // alarmCategory[0] is Monday ... [6] Sunday.
        String[] categories = context.getResources().getStringArray(R.array.alarmCategory);
        long now = System.currentTimeMillis();
        TreeSet<Long> times = new TreeSet<>();
        for (AlarmData alarm : loadEnabledAlarms(context)) {
            boolean once = alarm.weekDays == null || alarm.weekDays.trim().isEmpty();
            List<String> days = once ? null : Arrays.asList(alarm.weekDays.split(","));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(alarm.minute));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            for (int day = 0; day <= 7; day++) {
                int index = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                if (calendar.getTimeInMillis() > now && (once || days.contains(categories[index]))) {
                    times.add(calendar.getTimeInMillis());
                    break;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(times.first());
        return String.format(Locale.getDefault(), "%1$ta %1$tR", next);
    }

    private static ArrayList<AlarmData> queryAlarms(Context context, String selection, String[] args) {
        ArrayList<AlarmData> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase(context);
        try (Cursor cursor = db.query("Alarm", null, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                AlarmData data = new AlarmData();
                data.id = cursor.getInt(0);
                data.hour = cursor.getString(1);
                data.minute = cursor.getString(2);
                data.weekDays = cursor.getString(3);
                data.stationId = cursor.getString(4);
                data.stateOn = cursor.getString(5);
                data.wifiOn = cursor.getString(6);
                data.recorderOn = cursor.getString(7);
                data.playTime = cursor.getString(8);
                data.volume = cursor.getString(9);
                data.createDate = cursor.getLong(10);
                list.add(data);
            }
        } finally {
            db.close();
        }
        return list;
    }

    /** The columns a save writes: all but _id and createDate. */
    private static ContentValues toValues(AlarmData data) {
        ContentValues values = new ContentValues();
        values.put("alarmHour", data.hour);
        values.put("alarmMinute", data.minute);
        values.put("alarmWeekDays", data.weekDays);
        values.put("alarmChannelId", data.stationId);
        values.put("alarmState", data.stateOn);
        values.put("alarmWifi", data.wifiOn);
        values.put("alarmRecorder", data.recorderOn);
        values.put("alarmPlayTime", data.playTime);
        values.put("alarmVolume", data.volume);
        return values;
    }

    // ---- ChannelProgram table: the channels that have a programme list ----

    /** Marks a channel as having a programme list; a channel already marked stays as it is. */
    public static void addProgram(SQLiteDatabase db, String channelId) {
        db.execSQL(CREATE_PROGRAM);
        ContentValues values = new ContentValues();
        values.put("ChannelID", channelId);
        db.insertWithOnConflict("ChannelProgram", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void markHasProgram(SQLiteDatabase db, String channelId) {
        addProgram(db, channelId);
    }

    public static void insertChannelProgram(SQLiteDatabase db, String channelId) {
        addProgram(db, channelId);
    }

    public static void deleteProgram(SQLiteDatabase db, String channelId) {
        db.execSQL(CREATE_PROGRAM);
        db.delete("ChannelProgram", "ChannelID=?", new String[]{channelId});
    }

    public static void deleteChannelProgram(SQLiteDatabase db, String channelId) {
        deleteProgram(db, channelId);
    }

    /** Adds the ids of the channels with a programme list (their list rows show the programme button). */
    public static void loadAlarmChannelIds(Context context, Set<String> channelIds) {
        SQLiteDatabase db = openDatabase(context);
        try (Cursor cursor = db.rawQuery("select ChannelID from ChannelProgram", null)) {
            while (cursor.moveToNext()) {
                channelIds.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
    }

    public static void loadHighlightedChannelIds(Context context, Set<String> channelIds) {
        loadAlarmChannelIds(context, channelIds);
    }

    /**
     * The title of a recording whose file name starts with key and "_": the name of the channel
     * with that ChannelID, or key itself when no channel has it.
     */
    public static String findTitle(Context context, String key) {
        SQLiteDatabase db = openDatabase(context);
        try (Cursor cursor = db.rawQuery("select ChannelName from RadioChannel where ChannelID=?",
                new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : key;
        } finally {
            db.close();
        }
    }

    // ---- Web service ----

    /**
     * Opens an HTTPS request to the app's web service with the app's SSL context and host
     * verifier. A POST is set up for a form body the caller writes.
     */
    public static HttpsURLConnection openConnection(String url, String method) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(AppSettings.getSslContext().getSocketFactory());
        connection.setHostnameVerifier(new BankHostVerifier());
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(12000);
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return connection;
    }

    /** The web service's host could not be resolved: the main screen shows "network unavailable" (501). */
    public static void notifyNetworkError(Context context) {
        MainActivity.sendHandlerMessage(501);
    }

    public static void onUnknownHost(Context context) {
        notifyNetworkError(context);
    }

    public static void onUpdateFailed(Context context) {
        notifyNetworkError(context);
    }

    public static void resetAlarms(Context context) {
        notifyNetworkError(context);
    }

    // ---- Storage and service ----

    /** Keeps read and write access to a folder the user picked (SAF tree) across restarts. */
    public static void takeUriPermission(Context context, Uri uri) {
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void persistTreeUri(Context context, Uri uri) {
        takeUriPermission(context, uri);
    }

    public static void saveRecorderPath(Context context, Uri uri) {
        takeUriPermission(context, uri);
    }

    /** Q+ foreground start of the playback service, typed as media playback. */
    public static void startForegroundCompat(Service service, int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
