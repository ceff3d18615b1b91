// Stands in for Tray's net.grandcentrix.tray.core.ItemNotFoundException (the Tray library is not served by any registry).
package net.grandcentrix.tray.core;

/**
 * Thrown when a preference key has no stored value.
 */
public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
