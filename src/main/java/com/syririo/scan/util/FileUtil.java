package com.syririo.scan.util;

import java.io.File;

public class FileUtil {

    /**
     * The file's name without its folder and its last extension, for example
     * "/LearnScan/LearnScanPhoto/learn_scan_20190404113826.jpg" gives "learn_scan_20190404113826".
     * A name without a dot, or whose only dot is the first character, comes back whole.
     */
    public static String getFileNameExceptExt(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            return name.substring(0, dot);
        }
        return name;
    }

    /**
     * Deletes the file at path. Returns false for a null or empty path, a missing file, or a
     * failed delete.
     */
    public static boolean deleteFile(String path) {
        if (StringUtil.isNull(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
