package com.syririo.scan.util;

import android.os.Build;
import android.text.Html;

public class StringUtil {

    /**
     * True for null and for the empty string. A string of blanks is not null here.
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * Parses a decimal integer, for example "200" gives 200. Null, an empty string or any text
     * that is not a number gives 0.
     */
    public static int stringToInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    /**
     * Cuts text longer than max characters to its first max characters plus "...". With max 12,
     * "Scanning your first note" becomes "Scanning you...". Shorter text and null come back
     * unchanged.
     */
    public static String omit(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }

    /**
     * Reads the text as HTML, so tags such as &lt;b&gt; are styled and entities decoded. Null
     * gives an empty text.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence textToHtml(String text) {
        if (text == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }
}
