package app.result;

import java.util.ArrayList;

public final class LifecycleHolder {
    public final u1.b_2 lifecycle;

    public final ArrayList observers;

    public LifecycleHolder(u1.b_2 lifecycle) {
        this.lifecycle = lifecycle;
        // The observer list starts empty and is a raw type, so any element type can be added.
        this.observers = new ArrayList();
    }
}
