package com.google.firebase;

import android.widget.SeekBar;

/**
 * The app's own seek-bar helper (it only sits in this package): puts a bar at a value.
 */
public final class c_2 {

    public static void t(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
    }
}
