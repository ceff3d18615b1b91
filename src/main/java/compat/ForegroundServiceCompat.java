package compat;

import android.os.Build;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

/**
 * androidx.core's ContextCompat, for the startForegroundService that RadioMediaButtonReceiver
 * and RadioActionTask call, plus the DynamicsProcessing screen's seek-bar setup.
 */
public final class ForegroundServiceCompat extends ContextCompat {

    /** Starts the bar at 0 (settable from API 26), so its progress is the dB value shown. */
    public static void applySeekBarStyle(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar.setMin(0);
        }
    }
}
