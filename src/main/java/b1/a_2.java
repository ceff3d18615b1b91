package b1;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * The shrinker's name for androidx's tree DocumentFile (documentfile): b(Context, Uri) is
 * fromTreeUri, a(String) is findFile, and the fields a and b are the document's Context and Uri.
 */
public class a_2 {
    public final Context a;
    public Uri b;
    private final DocumentFile file;

    private a_2(Context context, DocumentFile file) {
        this.a = context;
        this.b = file.getUri();
        this.file = file;
    }

    /** The document tree under treeUri, or null when it cannot be opened. */
    public static a_2 b(Context context, Uri treeUri) {
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        return tree == null ? null : new a_2(context, tree);
    }

    /** The child document with this display name, or null. */
    public a_2 a(String displayName) {
        DocumentFile child = file.findFile(displayName);
        return child == null ? null : new a_2(a, child);
    }
}
