package com.syririo.scan.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows text in a short toast. Must be called on the UI thread.
     */
    public static void CreateDefaultToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
