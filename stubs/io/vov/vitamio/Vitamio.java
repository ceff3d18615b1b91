// Stands in for Vitamio's io.vov.vitamio.Vitamio (the native-library installer, served by no registry).
package io.vov.vitamio;

import android.content.Context;

/**
 * Vitamio's setup check. The real class unpacks the native decoder libraries on first use; the
 * stand-in has none to unpack.
 */
public class Vitamio {

    /** @return true: nothing needs unpacking before a MediaPlayer is made. */
    public static boolean isInitialized(Context ctx) {
        return true;
    }
}
