package com.syririo.scan.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtil {

    /**
     * Creates the folder relativePath under external storage, for example "/LearnScan/LearnScanTemp"
     * gives /storage/emulated/0/LearnScan/LearnScanTemp. Missing parents are created too. Returns
     * whether the folder exists afterwards.
     */
    public static boolean createFolder(String relativePath) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.isDirectory();
    }

    /**
     * The media store content URI of an image file, for example
     * content://media/external/images/media/42 for the row whose DATA is path.
     * A null cursor throws NullPointerException, and a path with no row throws
     * CursorIndexOutOfBoundsException; callers catch both.
     */
    @SuppressWarnings("deprecation")
    public static Uri getUriFromPath(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ?",
                new String[]{path},
                null);
        try {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
