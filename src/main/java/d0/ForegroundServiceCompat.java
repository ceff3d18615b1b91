package d0;

import androidx.core.content.ContextCompat;

/**
 * androidx.core's ContextCompat under the name RadioActionTask calls it by
 * (startForegroundService).
 */
public final class ForegroundServiceCompat extends ContextCompat {
}
