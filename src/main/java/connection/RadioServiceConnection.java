package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import tw.com.privaza.chineseradio.MainActivity;

/**
 * MainActivity's connection to RadioService. On connect it keeps the service's Messenger in
 * serviceMessenger, marks serviceBound and registers the activity's replyMessenger with message
 * 9991; on disconnect it clears both.
 */
public final class RadioServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    /**
     * kind picks the connection; the main screen's (1) is the only one.
     */
    public RadioServiceConnection(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.serviceMessenger = new Messenger(binder);
        activity.serviceBound = true;
        try {
            Message message = Message.obtain(null, 9991);
            message.replyTo = activity.replyMessenger;
            activity.serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceMessenger = null;
        activity.serviceBound = false;
    }
}
