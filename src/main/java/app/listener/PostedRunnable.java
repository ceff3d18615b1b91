package app.listener;

import tw.com.privaza.chineseradio.MainActivity;

/**
 * Another name for MainActivityTask: (re)loads the banner ad.
 */
public final class PostedRunnable implements Runnable {
    public final MainActivityTask task;

    public PostedRunnable(MainActivity activity, int kind) {
        this.task = new MainActivityTask(activity, kind);
    }

    @Override
    public void run() {
        task.run();
    }
}
