package com.syririo.scan;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's media scanner, played on the test side: each scanned image becomes a row of
 * MediaStoreProvider, and the listener hears of it on the main thread, as a scanner reports back
 * after the call.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(Media.DATA, path);
            values.put(Media.DISPLAY_NAME, file.getName());
            values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(Media.DATE_TAKEN, file.lastModified());
            values.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            values.put(Media.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
            Uri uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
