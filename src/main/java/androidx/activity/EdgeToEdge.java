package androidx.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * androidx.activity's EdgeToEdge.enable(ComponentActivity), which the activity 1.3.1 on the class
 * path does not have yet: the window draws behind the system bars, the status bar is transparent,
 * the navigation bar takes the library's light or dark scrim, and the bar icons follow the
 * system's night mode. Done here with androidx.core's WindowCompat, as the library does it.
 */
public final class EdgeToEdge {

    /** EdgeToEdge's default navigation bar scrims (light and dark). */
    private static final int LIGHT_SCRIM = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    private static final int DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    private EdgeToEdge() {
    }

    public static void enable(ComponentActivity activity) {
        Window window = activity.getWindow();
        boolean dark = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(dark ? DARK_SCRIM : LIGHT_SCRIM);
        }
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!dark);
        controller.setAppearanceLightNavigationBars(!dark);
    }
}
