/*
 * Runs one of two background jobs for the radio service on its own thread, chosen by the
 * constructor used. Mode 0 raises the volume read from VolumeHelper one step every 2 seconds
 * toward a target, or sets it at once when the alarmBell preference is off, then clears the
 * alarm-increment flags. Mode 1 samples the active player's writeCount into
 * service.recentPositions every 2 seconds. Every fourth sample it asks retryPlayback whether to
 * restart playback, and a true answer interrupts the thread and ends the loop.
 */
package app.audio.effects;

import android.content.Context;
import android.os.HandlerThread;

import device.DeviceCheck;
import player.EdpState;
import resources.VolumeHelper;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;

public final class RadioWatchdogThread extends HandlerThread {
    public final Context context;
    // Target alarm volume in mode 0, tick counter in mode 1
    public int count;
    public final RadioService service;
    // 0: raises the alarm volume step by step, 1: watches the playback state
    public int mode;

    public RadioWatchdogThread(RadioService radioService, int targetVolume, Context context) {
        super("AlarmIncrementThread");
        this.mode = 0;
        this.service = radioService;
        this.count = targetVolume;
        this.context = context;
    }

    public RadioWatchdogThread(RadioService radioService, Context context) {
        super("CheckRadioPlayStateThread");
        this.mode = 1;
        this.service = radioService;
        this.count = 0;
        this.context = context;
    }

    /**
     * The third argument is ignored; the result matches the two-argument constructor, which
     * already sets mode 1.
     */
    public RadioWatchdogThread(RadioService radioService, Context context, int ignored) {
        this(radioService, context);
        this.mode = 1;
    }

    /**
     * Called from the watch loop every fourth tick. It stops any alarm volume ramp, then returns
     * false when recentPositions holds more than two entries. Otherwise it restarts playback and
     * returns true, including when the network is down or a restart step throws. The finally block
     * clears recentPositions and resets count to 0 on every exit, so each check starts a fresh
     * window.
     */
    public final boolean retryPlayback() {
        if (RadioService.alarmVolumeIncreasing) {
            RadioService.stopAlarmVolumeIncrement(this.service, this.context);
        }
        try {
            try {
                if (this.service.recentPositions.size() > 2) {
                    return false;
                }
                System.out.println("---------10E/M android times position fail---------");
                try {
                    // Both device paths run the same restart sequence and return true; they differ
                    // only in the log text.
                    boolean affected = DeviceCheck.isAffectedDevice(this.service.getApplicationContext());
                    if (affected) {
                        if (NetworkChangeReceiver.isNetworkAvailable(this.context)) {
                            // Start type "T", a retry count of 1 and auto reconnect are set before
                            // startRadioPlay, and the 300 ms wait separates the stop from the
                            // start.
                            AppSettings.setStartType(this.context, "T");
                            this.service.stopRadioPlay();
                            this.service.waitMillis(300);
                            AppSettings.setRetryCount(this.service.getApplicationContext(), 1);
                            AppSettings.setAutoReconnect(this.service.getApplicationContext(), true);
                            this.service.startRadioPlay();
                        }
                        System.out.println("Send Time tick reStartRadioPlay");
                        return true;
                    }
                    if (NetworkChangeReceiver.isNetworkAvailable(this.context)) {
                        AppSettings.setStartType(this.context, "T");
                        this.service.stopRadioPlay();
                        this.service.waitMillis(300);
                        AppSettings.setRetryCount(this.service.getApplicationContext(), 1);
                        AppSettings.setAutoReconnect(this.service.getApplicationContext(), true);
                        this.service.startRadioPlay();
                        System.out.println("Send Time tick fail again");
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            this.service.recentPositions.clear();
            this.count = 0;
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The alarmBell preference defaults to true when absent, which selects the gradual
                // ramp.
                if (AppSettings.getPreferences(this.service.getApplicationContext()).getBoolean("alarmBell", true)) {
                    try {
                        int volume = VolumeHelper.getVolumes(this.service.getApplicationContext())[0];
                        // At most four steps run, with a 2-second sleep after each step that does
                        // not reach the target. For example, volume 3 with target 5 sets 4,
                        // sleeps, sets 5 and finishes. Volume 2 with target 9 sets 3, 4, 5 and 6,
                        // then returns with alarmVolumeIncreasing still true.
                        for (int step = 1; step <= 4; step++) {
                            int target = this.count;
                            if (volume >= target) {
                                // Finishing clears both the static flag and the stored setting;
                                // only the "EDP" player type is also notified through
                                // onAlarmVolumeIncrementFinished.
                                RadioService.alarmVolumeIncreasing = false;
                                AppSettings.setAlarmVolumeIncreasing(this.service.getApplicationContext(), false);
                                System.out.println("Finish alarmvolumeincrement service 3: " + volume);
                                if (RadioService.getPlayerType(this.context).equals("EDP")) {
                                    this.service.onAlarmVolumeIncrementFinished();
                                    return;
                                }
                                return;
                            }
                            int next = volume + 1;
                            VolumeHelper.setVolume(this.service.getApplicationContext(), next);
                            System.out.println("Alarm volume change success: " + next);
                            if (next >= target) {
                                RadioService.alarmVolumeIncreasing = false;
                                AppSettings.setAlarmVolumeIncreasing(this.service.getApplicationContext(), false);
                                System.out.println("Finish alarmvolumeincrement service 2: " + next);
                                if (RadioService.getPlayerType(this.context).equals("EDP")) {
                                    this.service.onAlarmVolumeIncrementFinished();
                                    return;
                                }
                                return;
                            }
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            volume = next;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    // With alarmBell off, the target is applied in one call and the flags are
                    // cleared at once.
                    VolumeHelper.setVolume(this.service.getApplicationContext(), this.count);
                    RadioService.alarmVolumeIncreasing = false;
                    AppSettings.setAlarmVolumeIncreasing(this.service.getApplicationContext(), false);
                    System.out.println("Finish alarmvolumeincrement service 1.");
                    if (RadioService.getPlayerType(this.context).equals("EDP")) {
                        this.service.onAlarmVolumeIncrementFinished();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                // Runs until interrupted. A tick adds a sample and counts only when the matching
                // player is non-null and wakeLockTag names it, so with neither player active
                // nothing is sampled and count does not grow.
                while (!isInterrupted()) {
                    try {
                        if (RadioService.vitamioPlayer != null && RadioService.wakeLockTag.equals("MDP")) {
                            this.service.recentPositions.add(RadioMediaPlayer.writeCount);
                            this.count++;
                            // Every fourth counted tick, after about 8 seconds of sampling,
                            // writeCount is overwritten with -99 and retryPlayback judges the
                            // window. Because retryPlayback resets count to 0, the next check
                            // comes four ticks later.
                            if (Math.abs(this.count) % 4 == 0) {
                                RadioMediaPlayer.writeCount = -99;
                                if (retryPlayback()) {
                                    // interrupt() only sets the flag; the following Thread.sleep
                                    // then throws at once, and the catch below returns.
                                    interrupt();
                                }
                            }
                        } else if (RadioService.exoPlayer != null && RadioService.wakeLockTag.equals("EDP")) {
                            this.service.recentPositions.add(EdpState.writeCount);
                            this.count++;
                            if (Math.abs(this.count) % 4 == 0) {
                                EdpState.writeCount = -99;
                                if (retryPlayback()) {
                                    interrupt();
                                }
                            }
                        }
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        interrupt();
                        return;
                    }
                }
                return;
        }
    }
}
