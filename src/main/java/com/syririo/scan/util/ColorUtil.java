/*
 * Helpers that parse color strings and read the bitmap color under a touch point in an ImageView.
 */
package com.syririo.scan.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

public class ColorUtil {
    private static final String TAG = "ColorUtil";

    public static int setParseColor(String colorstring) {
        return Color.parseColor(colorstring);
    }

    /**
     * Scales the touch point by the bitmap-to-view size ratio, as if the bitmap filled the view.
     * For example, a 500-wide view showing a 1000-wide bitmap, touched at x 100, reads column 200.
     * A touch outside the view returns the platform's light background color.
     */
    public static int getProjectedColor(ImageView imageView, Bitmap bitmap, int touchX, int touchY) {
        int color;

        if (touchX < 0 || touchY < 0 || touchX >= imageView.getWidth() || touchY >= imageView.getHeight())
            color = imageView.getResources().getColor(android.R.color.background_light);
        else {
            double ratioX = (double) bitmap.getWidth() / imageView.getWidth();
            double ratioY = (double) bitmap.getHeight() / imageView.getHeight();

            int bx = (int) (touchX * ratioX);
            int by = (int) (touchY * ratioY);
            color = bitmap.getPixel(bx, by);
        }
        return color;
    }
}
