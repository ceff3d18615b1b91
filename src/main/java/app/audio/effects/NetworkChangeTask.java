/*
 * Runnable holding a context and an action code; when run, it asks NetworkChangeReceiver to stop
 * the radio for action 0 or to pause it for any other value.
 */
package app.audio.effects;

import android.content.Context;

import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;

public final class NetworkChangeTask implements Runnable
{
    public final int action;
    public final Context context;

    public NetworkChangeTask (Context context , int action)
    {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void run()
    {
        switch( action )
        {
            case 0: 
                NetworkChangeReceiver.stopRadio( context ); 
                break;

            default: 
                NetworkChangeReceiver.pauseRadio( context );
        }
    }
}
