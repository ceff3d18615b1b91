package app.radio;

import android.view.Choreographer;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {

    public final Runnable task;

    public FrameCallbackAdapter(Runnable runnable) {
        this.task = runnable;
    }

    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }

}
