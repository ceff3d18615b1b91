/*
 * Renames one recording chosen from a context menu, using the name typed in an edit box. run
 * cleans the name, then takes one of three routes: storage mode 1 on Android R or later starts a
 * media scan and hands the rest to MediaScanCallback, mode 1 on older versions renames the file
 * directly, and any other mode renames through the document tree. applyRename gives outside code
 * access to the media store update, which may have to ask the user for write access. Each run that
 * gets past reading the name and list item ends by sending message 101.
 */
package app.listener;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.model.RecorderListAdapter;
import util.AppSettings;
import storage.TreeDocument;

public final class RenameFileTask implements Runnable {
    public final RecorderFragment owner;
    public final EditText input;
    public final AdapterView.AdapterContextMenuInfo menuInfo;

    public RenameFileTask(RecorderFragment owner,
                          EditText input,
                          AdapterView.AdapterContextMenuInfo menuInfo) {
        this.owner = owner;
        this.input = input;
        this.menuInfo = menuInfo;
    }

    /**
     * Sets the media store display name of the given uri; when at least one row changes, the list
     * reload is posted to the owner's handler and a success toast is shown.
     */
    private void updateDisplayName(Uri uri, String newName) {
        try {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
                final int fileUpdate = owner.getActivityContext().getContentResolver()
                    .update(uri, values, null, null);

                if (fileUpdate > 0) {
                    owner.handler.post(() -> {
                        if (owner.recorderAdapter != null) {
                            owner.recorderAdapter.loadRecordings();
                            owner.recorderAdapter.notifyDataSetChanged();
                        }
                    });
                    RadioApplication.showShortToast(owner.getActivityContext(), R.string.update_success);
                }
            } catch (RecoverableSecurityException e) {
                // Ask the user for write access to the file
                PendingIntent pendingIntent = MediaStore.createWriteRequest(
                    owner.getActivityContext().getContentResolver(),
                    Arrays.asList(uri)
                );
                // Without write access to the item, the system write request is shown; the user's
                // answer comes back with request code 322, and no update is retried here.
                owner.startIntentSenderForResult(
                    pendingIntent.getIntentSender(),
                    322,
                    null, 0, 0, 0, null
                );
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Trims, removes every hyphen and underscore, and trims again: " my-rec_1 " becomes
        // "myrec1", and "-_" becomes empty.
        String newName = input.getText().toString().trim()
            .replace("-", "")
            .replace("_", "")
            .trim();

        int which = menuInfo.position;

        // The menu position indexes the shared recorderItems list, so that list must still match
        // the rows shown.
        final String oldFileName = RecorderListAdapter.recorderItems.get(which).fileName;

        try {
            // A name left empty keeps the old one (the finally block still sends 101).
            if (newName.isEmpty()) {
                return;
            }
            final File oldFile = new File(RecorderListAdapter.recorderFolder, oldFileName);
            boolean renameOk = false;

            if (AppSettings.getStorageMode(owner.getActivityContext()) == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    MediaScannerConnection.scanFile(owner.getActivityContext(),
                        new String[]{oldFile.getAbsolutePath()},
                        null,
                        new MediaScanCallback(this, newName));
                    // This return still runs the finally block, so 101 is sent before the scan has
                    // finished.
                    return;
                } else {
                    // Android 10 以下直接改名
                    final File newFile = new File(RecorderListAdapter.recorderFolder, newName + ".mp3");
                    // renameTo reports failure by returning false, not by throwing; the new path
                    // is scanned afterwards so the media store can list it.
                    renameOk = oldFile.renameTo(newFile);

                    MediaScannerConnection.scanFile(owner.getActivityContext(),
                        new String[]{newFile.getAbsolutePath()}, null, null);
                }
            } else {
                // SAF 模式
                TreeDocument tree = TreeDocument.fromTreeUri(owner.getActivityContext(), RecorderListAdapter.treeUri);
                // In document tree mode the old name is looked up in the folder of treeUri; a
                // missing tree or file leaves renameOk false, so no refresh or toast follows.
                if (tree != null) {
                    TreeDocument recorderFile = tree.findFile(oldFileName);
                    if (recorderFile != null) {
                        String finalName = newName + ".mp3";
                        try {
                            Uri renamedUri = DocumentsContract.renameDocument(
                                recorderFile.a.getContentResolver(),
                                recorderFile.b,
                                finalName);
                            // A null result counts as failure; on success the entry keeps the
                            // returned Uri, because a renamed document can get a new one.
                            if (renamedUri != null) {
                                recorderFile.b = renamedUri; // 更新 URI 以维持后续引用
                                renameOk = true;
                            }
                        } catch (Exception e) {
                            renameOk = false;
                        }
                        // Runs whether or not the rename worked, copying the entry's current Uri
                        // into the list item.
                        RecorderListAdapter.recorderItems.get(which).uri = recorderFile.b;
                    }
                }
            }

            // Refresh the list if the rename succeeded
            if (renameOk) {
                // Here the reload runs on the calling thread, while updateDisplayName posts it to
                // the handler.
                if (owner.recorderAdapter != null) {
                    owner.recorderAdapter.loadRecordings();
                    owner.recorderAdapter.notifyDataSetChanged();
                }
                RadioApplication.showShortToast(owner.getActivityContext(), R.string.update_success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            owner.handler.sendEmptyMessage(101);
        }
    }

    /**
     * Static route into the private updateDisplayName for code outside this class.
     */
    public static void applyRename(final RenameFileTask task,
                                   final String newName,
                                   final Uri uri) {
        task.updateDisplayName(uri, newName);
    }
}
