/*
 * Holds one Wi-Fi lock and one partial CPU wake lock for playback, reached through a lazily
 * created shared instance. acquireLocks replaces whatever locks are held with new ones, and
 * releaseLocks drops both. The two locks are handled in separate try blocks, so a failure with one
 * does not stop the other.
 */
package app.audio.effects;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import io.vov.vitamio.MediaPlayer;

import player.StreamPlayer;

import tw.com.privaza.chineseradio.R;

import util.AppSettings;

public final class WakeLockManager
{
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;
	public static WakeLockManager instance;
	
	public WakeLockManager()
	{
		wakeLock = null;
		wifiLock = null;
	}
	
	public static WakeLockManager getInstance()
	{
		if(instance == null)
			instance = new WakeLockManager();
		return instance;
	}
	
	public void acquire(Context context, String playerType)
	{
		acquireLocks(context, playerType);
	}

	public void acquireLocks(Context context, String playerType)
	{
		try{
			// The "wifiLock" preference defaults to true, so the Wi-Fi lock is taken unless it has
			// been switched off.
			if(!AppSettings.getPreferences(context).getBoolean("wifiLock", true))
			{
				System.out.println("---WiFi lock disable.");
			}else{
				// An existing lock is released and discarded before a new one is made, so repeated
				// calls hold at most one Wi-Fi lock.
				if(wifiLock != null){
					if(wifiLock.isHeld()){
						wifiLock.release();//接著會重新建立
						System.out.println("---release and create acquire WiFiLock");
					}else{
						System.out.println("---create acquire WiFiLock");
					}
					wifiLock = null;
				}
				WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, context.getResources().getString(R.string.wifiLock));
				// Without reference counting, a single release() frees the lock however many times
				// acquire() was called.
				wifiLock.setReferenceCounted(false);
				wifiLock.acquire();
				System.out.println("---WiFi lock enable.");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		/*WakeLock防止cpu休眠*/
		try{
			PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// The wake lock tag is the player class name: "MDP" selects the io.vov.vitamio
			// MediaPlayer and anything else selects StreamPlayer. A null playerType throws here
			// and skips the wake lock step.
			boolean isMDP = playerType.equals("MDP");
			Class<?> cls = isMDP ? MediaPlayer.class : StreamPlayer.class;
			String className = cls.getName();
			if(wakeLock != null){
				if(wakeLock.isHeld()){
					wakeLock.release();//接著會重新建立
					System.out.println("---release and create acquire WakeLock");
				}else{
					System.out.println("---create acquire WakeLock");
				}
				wakeLock = null;
			}
			wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, className);
			wakeLock.setReferenceCounted(false);
			// The timeout is 24 * 60 * 60 * 1000 = 86,400,000 ms, after which the system releases
			// the lock even if releaseLocks is never called.
			wakeLock.acquire(24 * 60 * 60 * 1000);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		System.out.println("---doing WiFiLock and WakeLock");
	}
	
	public void releaseLocks()
	{
		try{
			if(wifiLock != null && wifiLock.isHeld()){
				wifiLock.release();
				System.out.println("---release WiFiLock");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The field is cleared in finally, so even a failed release leaves no stale reference
			// for the next acquire.
			wifiLock = null;
		}
		System.out.println("---doing release WiFiLock");
		
		try{
			if(wakeLock != null && wakeLock.isHeld()){
				wakeLock.release();
				System.out.println("---release WakeLock");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			wakeLock = null;
		}
		System.out.println("---doing release WakeLock");
	}
}
