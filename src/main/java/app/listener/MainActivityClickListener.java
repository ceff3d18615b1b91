/*
 * Handles three kinds of click on the main screen, picked by mode: mode 0 serves the stop and
 * play/pause buttons, mode 1 toggles recording, and other modes ask for the current program in the
 * background. Playback goes through NetworkChangeReceiver, recording through RadioActionTask
 * scheduled on RadioApplication, and the program request through RequestProgramTask, with play
 * state and source read from AppSettings.
 */
package app.listener;

import android.os.Handler;
import android.view.View;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import util.AppSettings;
import app.radio.RadioActionTask;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Not final, so the mode can be changed after construction.
     */
    public int mode;

    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Any mode other than 1 or 2 falls back to mode 0.
    public MainActivityClickListener(MainActivity activity, int mode, int unused) {
        this(activity, mode == 1 ? 1 : (mode == 2 ? 2 : 0));
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Views with any other id are ignored in this mode.
                if (v.getId() == R.id.buttonStop) {
                    NetworkChangeReceiver.stopRadio(activity.getApplicationContext());
                    System.out.println("---stop click");
                } else if (v.getId() == R.id.buttonPause) {
                    String type = AppSettings.getPlayState(activity.getApplicationContext());
                    // In play state A or H the pause button acts as play: play mode 1 and the
                    // manual play flag are stored before the default stream starts. In every other
                    // state it pauses.
                    if (type.equals("A") || type.equals("H")) {
                        AppSettings.setPlayMode(activity.getApplicationContext(), 1);
                        AppSettings.setManualPlay(activity.getApplicationContext(), true);
                        NetworkChangeReceiver.startRadioPlayDefault(activity.getApplicationContext());
                        System.out.println("---play click");
                    } else {
                        NetworkChangeReceiver.pauseRadio(activity.getApplicationContext());
                        System.out.println("---pause click");
                    }
                }
                break;
            case 1:
                String from = AppSettings.getSourceType(activity.getApplicationContext());
                // With source type R the click does nothing, and updatePlayState is not called
                // either.
                if (from.equals("R")) {
                    break;
                }
                // An active recording is stopped; otherwise a recording starts only while the play
                // state is P. Both tasks are scheduled with zero delay, and updatePlayState runs
                // afterwards in every case that reaches it.
                if (AppSettings.isRecording(activity.getApplicationContext())) {
                    RadioApplication.scheduleDelayed(
                            new RadioActionTask(activity.getApplicationContext(), 15),
                            0,
                            "stopRadioRecorder");
                } else if (AppSettings.getPlayState(activity.getApplicationContext()).equals("P")) {
                    RadioApplication.scheduleDelayed(
                            new RadioActionTask(activity.getApplicationContext(), 14),
                            0,
                            "startRadioRecorder");
                } else {
                    System.out.println("Can't Recorder");
                }
                activity.updatePlayState();
                break;
            default:
                // Only a visible view triggers the request, and nothing is scheduled when
                // MainActivity.handlerRef yields no handler.
                if (v.getVisibility() == View.VISIBLE) {
                    Handler handler = MainActivity.handlerRef.get();
                    if (handler == null) {
                        break;
                    }
                    Runnable task = new tw.com.privaza.chineseradio.model.RequestProgramTask(
                            activity.getApplicationContext(), handler);
                    RadioApplication.scheduleBackground(task,
                            0L,
                            "updateCurrentProgramRunnable");
                }
                break;
        }
    }
}
