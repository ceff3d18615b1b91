// Stands in for Tray's net.grandcentrix.tray.core.WrongTypeException (the Tray library is not served by any registry).
package net.grandcentrix.tray.core;

/**
 * Thrown when a stored value cannot be read as the type asked for.
 */
public class WrongTypeException extends RuntimeException {

    public WrongTypeException(String detailMessage) {
        super(detailMessage);
    }

    public WrongTypeException(Throwable throwable) {
        super(throwable);
    }
}
