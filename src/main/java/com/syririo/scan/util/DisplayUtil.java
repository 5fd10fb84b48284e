package com.syririo.scan.util;

public class DisplayUtil {

    /**
     * The height that keeps the originalWidth to originalHeight ratio at the given width, rounded
     * down. A 720 px width at 1080 x 1440 gives 960.
     */
    public static int getRadioHeightFromOrginalSize(int width, int originalWidth, int originalHeight) {
        return (int) ((long) width * originalHeight / originalWidth);
    }
}
