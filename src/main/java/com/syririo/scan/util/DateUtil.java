package com.syririo.scan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current local time as yyyyMMddHHmmss, for example "20190404113826", for file names such
     * as learn_scan_20190404113826.jpg. Two calls within the same second give the same stamp.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
