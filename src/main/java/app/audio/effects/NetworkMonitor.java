/*
 * Connectivity callback that watches networks with any of five transports and handles changes on
 * worker threads. Losing a network starts one NetworkCheckThread that re-runs
 * NetworkChangeReceiver. Gaining one starts two: one for the receiver and one that notifies
 * MainActivity. Nothing arrives until registerCallback has been called, and networkRequest also
 * serves as the lock those threads share.
 */
package app.audio.effects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback
{
	public final Context context;
	public final NetworkRequest networkRequest;
	
	public NetworkMonitor(Context c)
	{
		this.networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
				.addTransportType(NetworkCapabilities.TRANSPORT_VPN).build();
		this.context = c;
	}

	public final void registerCallback()
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		connManager.registerNetworkCallback(networkRequest, this);
	}

	@Override
	public final void onLost(Network network)
	{
		try{
			new NetworkCheckThread(this,2).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void onAvailable(Network network)
	{
		NetworkCheckThread notifyChannelThread;
		try{
			notifyChannelThread = new NetworkCheckThread(this,0);
			notifyChannelThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The finally block starts the MainActivity notice even if creating or starting the
			// first thread threw.
			notifyChannelThread = new NetworkCheckThread(this,1);
			notifyChannelThread.start();
		}
	}
}
