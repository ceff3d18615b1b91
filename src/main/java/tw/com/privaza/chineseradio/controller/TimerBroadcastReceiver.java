/*
 * Handles alarm and sleep-timer broadcasts. A cancel flag only notifies MainActivity. An alarm
 * loads its stored AlarmData, makes its channel the play channel, sets the sleep timer and volume
 * from it, and queues playback with or without recording. It may also turn Wi-Fi on, then switches
 * off one-shot alarms and broadcasts TimerUp. Any other broadcast is a sleep timer: it cancels the
 * radio service and, after a 6 s wait on its own thread, may turn Wi-Fi off. A wake lock covers
 * each path.
 */
package tw.com.privaza.chineseradio.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import app.audio.effects.AlarmData;

import util.AppSettings;

import android.content.BroadcastReceiver;

import java.util.Calendar;

import helper.RadioHelper;

import app.favorites.FavoriteChannelStore;

import database.AlarmDao;

import storage.PreferenceStore;

import app.radio.RadioActionTask;

import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;

import device.DeviceCheck;

public class TimerBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Acts only when the timerUpOffWiFi setting is true. It is called from the sleep-timer path
	 * after its wait.
	 */
	public static void turnOffWifiOnTimerUp(Context context) {
		if (AppSettings.getPreferences(context).getBoolean("timerUpOffWiFi", false))  {
			    WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			    mWifiManager.setWifiEnabled(false);
                System.out.println("Set WiFi Disabled");
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onReceive(Context context, Intent intent) {
        System.out.println("Times Up");
        System.out.println("----action:" + intent.getAction());
        // cancelFlag takes precedence over every other extra; only message 2000 is sent.
        if (intent.getBooleanExtra("cancelFlag", false)) {
            MainActivity.sendHandlerMessage(2000);
            return;
        } 
        if(intent.getBooleanExtra("AlarmFlag",false)){
            System.out.println("AlarmFlag->Receiver True"); 
            
            boolean isBundle = false;
            // The alarm row id comes from the "_id" extra, or 0 when it is absent. With no stored
            // alarm, the lookup falls back to the station id "0000".
            AlarmData alarmData = AlarmDao.getAlarm(context, intent.getIntExtra("_id", 0));
            String stationId = (alarmData == null) ? "0000" : alarmData.stationId;
            
            try {
				BaseChannel objChannel = RadioHelper.findChannelById(context, stationId);
				if (objChannel != null) {
					// The channel's index among the favourites is stored as favoritePosition
					// before the channel becomes the play channel.
					int channelPosition = FavoriteChannelStore.indexOfChannel(context, objChannel.getChannelID());
					AppSettings.getPreferences(context).putInt("favoritePosition", channelPosition);
					AppSettings.setPlayChannel(context, "R", objChannel.getChannelMMS(), objChannel.getChannelName(), objChannel.getChannelType(), objChannel.getChannelID());
					isBundle = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

            // Everything below needs a found channel. Without one, only the log, the one-shot
            // switch-off, message 2000 and the TimerUp broadcast happen.
            if(isBundle){ 
        		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        		// The lock is named by the current time in ms. It wakes the dim screen, is held at
        		// most 15 s, and is released in the finally below.
        		PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), String.valueOf(System.currentTimeMillis()));
        			if (wl != null) {
        				if (wl.isHeld()) wl.release();
        				wl.acquire(15000);
        	        }
        		// Example: playTime "30" sets the sleep timer to now plus 30 minutes, and "0" or
        		// less sets none. A non-number throws and is caught, so no timer is set but the
        		// alarm still plays.
        		try {
        			// sleep timer after the alarm, in minutes
        			int sTime = Integer.parseInt(alarmData.playTime);
					if (sTime > 0)  {
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.MINUTE, sTime);
						AppSettings.setSleepTimerTime(context, calendar.getTimeInMillis());

						AlarmSettingActivity.scheduleSleepTimer(context, calendar.getTimeInMillis());
						
					} else System.out.println("sleepTime less than 0");
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
            	
            	try {
                    // Negative volumes are clamped, so "-3" gives 0. The current volume is then
                    // set to the first entry of getVolumeLevels, and alarmVolumeChange is set
                    // true.
                    int alarmVole = Math.max(Integer.parseInt(alarmData.volume), 0);
                    AppSettings.getPreferences(context).putInt("currentAlarmVolume", alarmVole);
                    try {
						int defaultVol = RadioHelper.getVolumeLevels(context)[0];
						PreferenceStore volumePrefs = AppSettings.getPreferences(context);
                        try { volumePrefs.putInt("currentVolume", defaultVol); } catch(Exception ex) { ex.printStackTrace(); }
						PreferenceStore changePrefs = AppSettings.getPreferences(context);
                        try { changePrefs.putBoolean("alarmVolumeChange", true); } catch(Exception ex) { ex.printStackTrace(); }
					} catch (Exception ex) { 
						ex.printStackTrace();
					}
                    // The volume state, audio and play state are all reset, and autoplay turned
                    // on, before the start task is queued.
                    RadioHelper.setVolumeState(context, 0);

		            RadioHelper.resetAudio(context );
		            AppSettings.resetPlayState(context);
		            AppSettings.setAutoPlay(context, true);
		            
		            // set alarm wakeup
		            PreferenceStore wakeupPrefs = AppSettings.getPreferences(context);
		            try { wakeupPrefs.putBoolean("alarmWakeupState", true); } catch(Exception ex) { ex.printStackTrace(); }
		            
		            // Boolean.parseBoolean is true only for "true" in any case. Anything else,
		            // null included, queues task 9 without the recorder.
		            boolean enableRecorder = Boolean.parseBoolean(alarmData.recorderOn);
		            if (enableRecorder) {
		        		AppSettings.setAutoRecorder(context, true);
		        		System.out.println("AutoRecorderEnabled");
		            	RadioApplication.scheduleDelayed(new RadioActionTask(context, 11), 600, "startRadioPlayWithRecorder");
		            } else RadioApplication.scheduleDelayed(new RadioActionTask(context, 9), 600, "startRadioPlayWithBundle");
		            
					boolean wifiRequired = Boolean.parseBoolean(alarmData.wifiOn);
					// From API 29 the platform refuses to turn Wi-Fi on for the app, so it is not tried.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) wifiRequired = false;
		        	boolean wifiIsEnable = DeviceCheck.isWifiEnabled(context);
		        	// With Wi-Fi off and wanted, this thread waits 4 s before asking WifiManager
		        	// to turn it on. Playback has already been queued above.
		        	if (!wifiIsEnable && wifiRequired) {
						// turn on wifi
						try {
							Thread.sleep(4000);
							try {
								WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								if (!mWifiManager.isWifiEnabled()) mWifiManager.setWifiEnabled(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch(Exception ex) {
							System.out.println("------call wifi enable throw exception:" + ex.getMessage());
							ex.printStackTrace();
						}
	    				System.out.println("------Wait WiFi enabled.");
		        	} else if(DeviceCheck.isConnected(context)){
		        		System.out.println("------Wifi or 3/4G is already enabled.");
		        	} else {
		        		System.out.println("------Network not connect.");
		        	}
		            System.out.println("---AlarmFlag->Receiver RadioPlay");
				} catch (Exception exx) {
					exx.printStackTrace();
				}
                finally {
                    // The lock is released once the alarm setup ends, whichever exception happened
                    // in it.
                    if (wl != null) wl.release();
                }
            } else 
                System.out.println("station can't found");

            // enabled is a String, so a one-shot alarm is switched off by storing the text
            // "false", whether or not its channel was found and started.
            if(intent.getBooleanExtra("AlarmOnce",false) && alarmData != null){
                alarmData.stateOn = "false";
                AlarmDao.updateAlarm(context, alarmData);
            }
            
            MainActivity.sendHandlerMessage(2000);
            
            // setPackage keeps the TimerUp broadcast inside this app.
            Intent intentRebootRec = new Intent();
            intentRebootRec.setPackage(context.getPackageName());
			intentRebootRec.setAction(context.getString(R.string.custom_boot_receiver_action));
            intentRebootRec.putExtra("TimerUp", true);
            context.sendBroadcast(intentRebootRec);
        } else {
            // timer, kill service
    		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		// Unlike the alarm lock, this one lacks ON_AFTER_RELEASE and is held at most 6 s, the
    		// same length as the wait on the thread below.
    		PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), String.valueOf(System.currentTimeMillis()));
    			if (wl != null) {
    				if (wl.isHeld()) wl.release();
    				wl.acquire(6000);
    	        }
    			
            System.out.println("AlarmFlag->Receiver False");
            AppSettings.setSleepTimerTime(context, 0); // reset SleepTimer
            // Task 12 is queued with no delay, before the 6 s wait starts.
            RadioApplication.scheduleDelayed(new RadioActionTask(context, 12), 0, "cancelRadioServiceWitSleep");

            // The wait below runs on a thread of its own, the broadcast kept open until it ends.
            final PendingResult pendingResult = goAsync();
            new Thread(() -> {
            try {
            	Thread.sleep(6000);
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                // Runs in finally, so Wi-Fi is switched off and the lock released even if the
                // sleep is interrupted. The lock's own 6 s timeout may have released it already.
                turnOffWifiOnTimerUp(context);
                if (wl != null && wl.isHeld()) wl.release();
            }
        	
            MainActivity.sendHandlerMessage(2000);
            // finish is called last, after message 2000, and ends the broadcast that goAsync kept
            // open.
            pendingResult.finish();
            }).start();
        }
	}
}
