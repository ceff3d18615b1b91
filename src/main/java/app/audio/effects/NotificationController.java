/*
 * Builds and posts the radio service's foreground notification from two custom RemoteViews
 * layouts, a compact one and a big one. ensureChannel creates the notification channel once and
 * caches it on the RadioService, either as a platform NotificationChannel or as a ChannelSpec.
 * updateNotification reads that channel back through RadioService accessors to construct the
 * NotificationBuilder, so channel setup is expected to run first. It then reads play status,
 * record status and the recording flag from AppSettings, and a switch on the play status picks
 * icons, status text and PendingIntents for each control on both layouts. buildStatusText supplies
 * the station text for the playing and paused states, setControlVisibility hides or shows controls
 * from the user's chosen action codes, and the finished notification is handed to startForeground.
 */
package app.audio.effects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import compat.NotificationManagerHelper;
import compat.ChannelSpec;
import compat.NotificationBuilder;
import androidx.core.app.NotificationCompat;

import database.AlarmDao;

import java.util.Calendar;
import java.util.HashSet;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;

/**
 * Holds no mutable state of its own; every call works against the RadioService passed in at
 * construction, using its channel fields, contexts, strings and package name.
 */
public final class NotificationController {
    /**
     * Service that owns the notification; it supplies contexts, strings, the package name for
     * RemoteViews, the cached channel fields and the startForeground call.
     */
    public final RadioService service;
    /**
     * Flags used for every PendingIntent built here, fixed once in the constructor from the
     * running API level.
     */
    public final int pendingIntentFlags;

    /**
     * Only stores the service and chooses the PendingIntent flags; no channel or notification is
     * created here, because ensureChannel and updateNotification are separate calls.
     */
    public NotificationController(RadioService service) {
        this.service = service;
        // From API level S each PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there; on older levels only FLAG_UPDATE_CURRENT is used, which makes a matching
        // existing PendingIntent take the new intent's extras instead of keeping the old ones.
        pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Static so it can be called with any controller; it only touches the controller's service,
     * and repeated calls do nothing once the relevant channel field on that service is non-null.
     */
    public static void ensureChannel(NotificationController controller) {
        RadioService bindService = controller.service;

        try {
            // Channel ID is the app name string followed by "_10001", so an app name of "Radio"
            // gives "Radio_10001"; the same ID is used on both the platform and the compat path.
            String channelId = String.format("%s_%s", bindService.getString(R.string.app_name), 10001);
            // Platform channels exist only from API level O, so only there is a
            // NotificationChannel built; below O a ChannelSpec carries the same ID, name and
            // description instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The cached field on the service makes creation happen once per service instance;
                // later calls leave an existing channel untouched.
                if (bindService.notificationChannel == null) {
                    // IMPORTANCE_LOW shows the notification without sound, so the frequent status
                    // refreshes of this notification do not make a noise.
                    NotificationChannel channel = new NotificationChannel(channelId, "Radio Controller", NotificationManager.IMPORTANCE_LOW);
                    // The field is assigned before the channel is registered, so if registration
                    // throws, later calls still see a non-null field and skip creation.
                    bindService.notificationChannel = channel;
                    bindService.notificationChannel.setDescription("Provider radio operation control");
                    // VISIBILITY_PUBLIC lets the full notification content, including the playback
                    // controls, appear on the lock screen.
                    bindService.notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManagerHelper notificationManager = bindService.getNotificationManager();
                    NotificationChannel notificationChannel = bindService.notificationChannel;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Registration goes through the platform NotificationManager held by the
                        // helper; this makes the channel ID usable by the builder in
                        // updateNotification.
                        notificationManager.platformManager.createNotificationChannel(notificationChannel);
                    } else {
                        notificationManager.getClass();
                    }
                }
            } else if (bindService.notificationChannelCompat == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The spec is keyed by the same channel ID so that updateNotification can read
                    // it back with getId when no platform channel exists.
                    ChannelSpec channelCompat = new ChannelSpec(channelId);
                    channelCompat.b = "Radio Controller";
                    channelCompat.d = "Provider radio operation control";
                    bindService.notificationChannelCompat = channelCompat;
                    // The spec is cached on the service before it is passed to the manager helper,
                    // so it stays available to updateNotification even if that call throws.
                    bindService.getNotificationManager().b(bindService.notificationChannelCompat);
                } else {
                    ChannelSpec channelCompat = new ChannelSpec(channelId);
                    channelCompat.b = "Radio Controller";
                    channelCompat.d = "Provider radio operation control";
                    bindService.notificationChannelCompat = channelCompat;
                    bindService.getNotificationManager().b(bindService.notificationChannelCompat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides every control, then shows those whose action codes are in the set.
    public static void setControlVisibility(RemoteViews remoteViews, HashSet<String> set) {
        // Every control starts GONE so that a code removed from the set actually hides its control
        // on the next refresh; without this reset the views would keep whatever visibility the
        // layout file declares.
        remoteViews.setViewVisibility(R.id.noti_text, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_prev, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_pause, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_next, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_record, View.GONE);
        remoteViews.setViewVisibility(R.id.noti_stop, View.GONE);

        // Codes map as 6 to the station text, 1 to previous, 2 to play/pause, 3 to next, 4 to
        // record and 5 to stop; matching uses contains, so an entry such as "16" would show both
        // the text and the previous button. An empty set leaves all six controls hidden.
        for (String action : set) {
            // Prints each action code to standard output on every refresh.
            System.out.println("---action: " + action);
            if (action.contains("6")) remoteViews.setViewVisibility(R.id.noti_text, View.VISIBLE);
            if (action.contains("1")) remoteViews.setViewVisibility(R.id.noti_prev, View.VISIBLE);
            if (action.contains("2")) remoteViews.setViewVisibility(R.id.noti_pause, View.VISIBLE);
            if (action.contains("3")) remoteViews.setViewVisibility(R.id.noti_next, View.VISIBLE);
            if (action.contains("4")) remoteViews.setViewVisibility(R.id.noti_record, View.VISIBLE);
            if (action.contains("5")) remoteViews.setViewVisibility(R.id.noti_stop, View.VISIBLE);
        }
    }

    /**
     * Returns an empty string for every status except "P" and "A", compared without case, so "p"
     * and "a" also count. For "P" the text is play_current followed by the current station, or
     * recording_current followed by the station when isRecording is true; for "A" it is play_pause
     * followed by the station, and isRecording is ignored.
     */
    public final String buildStatusText(Resources resources, String status, boolean isRecording) {
        // Stays empty when the status matches neither case or when a step below throws before
        // assignment, so callers always get a non-null string.
        String text = "";

        try {
            // A null status throws here and is caught by the outer handler, leaving the empty
            // string as the result.
            boolean isPlaying = status.equalsIgnoreCase("P");

            // The inner handler covers failures while reading the station or resources, so the
            // text keeps whatever value it had before the failing step; a failure reading
            // recording_current, for example, still leaves the play_current text already built.
            try {
                String current;
                if (isPlaying) {
                    current = AppSettings.getCurrentStation(service.getApplicationContext());
                    // "%s%s" joins the label and the station with nothing between them, so any
                    // separator must already be part of the resource string.
                    text = String.format("%s%s", resources.getString(R.string.play_current), current);
                    // Recording replaces rather than appends, so only one label ever precedes the
                    // station name.
                    if (isRecording) {
                        text = String.format("%s%s", resources.getString(R.string.recording_current), current);
                    }
                } else if (status.equalsIgnoreCase("A")) {
                    current = AppSettings.getCurrentStation(service.getApplicationContext());
                    text = String.format("%s%s", resources.getString(R.string.play_pause), current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Rebuilds the whole notification from current AppSettings state on each call and hands it to
     * startForeground; nothing is kept between calls, so calling it again after any state change
     * refreshes every icon, text and click action. All failures are caught and printed, and no
     * exception reaches the caller.
     */
    public final void updateNotification(Resources resources) {
        try {
            // Group key handed to the builder after the views are filled.
            String notifGroup = resources.getString(R.string.notif_group);
            NotificationBuilder notificationBuilder;
            // The platform channel is preferred when the service holds one and the API level is O
            // or above; otherwise the compat spec's ID is used, so if that accessor returns null
            // the getId call throws and the outer handler ends the refresh.
            if (RadioService.getNotificationChannel(service) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = RadioService.getNotificationChannel(service);
                notificationBuilder = new NotificationBuilder(service.getApplicationContext(), channel.getId());
            } else {
                ChannelSpec legacyChannel = RadioService.getNotificationChannelCompat(service);
                notificationBuilder = new NotificationBuilder(service.getApplicationContext(), legacyChannel.getId());
            }

            // Action codes chosen by the user, as a raw HashSet from AppSettings; it is read both
            // through its string form and by setControlVisibility.
            HashSet notifContolSet = AppSettings.getNotificationActions(service.getApplicationContext());
            // Compact layout with the station text; on API level S and above it may be swapped for
            // the layout without it.
            RemoteViews customRemoteView = new RemoteViews(service.getPackageName(), R.layout.custom_notification);

            // The visibility rules and the layout swap apply only from API level S; on older
            // levels the compact layout shows its controls as the layout file declares them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The check runs on the set's string form, so it is true when any entry contains
                // the character 6; a set printing as "[1, 6]" keeps the station layout, while "[1,
                // 2, 5]" switches to the layout without the station.
                if (!notifContolSet.toString().contains("6")) {
                    customRemoteView = new RemoteViews(service.getPackageName(), R.layout.custom_notification_without_station);
                }

                // Applied after the possible swap so the visibility settings land on the
                // RemoteViews that is actually used.
                setControlVisibility(customRemoteView, notifContolSet);
            }

            // Big layout, attached to the builder only on API level S and above; it always
            // receives the same icons, text and click intents as the compact layout.
            RemoteViews customRemoteViewBig = new RemoteViews(service.getPackageName(), R.layout.custom_notification_big);
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP with
            // SINGLE_TOP brings an existing MainActivity forward instead of stacking another one.
            Intent appIntent = new Intent(service.getApplicationContext(), MainActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code is the millisecond clock cast to int, which keeps its low 32 bits; this
            // PendingIntent is attached to the layout root of both views and also passed to the
            // builder's c call.
            PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(),
                    (int) System.currentTimeMillis(), appIntent, pendingIntentFlags);

            // Each click PendingIntent starts null and is filled only in the states that allow its
            // control; a control still null after the switch is given a null click intent below,
            // so tapping it starts nothing.
            PendingIntent pendingIntentStop = null;
            PendingIntent pendingIntentPause = null;
            PendingIntent pendingIntentRecord = null;
            PendingIntent pendingIntentPrev = null;
            PendingIntent pendingIntentNext = null;

            // One shared bundle goes into every service intent under "initFlags" with fromNotify
            // set true, marking each start as coming from the notification.
            Bundle extras = new Bundle();
            extras.putBoolean("fromNotify", true);

            // Stop is built unconditionally, so the stop button has a click intent in every play
            // state.
            Intent stopIntent = new Intent(service.getApplicationContext(), RadioService.class);
            stopIntent.setAction("radio.action.cancel");
            stopIntent.putExtra("initFlags", extras);
            pendingIntentStop = PendingIntent.getService(service, (int) System.currentTimeMillis(), stopIntent, pendingIntentFlags);

            // Pause and record intents get their actions inside the switch, because the action
            // depends on the play and recording state.
            Intent pauseIntent = new Intent(service.getApplicationContext(), RadioService.class);
            pauseIntent.putExtra("initFlags", extras);

            Intent recordIntent = new Intent(service.getApplicationContext(), RadioService.class);
            recordIntent.putExtra("initFlags", extras);

            // Previous and next have fixed actions but are only wrapped into PendingIntents when
            // station switching is allowed in the current state.
            Intent prevIntent = new Intent(service.getApplicationContext(), RadioService.class);
            prevIntent.putExtra("initFlags", extras);
            prevIntent.setAction("radio.action.goprev");

            Intent nextIntent = new Intent(service.getApplicationContext(), RadioService.class);
            nextIntent.putExtra("initFlags", extras);
            nextIntent.setAction("radio.action.gonext");

            // Three settings are read once per refresh: the play status letter that drives the
            // switch, the recording flag, and a record status whose value "R" disables the record
            // button in every state.
            String playStatus = AppSettings.getPlayStatus(service.getApplicationContext());
            boolean isRecording = AppSettings.isRecording(service.getApplicationContext());
            String recordStatus = AppSettings.getRecordStatus(service.getApplicationContext());

            // Matching is case-sensitive, unlike buildStatusText, so a lowercase status falls
            // through to default; a null status throws here and ends the refresh in the outer
            // handler. Every case sets the pause, prev, next and record icons and the status text
            // on both layouts.
            switch (playStatus) {
                // "A" shows the play icon and sends start; its text is play_pause plus the station
                // from buildStatusText, and previous and next always stay disabled without click
                // intents.
                case "A":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusText = buildStatusText(resources, playStatus, isRecording);
                    customRemoteView.setTextViewText(R.id.noti_text, statusText);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusText);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    // Record status "R" takes priority over isRecording, giving a disabled button
                    // with no click intent; otherwise an active recording offers stoprecorder, and
                    // with neither the button is disabled, so a recording cannot be started from
                    // this state.
                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "P" shows the pause icon and sends pause; it is the only case that can offer
                // startrecorder.
                case "P":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediapause);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    pauseIntent.setAction("radio.action.pause");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    // Previous and next are first set disabled and only overwritten with enabled
                    // icons when switching is allowed, so the disabled look is the fallback.
                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    // Switching needs a record status other than "R" and the service's
                    // canSwitchStation check to pass; if either fails, the prev and next
                    // PendingIntents stay null.
                    if (!recordStatus.equals("R") && RadioService.canSwitchStation(service)) {
                        pendingIntentPrev = PendingIntent.getService(service, (int) System.currentTimeMillis(), prevIntent, pendingIntentFlags);
                        pendingIntentNext = PendingIntent.getService(service, (int) System.currentTimeMillis(), nextIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev);
                        customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);

                        customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianext);
                        customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                    }

                    // With any record status other than "R" and no recording active, the button
                    // offers startrecorder; for example status "P" with isRecording false gives
                    // the start icon and a startrecorder intent.
                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        recordIntent.setAction("radio.action.startrecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start2);
                    }

                    // The text is built after the icons; with isRecording true it uses
                    // recording_current instead of play_current.
                    String statusTextP = buildStatusText(resources, playStatus, isRecording);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextP);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextP);
                    break;
                // "B" uses the same controls as "P" except that the record button can only stop an
                // active recording, never start one; its text is the buffering string alone,
                // without the station.
                case "B":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediapause);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    pauseIntent.setAction("radio.action.pause");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextB = resources.getString(R.string.play_buffereing);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextB);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextB);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (!recordStatus.equals("R") && RadioService.canSwitchStation(service)) {
                        pendingIntentPrev = PendingIntent.getService(service, (int) System.currentTimeMillis(), prevIntent, pendingIntentFlags);
                        pendingIntentNext = PendingIntent.getService(service, (int) System.currentTimeMillis(), nextIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev);
                        customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);

                        customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianext);
                        customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                    }

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "T" shows the station name up to the first '-' followed by play_can_not, joined
                // by a colon, so a station "ABC-FM" gives "ABC:" plus that string; play sends
                // start.
                case "T":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextTag = String.format("%s:%s",
                            AppSettings.getCurrentStation(service.getApplicationContext()).split("-")[0],
                            resources.getString(R.string.play_can_not));
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextTag);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextTag);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    // Unlike "P" and "B", switching here depends only on canSwitchStation and
                    // ignores the record status.
                    if (RadioService.canSwitchStation(service)) {
                        pendingIntentPrev = PendingIntent.getService(service, (int) System.currentTimeMillis(), prevIntent, pendingIntentFlags);
                        pendingIntentNext = PendingIntent.getService(service, (int) System.currentTimeMillis(), nextIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev);
                        customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);

                        customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianext);
                        customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                    }

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "H" joins play_pause and audio_focus_lost with nothing between them and offers
                // start; previous and next never get click intents in this state.
                case "H":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextH = resources.getString(R.string.play_pause) +
                            resources.getString(R.string.audio_focus_lost);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextH);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextH);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "R" shows play_connecting, since String.format with a lone "%s" returns the
                // string unchanged; play offers start and previous and next stay disabled.
                case "R":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextGH = String.format("%s",
                            resources.getString(R.string.play_connecting));
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextGH);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextGH);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "F" sets the record icons to disabled first, then the record block below may
                // overwrite them with the stop icon when a recording is active.
                case "F":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextF = resources.getString(R.string.network_unavailabl);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextF);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextF);

                    customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // "W" follows the same steps as "F" with the only_wifi_hitmsg text.
                case "W":
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextW = resources.getString(R.string.only_wifi_hitmsg);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextW);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextW);

                    customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
                // Any other status, including lowercase letters, shows wait_message, read from the
                // service rather than the passed resources, and offers start.
                default:
                    customRemoteView.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay);
                    customRemoteViewBig.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    pauseIntent.setAction("radio.action.start");
                    pendingIntentPause = PendingIntent.getService(service.getApplicationContext(),
                            (int) System.currentTimeMillis(), pauseIntent, pendingIntentFlags);

                    String statusTextDefault = service.getString(R.string.wait_message);
                    customRemoteView.setTextViewText(R.id.noti_text, statusTextDefault);
                    customRemoteViewBig.setTextViewText(R.id.noti_text, statusTextDefault);

                    customRemoteView.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);

                    customRemoteView.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable);
                    customRemoteViewBig.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);

                    if (recordStatus.equals("R")) {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else if (isRecording) {
                        recordIntent.setAction("radio.action.stoprecorder");
                        pendingIntentRecord = PendingIntent.getService(service.getApplicationContext(),
                                (int) System.currentTimeMillis(), recordIntent, pendingIntentFlags);

                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                    } else {
                        customRemoteView.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable);
                        customRemoteViewBig.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    }
                    break;
            }

            // The stop icon is set after the switch, so it is the same in every state.
            customRemoteView.setImageViewResource(R.id.noti_stop, R.drawable.mediastop);
            customRemoteViewBig.setImageViewResource(R.id.noti_stop, R.drawable.mediastop2);

            // Click targets are attached after the switch so each control receives whatever
            // PendingIntent, possibly null, the chosen case left for it; the layout root opens
            // MainActivity.
            customRemoteView.setOnClickPendingIntent(R.id.noti_layout, pendingIntent);
            customRemoteView.setOnClickPendingIntent(R.id.noti_stop, pendingIntentStop);
            customRemoteView.setOnClickPendingIntent(R.id.noti_prev, pendingIntentPrev);
            customRemoteView.setOnClickPendingIntent(R.id.noti_pause, pendingIntentPause);
            customRemoteView.setOnClickPendingIntent(R.id.noti_next, pendingIntentNext);
            customRemoteView.setOnClickPendingIntent(R.id.noti_record, pendingIntentRecord);
            customRemoteView.setTextViewText(R.id.noti_title, resources.getString(R.string.app_name));

            Calendar calendar = Calendar.getInstance();
            // "%tH:%<tM" formats the calendar's 24-hour hour and minute, with "<" reusing the same
            // argument, so 9:05 pm shows as "21:05"; one Calendar serves both layouts so they show
            // the same time.
            customRemoteView.setTextViewText(R.id.noti_time, String.format("%tH:%<tM", calendar));

            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_layout, pendingIntent);
            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_stop, pendingIntentStop);
            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_prev, pendingIntentPrev);
            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_pause, pendingIntentPause);
            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_next, pendingIntentNext);
            customRemoteViewBig.setOnClickPendingIntent(R.id.noti_record, pendingIntentRecord);
            customRemoteViewBig.setTextViewText(R.id.noti_title, resources.getString(R.string.app_name));

            customRemoteViewBig.setTextViewText(R.id.noti_time, String.format("%tH:%<tM", calendar));

            notificationBuilder.n(System.currentTimeMillis());
            notificationBuilder.k();
            notificationBuilder.m();
            notificationBuilder.u.icon = R.drawable.logo;
            notificationBuilder.g(16, false);
            notificationBuilder.c(pendingIntent);
            notificationBuilder.j();
            notificationBuilder.h(notifGroup);
            notificationBuilder.i();

            // Ticker text is set only for the playing and paused states; "P" is matched exactly
            // while "A" ignores case, and the text passes through NotificationBuilder.limitLength
            // before it is stored.
            if (playStatus.equals("P") || playStatus.equalsIgnoreCase("A")) {
                String tickerText = buildStatusText(resources, playStatus, isRecording);
                notificationBuilder.u.tickerText = NotificationBuilder.limitLength(tickerText);
            }

            // Below S only the compact view is handed to the builder, and a failure there returns
            // before startForeground, so no notification is posted on this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                try {
                    notificationBuilder.e(customRemoteView);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                try {
                    // From S the DecoratedCustomViewStyle has the system draw its standard frame
                    // around the custom content; the compact view goes to e and f and the big view
                    // to d. A failure here is printed but does not stop the startForeground call
                    // below.
                    notificationBuilder.l(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.e(customRemoteView);
                    notificationBuilder.d(customRemoteViewBig);
                    notificationBuilder.f(customRemoteView);
                    // Runs after the compact view has been passed to the builder and overwrites
                    // its status text with the station name up to the first '-', so "ABC-FM"
                    // becomes "ABC".
                    customRemoteView.setTextViewText(R.id.noti_text, AppSettings
                            .getCurrentStation(service.getApplicationContext()).split("-")[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The foreground start has its own handler, so a failure here is printed without the
            // outer "Update Notification Fail" message.
            try {
                // From Q the start goes through AlarmDao.startForegroundCompat, below Q through
                // the service's own startForeground; both use the notification_channelId integer
                // resource as the notification ID, so each refresh reuses one ID and replaces the
                // shown notification instead of adding another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AlarmDao.startForegroundCompat(service, resources.getInteger(R.integer.notification_channelId),
                            notificationBuilder.a());
                } else {
                    service.startForeground(resources.getInteger(R.integer.notification_channelId),
                            notificationBuilder.a());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Reached for anything thrown outside the inner handlers, such as a missing channel, a
            // null play status or a missing resource; the refresh ends without posting.
            System.out.println("Update Notification Fail");
            e.printStackTrace();
        }
    }
}
