/*
 * Logs to standard output when the media scanner connects and when a scan completes, printing the
 * scanned path and the resulting URI; it keeps no state.
 */
package app.audio.effects;

import android.media.MediaScannerConnection;
import android.net.Uri;

/*
 媒體掃描更新。
*/
public final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient
{
    @Override
    public final void onMediaScannerConnected ()
    {
        System.out.println("---onMediaScannerConnected");
    }
    @Override
    public final void onScanCompleted (String path, Uri uri)
    {
        System.out.println ("---onScanCompleted path:"+path+" ,uri:"+ uri);
    }
}
