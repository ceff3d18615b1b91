/*
 * Turns headset and Bluetooth media keys into playback actions: stop, pause, play, a play/pause
 * toggle, and next/previous channel. A static counter shared by all instances lets only every
 * other event through. The handled key is matched against the saved play state to choose one of
 * three routes: schedule a NetworkChangeTask, call a NetworkChangeReceiver helper, or send a
 * next/previous action to RadioService. An optional beep confirms each handled key.
 */
package tw.com.privaza.chineseradio.controller;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.view.KeyEvent;

import compat.ForegroundServiceCompat;

import app.audio.effects.NetworkChangeTask;

import util.AppSettings;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.BroadcastReceiver;

import tw.com.privaza.chineseradio.RadioApplication;

public class RadioMediaButtonReceiver extends BroadcastReceiver {
	/**
	 * Trace: the first event raises the count to 1 and is handled, and the count stays 1. The
	 * second raises it to 2, is skipped and resets it to 0. The third is handled again. The early
	 * returns on a null action or a null key event skip the reset.
	 */
	public static final AtomicInteger pressCount = new AtomicInteger(0);
    public ToneGenerator toneGenerator;
        
    /**
     * Beeps only when the bluetoothOperationBeep setting is true. The ToneGenerator is created on
     * first use and kept in this instance.
     */
    public final void playBeep(Context context, int duration) {
		try {
			if (AppSettings.getPreferences(context).getBoolean("bluetoothOperationBeep", false)) {
				if (toneGenerator == null)
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 250);
				toneGenerator.startTone(44, duration);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }
        
	@Override
	public final void onReceive(Context context, Intent intent) {
		System.out.println("---MediaButtonReceiver");
		pressCount.incrementAndGet();
		try {
			String intentAction = intent.getAction();
			System.out.println("---intentAction: " + intentAction + ", count: " + pressCount.get());
			if (intentAction == null) return;
			// only every other event is handled; the counter is reset below
			if (pressCount.get() == 1 && intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) return;
				int action = event.getKeyCode();
				System.out.println("---Receiver bluetooth: " + intentAction);
                
				// playState is read once for all cases; the PLAY case reads the state again.
				final String playState = AppSettings.getPlayState(context);
                switch (action) {
					case KeyEvent.KEYCODE_MEDIA_STOP:
					    if (pressCount.get() == 1) {
							System.out.println("---STOP");
							playBeep(context, 250);
							// In state "H" the stop goes through a NetworkChangeTask after 2 s,
							// and in "P" the service is cancelled at once. Any other state only
							// beeps.
							if (playState.equals("H")) {
									RadioApplication.scheduleBackground(new NetworkChangeTask(context, 0), 2000L, "stopRadioPlay");
							} else if (playState.equals("P")) {
								NetworkChangeReceiver.cancelRadioService(context);
							}
						}
						System.out.println("---Stop Bluetooth Control Button.");
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
					    if (pressCount.get() == 1) {
							System.out.println("---NEXT");
							playBeep(context, 500);
							Intent nextIntent = new Intent(context, RadioService.class);
							nextIntent.setPackage(context.getPackageName());
							nextIntent.setAction("radio.action.gonext");
							// From API 26 a background app cannot start a service with
							// startService, so the foreground-service start is used there.
							if (Build.VERSION.SDK_INT >= 26) {
							    ForegroundServiceCompat.startForegroundService(context, nextIntent);
							} else {
							    context.startService(nextIntent);
							}
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					    if (pressCount.get() == 1) {
							System.out.println("---PREVIOUS");
							playBeep(context, 500);
							Intent prevIntent = new Intent(context, RadioService.class);
							prevIntent.setPackage(context.getPackageName());
							prevIntent.setAction("radio.action.goprev");
							if (Build.VERSION.SDK_INT >= 26) {
							    ForegroundServiceCompat.startForegroundService(context, prevIntent);
							} else {
							    context.startService(prevIntent);
							}
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
					    if (pressCount.get() == 1) {
							System.out.println("---PAUSE");
							playBeep(context, 250);
							if (playState.equals("H")) {
								RadioApplication.scheduleBackground(new NetworkChangeTask(context, 1), 2000L, "pauseRadioPlay");
							} else if (playState.equals("P")) {
                                NetworkChangeReceiver.pauseRadio(context);
							}
						}
						System.out.println("---Pause Bluetooth Control Button.");
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
					    // Play is ignored while the state is already "P", so a repeated press does
					    // not restart the stream.
					    if (pressCount.get() == 1  && !AppSettings.getPlayState(context).equals("P")) {
							System.out.println("---PLAY");
							playBeep(context, 250);
							AppSettings.resetPlayState(context);
							AppSettings.setPlayMode(context, 1);
							AppSettings.setAutoPlay(context, true);
                            NetworkChangeReceiver.startRadioPlayDefault(context);
							System.out.println("---Start Bluetooth Control Button.");
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						try {
						    if (pressCount.get() == 1) {
								System.out.println("---PLAY_PAUSE");
								playBeep(context, 250);
								if (playState.equals("P")) {
                                    NetworkChangeReceiver.pauseRadio(context);
									System.out.println("---PLAY_PAUSE Pause Bluetooth Control Button.");
								} else {
									// This is the same start sequence as the PLAY case: reset the
									// state, set play mode 1, turn autoplay on, then make the 600
									// ms delayed start.
									AppSettings.resetPlayState(context);
									AppSettings.setPlayMode(context, 1);
									AppSettings.setAutoPlay(context, true);
                                    NetworkChangeReceiver.startRadioPlayDefault(context);
									System.out.println("---PLAY_PAUSE Play Bluetooth Control Button.");
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
						try {
						    if (pressCount.get() == 1) {
								System.out.println("---HEADSETHOOK");
								playBeep(context, 250);
								if (playState.equals("P")) {
                                    NetworkChangeReceiver.pauseRadio(context);
									System.out.println("---Pause HEADSETHOOK");
								} else {
									AppSettings.resetPlayState(context);
									AppSettings.setPlayMode(context, 1);
									AppSettings.setAutoPlay(context, true);
									NetworkChangeReceiver.startRadioPlayDefault(context);
									System.out.println("---Start HEADSETHOOK");
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						break;
				}
				// Only an ordered broadcast can be aborted. Aborting keeps lower-priority
				// receivers from also acting on the key.
				if (isOrderedBroadcast()) this.abortBroadcast();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pressCount.get() > 1) pressCount.set(0);
	}
}
