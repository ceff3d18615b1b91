// Stands in for Vitamio's io.vov.vitamio.activity.InitActivity (the screen that unpacks the native libraries, served by no registry).
package io.vov.vitamio.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The screen Vitamio shows while it unpacks its libraries, before it starts the activity named in
 * its extras. Nothing starts it here (Vitamio.isInitialized is always true); it carries only the
 * progress dialog that app.ui.UiHandler dismisses.
 */
public class InitActivity extends Activity {
    /** The "initializing" progress dialog. */
    public ProgressDialog B;
}
