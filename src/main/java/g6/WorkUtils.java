package g6;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * androidx.profileinstaller's ProfileInstaller.writeProfile, under the name RadioActionTask 1
 * (the installer's start-up work) calls; the build carries no profileinstaller. The profile to
 * install is the app's baseline profile, assets/dexopt/baseline.prof; the app ships none, so, as
 * the library does then, nothing is written and the diagnostics callback is told so. Nothing in
 * the app starts RadioActionTask 0, which leads here.
 */
public final class WorkUtils {

    /** The result code the library reports when the app has no baseline profile. */
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;

    /** Receives the installer's result codes. */
    public interface Diagnostics {
        void onResultReceived(int code, Object data);
    }

    /** Logs each result, as the library's default callback does. */
    public static final Diagnostics DEFAULT = (code, data) -> Log.d("ProfileInstaller", "result " + code);

    private WorkUtils() {
    }

    public static void start(Context context, Executor executor, Diagnostics diagnostics, boolean forceWriteProfile) {
        executor.execute(() -> {
            try {
                context.getAssets().open("dexopt/baseline.prof").close();
                Log.w("ProfileInstaller", "a baseline profile needs the profileinstaller library to be installed");
            } catch (IOException e) {
                diagnostics.onResultReceived(RESULT_BASELINE_PROFILE_NOT_FOUND, e);
            }
        });
    }
}
