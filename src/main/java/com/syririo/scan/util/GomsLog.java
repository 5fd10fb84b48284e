package com.syririo.scan.util;

import android.util.Log;

/**
 * Debug logging that can be switched off for the whole app. LoadingActivity turns it off at
 * start.
 */
public class GomsLog {
    /**
     * While true, d() writes to the Android log; while false, d() does nothing.
     */
    public static boolean mDebugLog = true;

    public static void d(String tag, String msg) {
        if (mDebugLog) {
            Log.d(tag, msg);
        }
    }
}
