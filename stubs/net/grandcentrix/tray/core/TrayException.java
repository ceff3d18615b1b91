// Stands in for Tray's net.grandcentrix.tray.core.TrayException (the Tray library is not served by any registry).
package net.grandcentrix.tray.core;

/**
 * Thrown when the stored preference data cannot be read.
 */
public class TrayException extends RuntimeException {

    public TrayException(String detailMessage) {
        super(detailMessage);
    }

    public TrayException(Throwable throwable) {
        super(throwable);
    }
}
