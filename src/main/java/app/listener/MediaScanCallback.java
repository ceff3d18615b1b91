package app.listener;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Finishes a rename on Android 11 and later: once the media scanner has the recording's content
 * Uri, RenameFileTask renames it through MediaStore. The new name gets ".mp3", as the other rename
 * routes give it.
 */
public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    public final RenameFileTask task;
    public final String newName;

    public MediaScanCallback(RenameFileTask task, String newName) {
        this.task = task;
        this.newName = newName;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri != null) {
            RenameFileTask.applyRename(task, newName + ".mp3", uri);
        }
    }
}
