package com.syririo.scan;

import android.os.Environment;

/**
 * App-wide folder paths. Both are absolute paths without a trailing slash, so callers append "/"
 * and a file name, or pass the folder to new File(folder, name). LoadingActivity creates both
 * folders at start through ImageUtil.createFolder.
 */
public class AppConstant {
    /**
     * Scanned notes are saved here, for example
     * /storage/emulated/0/LearnScan/LearnScanPhoto/learn_scan_20190404120000.jpg.
     */
    public static final String FULL_SAVE_PHOTO_FOLD_NAME =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/LearnScan/LearnScanPhoto";

    /**
     * Working copies such as the blue-line PNG made for an upload are written here.
     */
    public static final String FULL_SAVE_TEMP_FOLD_NAME =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/LearnScan/LearnScanTemp";
}
