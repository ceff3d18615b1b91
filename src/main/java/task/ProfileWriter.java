package task;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.Executor;

/**
 * androidx.profileinstaller's ProfileInstaller.writeProfile, which RadioActionTask 1 (the
 * installer's start-up work) calls. Nothing in the app starts RadioActionTask 0, which leads here.
 */
public final class ProfileWriter {

    /** Drops the installer's diagnostics and results. */
    public static final ProfileInstaller.DiagnosticsCallback DEFAULT = new ProfileInstaller.DiagnosticsCallback() {
        @Override
        public void onDiagnosticReceived(int code, Object data) {
        }

        @Override
        public void onResultReceived(int code, Object data) {
        }
    };

    private ProfileWriter() {
    }

    public static void writeProfile(Context context, Executor executor, ProfileInstaller.DiagnosticsCallback diagnostics, boolean forceWriteProfile) {
        ProfileInstaller.writeProfile(context, executor, diagnostics);
    }
}
