/*
 * Receives player callbacks and turns them into calls on the RadioService it was built with, both
 * reading and writing that service's bitrate and bitrateReported fields. The format-change
 * callback A and the bytes-loaded callback Q update service.bitrate and then go through
 * reportBitrate, which saves and sends the value only while bitrateReported is false. The error
 * callback G and the state callback y drive the stop, retry, recording and ready handling. G
 * resets the auto-switch and source-switch flags in AppSettings on every call, and y resets them
 * at the end of its normal path. All the other overrides have empty bodies, so those events are
 * ignored.
 */
package app.audio.effects;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaLoadData;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import device.DeviceCheck;
import player.EdpState;
import playerevents.PlaybackAnalyticsListener;
import app.audio.encoder.EncoderThread;
import storage.PreferenceStore;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;

import util.AppSettings;

// 播放器事件監聽者，將位元率與播放狀態回報給 RadioService
public final class RadioPlayerListener implements PlaybackAnalyticsListener {

    /**
     * 創建由 RadioService 產生的廣播接聽者
     *
     * @param service 廣播服務
     */
    public RadioPlayerListener(RadioService service) {
        this.service = service;
    }

    /**
     * The listener writes bitrate and bitrateReported directly on this service, so the values set
     * by A, Q and y are the ones reportBitrate later saves and sends.
     */
    public final RadioService service;

    @Override
    public final void B() {
    }

    @Override
    public final void C() {
    }

    @Override
    public final void D() {
    }

    @Override
    public final void E() {
    }

    @Override
    public final void F() {
    }

    @Override
    public final void H() {
    }

    @Override
    public final void I() {
    }

    @Override
    public final void J() {
    }

    @Override
    public final void K() {
    }

    @Override
    public final void L() {
    }

    @Override
    public final void M() {
    }

    @Override
    public final void N() {
    }

    @Override
    public final void O() {
    }

    @Override
    public final void P() {
    }

    @Override
    public final void R() {
    }

    @Override
    public final void S() {
    }

    @Override
    public final void T() {
    }

    @Override
    public final void U() {
    }

    @Override
    public final void V() {
    }

    @Override
    public final void W() {
    }

    @Override
    public final void X() {
    }

    @Override
    public final void Y() {
    }

    @Override
    public final void Z() {
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void e(int isPlaying) {
    }

    @Override
    public final void f() {
    }

    @Override
    public final void g(MediaLoadData loadEventInfo) {
    }

    @Override
    public final void h() {
    }

    @Override
    public final void i() {
    }

    @Override
    public final void j() {
    }

    @Override
    public final void k() {
    }

    @Override
    public final void l() {
    }

    @Override
    public final void m() {
    }

    @Override
    public final void n() {
    }

    @Override
    public final void o() {
    }

    @Override
    public final void p() {
    }

    @Override
    public final void q() {
    }

    @Override
    public final void r() {
    }

    @Override
    public final void s() {
    }

    @Override
    public final void t() {
    }

    @Override
    public final void u() {
    }

    @Override
    public final void v() {
    }

    @Override
    public final void w() {
    }

    @Override
    public final void x() {
    }

    @Override
    public final void z() {
    }

    // 下游格式變更：以新格式的位元率更新服務
    @Override
    public final void A(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        // If mediaLoadData is null, reading trackFormat throws a NullPointerException, which the
        // catch below only prints.
        try {
            // A null track format and a bitrate of 1 or less are ignored, so neither can overwrite
            // the service bitrate.
            Format mf = mediaLoadData.trackFormat;
            if (mf != null && mf.bitrate > 1) {
                System.out.println("---onDownstreamFormatChanged--->"  + mf.bitrate);
                // Integer division turns bits per second into kilobits, e.g. 128000 becomes 128. A
                // bitrate from 2 to 999 becomes 0, which reportBitrate ignores because it requires
                // a value above 0.
                service.bitrate = mf.bitrate / 1000;
                reportBitrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end

    // 播放錯誤
    @Override
    public final void G(PlaybackException error) {
        try {
            Context context = service.getApplicationContext();
            // The stop sequence runs only when NetworkChangeReceiver reports the idle state.
            // Otherwise only the finally block acts on this error.
            if (NetworkChangeReceiver.isIdleState(context)) {
                System.out.println(error.getMessage());
                AppSettings.setPlayerStatus(context, "T");
                service.notifyState(300);
                service.refreshStation();
                service.handlePlaybackStop();
            }
        } catch (Exception e) {
            System.out.println("Throwable 9B");
            e.printStackTrace();
        } finally {
            // Runs on every error, even when the idle check fails or a step throws, so both switch
            // flags end up true and DeviceCheck.onPlaybackError is always called.
            AppSettings.setAutoSwitchStream(service.getApplicationContext(), true); // 重置自動切換流
            AppSettings.setSourceSwitch(service.getApplicationContext(), true); // 重置源
            DeviceCheck.onPlaybackError(service.getApplicationContext());
        }
    } // end OnError

    // 已傳輸的位元組數
    @Override
    public final void Q(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded) {
        try {
            // This runs only once a bitrate above 1 is already known. The bitrate is then replaced
            // by the loaded byte count divided by 1024, e.g. 262144 bytes gives 256. That new
            // value is not sent if a bitrate was already reported.
            if (service.bitrate > 1) {
                service.bitrate = (int) (totalBytesLoaded / 1024L);
                reportBitrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 只回報一次位元率
    public final void reportBitrate() {
        // bitrateReported makes this a one-shot report. It is set before the save and before
        // message 306 is sent, so if either step throws there is no retry. Nothing in this
        // listener clears the flag again.
        if (service.bitrate > 0 && !service.bitrateReported) {
            service.bitrateReported = true;
            AppSettings.setBitrate(service.getApplicationContext(), service.bitrate);
            RadioService.sendMessage(service, 306, service.bitrate, 0);
            System.out.println("--3.bitrate: " + service.bitrate);
        }
    }

    // 播放狀態變更
    @Override
    public final void y(int playbackState) {
        // The playback mode is read once, before the switch, and is then used by the buffering,
        // ready and ended branches.
        String playbackMode = AppSettings.getPlaybackMode(service.getApplicationContext());

        try {
            long pos;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    System.out.println("---STATE_IDLE");
                    break;
                case Player.STATE_BUFFERING:
                    System.out.println("---STATE_BUFFERING");

                    // 緩衝時停止進行中的錄音
                    if (AppSettings.isRecordingEnabled(service.getApplicationContext())) {
                        Context contextParam = service.getApplicationContext();
                        try {
                            // Recording is checked again inside the try. stopEncoding is skipped
                            // when no encoder exists, but stopRecording still runs.
                            if (AppSettings.isRecordingEnabled(contextParam)) {
                                if (RadioService.encoder != null) RadioService.encoder.stopEncoding();
                                service.stopRecording();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // In mode "R", or when DeviceCheck.isBufferingAllowed is true, buffering just
                    // ends the switch.
                    // Otherwise netfailRadioPlay runs and the return skips the flag reset at the
                    // end.
                    if (DeviceCheck.isBufferingAllowed(service.getApplicationContext()) || playbackMode.equals("R"))
                        break;
                    NetworkChangeReceiver.netfailRadioPlay(service.getApplicationContext());
                    return;
                case Player.STATE_READY:
                    System.out.println("---STATE_READY");

                    // 確認播放狀態
                    if (!NetworkChangeReceiver.isIdleState(service.getApplicationContext())) {
                        // This branch is reached when NetworkChangeReceiver does not report the
                        // idle state. Like the mode-conflict branch below it, it cancels the timer
                        // and returns before the ready sequence and before the switch flag reset
                        // at the end.
                        RadioService.cancelTimer();
                        return;
                    } else if (service.hasModeConflict(playbackMode)) {
                        RadioService.cancelTimer();
                        return;
                    }
                    // 切換
                    AppSettings.setPlayerStatus(service.getApplicationContext(), "P");
                    service.setPlaybackState(3);
                    service.updateMetadata(service.getApplicationContext());
                    service.notifyState(302);
                    RadioService.setVolume(1.0f);
                    service.refreshStation();
                    service.notifyState(5002);
                    DeviceCheck.onPlaybackReady(service.getApplicationContext());
                    try {
                        // State 7000 is sent only outside mode "R". The inner catch handles
                        // exceptions from reading the audio format, while this outer catch also
                        // traps Errors.
                        if (!playbackMode.equals("R"))
                            service.notifyState(7000);
                        // 從播放器目前的音訊格式取得位元率
                        try {
                            // A null RadioService.exoPlayer causes a NullPointerException that is
                            // caught just below, so reportBitrate is skipped as well.
                            ExoPlayer player = RadioService.exoPlayer;
                            // A null audio format (no audio track selected yet) leaves the bitrate
                            // unchanged, but reportBitrate still runs.
                            Format format = player.getAudioFormat();
                            if (format != null) {
                                int formatBitrate = format.bitrate;
                                if (formatBitrate > 1) {
                                    // For example, a format bitrate of 320000 is stored as 320.
                                    service.bitrate = formatBitrate / 1000;
                                    System.out.println("--1bitrate: " + service.bitrate);
                                    System.out.printf("---au %d %d %d %d %d%n", Integer.valueOf(format.bitrate),
                                            Integer.valueOf(format.averageBitrate), Integer.valueOf(format.peakBitrate),
                                            Integer.valueOf(format.channelCount), Integer.valueOf(format.sampleRate));
                                }
                            }
                            reportBitrate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        System.out.println("Android Throwable7");
                        e.printStackTrace();
                    }
                    try {
                        // The alarmAutoRecorder preference is a one-time request: recording starts
                        // and the preference is written back as false. On the next ready event,
                        // recording starts only if it is enabled in settings.
                        if (AppSettings.getPreferences(service.getApplicationContext()).b("alarmAutoRecorder", false)) {
                            service.startRecording();
                            AppSettings.setAlarmAutoRecorder(service.getApplicationContext(), false);
                        } else if (AppSettings.isRecordingEnabled(service.getApplicationContext())) {
                            service.startRecording();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (playbackMode.equals("R")) {
                        // 錄音模式：恢復已儲存的位置並記錄長度
                        Context applicationContext = service.getApplicationContext();
                        // The stored position is read while holding the AppSettings class lock. A
                        // missing key leaves pos at 0. A non-numeric value becomes a
                        // WrongTypeException that escapes to the outer catch, which skips the
                        // seek, the encoder thread, the ready calls and the flag reset.
                        synchronized (AppSettings.class) {
                            PreferenceStore preferences = AppSettings.getPreferences(applicationContext);
                            pos = 0L;
                            try {
                                String storedPosition = preferences.getString("mpRecPosition");
                                PreferenceStore.verifyType(storedPosition, Long.class, "mpRecPosition");
                                try {
                                    pos = Long.parseLong(storedPosition);
                                } catch (NumberFormatException e) {
                                    throw new WrongTypeException(e);
                                }
                            } catch (ItemNotFoundException e) {
                                // 沒有已儲存的位置
                            }
                        }
                        if (pos > 0) {
                            // The stored position is reset to 0 before seeking, so a later ready
                            // event reads 0 and does not seek again unless a position is stored
                            // anew.
                            AppSettings.setRecordPosition(service.getApplicationContext(), 0L);
                            RadioService.exoPlayer.seekTo(pos);
                        }
                        // getDuration() divided by 1000 and narrowed to int, e.g. 183500 gives 183.
                        int msFile = (int) (RadioService.exoPlayer.getDuration() / 1000L);
                        AppSettings.getPreferences(service.getApplicationContext()).h("mpDuration", msFile);
                        // A new EncoderThread is created and started on every ready event in mode
                        // "R", replacing the reference held in service.encoderThread.
                        service.encoderThread = new EncoderThread(4, service);
                        service.encoderThread.start();
                    }
                    RadioService.applyReadyState(service, service.getApplicationContext());
                    EdpState.track(service);
                    System.out.println("Android state ready");
                    service.notifyState(8000);
                    break;
                case Player.STATE_ENDED:
                    System.out.println("---STATE_ENDED");
                    try {
                        if (playbackMode.equals("R")) {
                            // In mode "R" the end of the stream stops the radio through
                            // NetworkChangeReceiver. In other modes it goes through the service's
                            // stop handling.
                            NetworkChangeReceiver.stopRadio(service.getApplicationContext());
                        } else {
                            // 意外停止
                            service.handlePlaybackStop();
                        }
                    } catch (Exception e) {
                        System.out.println("Exception 9C");
                        e.printStackTrace();
                    }
                    break;
                default:
                    System.out.println("---STATE_UNKNOWN");
                    break;
            }
            // Reached after a break from any case, including the idle and unknown states. The
            // early returns and any exception skip these resets.
            AppSettings.setAutoSwitchStream(service.getApplicationContext(), true); // reset
            AppSettings.setSourceSwitch(service.getApplicationContext(), true); // reset
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end onPlaybackStateChanged
}
