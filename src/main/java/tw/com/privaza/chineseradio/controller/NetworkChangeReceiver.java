/*
 * Reacts to network changes by reading the saved play state and settings. It then does one of four
 * things: leaves playback alone, queues a playback action on RadioApplication, hands the change to
 * DeviceCheck, or starts the first playback once a network appears. Each static helper wraps one
 * RadioActionTask code with a fixed delay, so start, stop, pause and cancel requests share one
 * path. All decisions rest on the one-letter play state kept by AppSettings, which isInterrupted
 * and isIdleState sort into groups.
 */
package tw.com.privaza.chineseradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.AppSettings;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.RadioApplication;

import device.DeviceCheck;

import worker.EncoderThread;

import app.radio.RadioActionTask;

public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * This is passed as the delay argument of scheduleDelayed, so tasks scheduled with it run
	 * without a wait.
	 */
	public static final int DEFAULT_CODE = 0;

	@Override
	public final synchronized void onReceive(Context context, Intent intent) { // when network state changed
		String playState = "";
		try {
			playState = AppSettings.getPlayState(context);
			String playChannelType = AppSettings.getPlayChannelType(context);
			System.out.println("---NCR playState: " + playState + " , playChannelType: " + playChannelType);

			if (playChannelType.equals("R"))
				return;
			if (AppSettings.getPreferences(context).getBoolean("onlyWiFi", false)) {
				// only wifi playing
				if (playState.equals("P")) {
					// With only-Wi-Fi on and state "P", a connection type of 2 queues task 5 at
					// once and ends handling, unless the state is "S" or "C". Other connection
					// types fall through to the checks below.
					if (DeviceCheck.getConnectionType(context) == 2) {
						if (!isInterrupted(context))
							RadioApplication.scheduleDelayed(new RadioActionTask(context, 5), DEFAULT_CODE, "onlyWiFiPlayback");
						return;
					}
				}
			}
			if (playState.equals("P")) {
				DeviceCheck.onNetworkChanged(context);
				return;
			}
			// These states end handling here. Any other state, or an exception above, goes on to
			// the connection check with playState as far as it was read ("" if reading failed).
			if (playState.equals("C") || playState.equals("S")|| playState.equals("A")|| playState.equals("T"))
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (DeviceCheck.isConnected(context)) {
				// status changed to "connected",maybe playState is "F", "W" or "P", or the other value
				if (playState.equals("F") || playState.equals("W")) {
					// firstConnection is cleared before the start, so this first-start sequence
					// runs only while the flag is still true.
					if (AppSettings.getPreferences(context).getBoolean("firstConnection", true)){
						AppSettings.setFirstConnection(context, false);
						AppSettings.setPlayMode(context, 1);
						AppSettings.setAutoPlay(context, true);
						startRadioPlayDefault(context);
						System.out.println("----------Session 01-------------");
					}
				} else if(playState.equals("P")){
					// A normal pass with "P" has already returned after onNetworkChanged. So this
					// branch runs only when the first block threw after playState was read.
					if (AppSettings.getPreferences(context).getBoolean("firstConnection", true)){
						AppSettings.setFirstConnection(context, false);
						AppSettings.setPlayMode(context, 1);
						AppSettings.setAutoPlay(context, true);
						startRadioPlayDefault(context);
						
						System.out.println("----------Session 02-------------");
					}
				}
				// Message 997 is sent on every connected pass, whether or not playback was
				// started.
				MainActivity.sendHandlerMessage(997);
			} else {
				if (AppSettings.getPreferences(context).getBoolean("firstConnection", true)){
					// isConnected is checked again here, so a network that came back since the
					// first check skips the encoder start.
					if (playState.equals("P") && !DeviceCheck.isConnected(context)) {
						try {
							AppSettings.setFirstConnection(context, false);
							AppSettings.setNetworkReady(context, false);
							new EncoderThread(context, 0).start();
							
							System.out.println("----------Session 03-------------");
						} catch (Throwable ex) {
							ex.printStackTrace();
						}	
					}
				}
			}
			

								
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopRadio(Context context) {
		RadioApplication.scheduleDelayed(new RadioActionTask(context, 2), 600, "stopRadioPlay");
	}

	public static void pauseRadio(Context context) {
		RadioApplication.scheduleDelayed(new RadioActionTask(context, 10), DEFAULT_CODE, "pauseRadioService");
	}

	public static void netfailRadioPlay(Context context) {
		if (isInterrupted(context)) {
			return;
		}
		RadioApplication.scheduleDelayed(new RadioActionTask(context, 6), 600, "netfailRadioPlay");
	}

	/**
	 * Starts the stream again over the present network (the service's message 500, and the wait
	 * for a lost network), unless the user has stopped or closed playback.
	 */
	public static void reconnect(Context context) {
		if (isInterrupted(context)) {
			return;
		}
		startRadioPlayDelayed(context, 600);
	}

	/** True while a reconnect or retry runs: the "reconnecting" setting AppSettings.setReconnecting writes. */
	public static boolean isReconnecting(Context context) {
		return AppSettings.getPreferences(context).getBoolean("reconnecting", false);
	}

	/** True when a network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		return DeviceCheck.isConnected(context);
	}

	public static void cancelRadioService(Context context) {
		RadioApplication.scheduleDelayed(new RadioActionTask(context, 13), DEFAULT_CODE, "cancelRadioService");
	}
	
	public static void pausePhoneRadio(Context context){
		RadioApplication.scheduleDelayed(new RadioActionTask(context, 4), DEFAULT_CODE, "pausePhoneRadioService");
	}
	
	public static void startRadioPlayDefault(Context context){
        startRadioPlayDelayed(context, 600);
	}
	
	public static void startRadioPlayDelayed(Context context, int delay){
	    // Scheduling errors are caught and printed, so callers such as onReceive never see them.
	    try { RadioApplication.scheduleDelayed(new RadioActionTask(context, 3), delay, "startRadioPlay"); } catch (Exception e){ e.printStackTrace(); }
	}

	public static boolean isInterrupted(Context context){
    	String state = AppSettings.getPlayState(context);
    	if(state.equals("S") || state.equals("C")) return true;
    	return false;
    }
    
    public static boolean isIdleState(Context context){
    	String playState = AppSettings.getPlayState(context);
    	switch (playState) {
		case "S":
		case "H":
		case "A":
		case "C": 
			return false;
		default:
			return true;
		}
    }
	
}
