/*
 * Runnable that loads the main activity's ad view when run; the kind is stored, but each branch,
 * 0, 1 and the default, makes the same loadAdView call.
 */
package app.listener;

import tw.com.privaza.chineseradio.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    /**
     * Takes the activity first and the kind second, the reverse of MessageDispatcher's order.
     */
    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                activity.loadAdView();
                break;
            }

            case 1: {
                activity.loadAdView();
                break;
            }

            default: {
                activity.loadAdView();
                break;
            }
        }
    }
}
