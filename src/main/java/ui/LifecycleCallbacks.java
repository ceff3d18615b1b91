package ui;

/**
 * Session start and end callbacks that the main screen takes part in; it does nothing on either.
 */
public interface LifecycleCallbacks {
    void onSessionStarted();

    void onSessionEnded();
}
