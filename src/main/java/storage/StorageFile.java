package storage;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * androidx.documentfile's DocumentFile under the name the service's file playback
 * (MultiOwnerHandler, message 220) uses: fromTree is DocumentFile.fromTreeUri, findChild is
 * findFile.
 */
public final class StorageFile {

    private final DocumentFile file;

    private StorageFile(DocumentFile file) {
        this.file = file;
    }

    /** The picked document tree, null when it cannot be read. */
    public static StorageFile fromTree(Context context, Uri treeUri) {
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        return tree == null ? null : new StorageFile(tree);
    }

    /** The direct child of that name, null when there is none. */
    public StorageFile findChild(String displayName) {
        DocumentFile child = file.findFile(displayName);
        return child == null ? null : new StorageFile(child);
    }

    public Uri getUri() {
        return file.getUri();
    }
}
