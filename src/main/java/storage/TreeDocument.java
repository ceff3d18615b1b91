package storage;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A document of a picked tree (androidx.documentfile's DocumentFile): fromTreeUri and findFile as
 * DocumentFile has them; the fields a and b are the document's Context and Uri, and the renaming
 * code sets b to the renamed document's Uri.
 */
public class TreeDocument {
    public final Context a;
    public Uri b;
    private final DocumentFile file;

    private TreeDocument(Context context, DocumentFile file) {
        this.a = context;
        this.b = file.getUri();
        this.file = file;
    }

    /** The document tree under treeUri, or null when it cannot be opened. */
    public static TreeDocument fromTreeUri(Context context, Uri treeUri) {
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        return tree == null ? null : new TreeDocument(context, tree);
    }

    /** The child document with this display name, or null. */
    public TreeDocument findFile(String displayName) {
        DocumentFile child = file.findFile(displayName);
        return child == null ? null : new TreeDocument(a, child);
    }
}
