/*
 * Runnable that sends one message to the given handler when run, chosen by kind: kind 0 sends what
 * 301 with arg1 set to 7, and every other kind sends an empty message 302.
 */
package app.listener;

import android.os.Handler;
import android.os.Message;

public final class MessageDispatcher implements Runnable {
    public final int kind;
    public final Handler handler;

    public MessageDispatcher(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // A full Message is built here because the handler needs arg1 as well as what, and
                // sendEmptyMessage carries only what.
                final Message message = new Message();
                message.what = 301;
                message.arg1 = 7;
                handler.sendMessage(message);
                break;
            }
            case 1: {
                handler.sendEmptyMessage(302);
                break;
            }
            case 3: {
                handler.sendEmptyMessage(302);
                break;
            }
            default: {
                handler.sendEmptyMessage(302);
                break;
            }
        }
    }
}
