/*
 * Stand-in for the device's media scanner on Robolectric (registered in robolectric.properties): a
 * scanned file gets an id in the media library, and the caller hears on the main looper that its
 * scan completed.
 */
package standin;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {

    private static long sLastId;

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes, final MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback != null && paths != null) {
            for (final String path : paths) {
                final long id = ++sLastId;
                new Handler(Looper.getMainLooper()).post(() ->
                        callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
            }
        }
    }
}
