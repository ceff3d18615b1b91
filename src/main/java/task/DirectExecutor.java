package task;

import java.util.concurrent.Executor;

/**
 * An Executor made with a kind number. Kind 12, the one RadioActionTask hands to the profile
 * installer, runs each command at once on the calling thread (Runnable::run).
 */
public final class DirectExecutor implements Executor {
    public final int kind;

    public DirectExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
