/*
 * Background worker that waits briefly and then either posts a message to MainActivity or runs
 * NetworkChangeReceiver directly, as NetworkMonitor requests. Every branch locks on the monitor's
 * networkRequest and sleeps while holding that lock. As a result, threads started for the same
 * monitor run one at a time, each waiting its own delay after the previous one ends.
 */
package app.audio.effects;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;

//mode 1 notifies MainActivity, any other mode re-runs NetworkChangeReceiver
public final class NetworkCheckThread extends Thread
{
	public final int mode;
	public final NetworkMonitor monitor;
	
	public NetworkCheckThread(NetworkMonitor monitor, int mode)
    {
        super();
		this.mode = mode;
		this.monitor = monitor;
    }

	@Override
	public final void run()
	{
		switch(mode)
		{
			case 1: notifyMainActivity(); break;
			// Mode 0 and the default branch behave the same: a 1500 ms pause, then onReceive with
			// a null intent.
			case 0: checkNetworkReceiver(); break;
			default: notifyChannelList();
		}
	}

	private void notifyChannelList()
	{
		synchronized(monitor.networkRequest)
		{
			try{sleep(1500);}catch(InterruptedException e){e.printStackTrace();}
			new NetworkChangeReceiver().onReceive(monitor.context,null);
		}
	}

	private void checkNetworkReceiver()
	{
		synchronized(monitor.networkRequest)
		{
			try{sleep(1500);}catch(InterruptedException e){e.printStackTrace();}
			new NetworkChangeReceiver().onReceive(monitor.context,null);
		}
	}

	private void notifyMainActivity()
	{
		synchronized(monitor.networkRequest)
		{
			try{sleep(750);}catch(InterruptedException e){e.printStackTrace();}
			MainActivity.sendHandlerMessage(997);
		}
	}
}
