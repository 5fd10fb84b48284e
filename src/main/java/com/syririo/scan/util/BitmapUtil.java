/*
 * Static helpers that read image dimensions, decode, blur, crop, scale and recolor bitmaps. Both
 * blurs copy the pixels into an int ARGB array and run a one-dimensional filter on it twice. Each
 * pass writes its output transposed, so the second call, with width and height swapped, filters
 * what were the columns and restores the original orientation. Bounds-only decoding reads width
 * and height without allocating pixel memory. The getRect helpers reduce four x,y points to their
 * bounding box.
 */
package com.syririo.scan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private final static String TAG = "BitmapUtil";

    /**
     * Masks and shifts for pulling channels out of packed ARGB ints; alpha is taken with a literal
     * shift of 24 instead.
     */
    private static final int RED_MASK = 0x00FF0000;
    private static final int GREEN_MASK = 0x0000FF00;
    private static final int BLUE_MASK = 0x000000FF;

    private static final int GREEN_MASK_SHIFT = 8;
    private static final int RED_MASK_SHIFT = 16;

    /**
     * Returns null when the file cannot be decoded, as BitmapFactory.decodeFile does.
     */
    public static Bitmap getImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // With bounds-only decoding no bitmap is built; only outWidth and outHeight are filled,
        // and those are returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Applies a box blur with radius 8 (a 17-pixel window) horizontally, then vertically, and
     * returns a new ARGB_8888 bitmap; the input bitmap is not modified. After each iteration the
     * result is back in pixels, because the second pass writes into it.
     */
    public static Bitmap blur(Bitmap bitmap) {
        Bitmap bitmap2;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int pixels[] = new int[width * height];
        int pixels2[] = new int[width * height];


        bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    // 결과 Bitmap 이미지 만들기

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);  // 배열에 실제 pixel 값들을 저장. 이게 우리가 조작할 대상임.

        int radius = 8;
        int iterations = 1;        // 하향 처리를 할 횟수. 몇 번 하느냐에 따라 blur의 농도가 달라진다.


        for (int i = 0; i < iterations; i++) {
            blur(pixels, pixels2, width, height, radius);    // 좌우로 radius 폭을 적용하면서 블러 처리
            blur(pixels2, pixels, height, width, radius);    // 90도 회전된 이미지에 대해 좌우로 radius 폭을 적용하면서 블러 처리(=아래 위 처리)
        }

        bitmap2.setPixels(pixels, 0, width, 0, 0, width, height);        // 결과 이미지를 bitmap2에 저장.

        return bitmap2;
    }

    /**
     * Runs a sliding-window average along each row of a width x height image. The first window sum
     * is built with edge pixels repeated. For each x the average is then written, and the sum is
     * updated by adding the pixel radius+1 to the right and dropping the one radius to the left,
     * both clamped to the row. Output lands in pixels2 at index y + x*height, so the result is
     * transposed.
     */
    private static void blur(int[] pixels, int[] pixels2, int width, int height, int radius) {
        int lastPixel = width - 1;
        int windowSize = 2 * radius + 1;        // 한 좌표를 기준으로 좌우 이웃을 합칠 때 엮을 이웃 픽셀의 수.
        // A channel sum never exceeds windowSize*255, so windowSize*256 entries cover every sum.
        // With radius 8 that is 4352 entries, and the all-255 sum 4335 maps to 255.
        int windowDivMappingSize = windowSize * 256;
        int windowDivMapping[] = new int[windowDivMappingSize];  //윈도우 범위내에 있는 픽셀값들의 합을 흐리게 할 픽셀의 수로 나누기 위한 매핑 생성

        for (int i = 0; i < windowDivMappingSize; i++)            // 맵핑용 데이터 생성
            windowDivMapping[i] = i / windowSize;

        // 윈도우 크기에 따라 윈도우 안에 있는 픽셀들을 합해야 하는 픽셀로 나눠야 하므로
        // 윈도우 크기로 나눈 결과값을 R,G,B,A별로 저장해 두는 루핑
        int redChannel, greenChannel, blueChannel, alphaChannel;  // 윈도우내 픽셀들의 R,G,B,A 값들의 합을 저장할 변수

        int rgb;
        int linePos = 0;    // 현재 작업하고 있는 라인의 선두 픽셀 위치(relative 값)
        int centerPixel;

        for (int y = 0; y < height; y++) {
            redChannel = greenChannel = blueChannel = alphaChannel = 0;
            for (int i = -radius; i <= radius; i++) {
                // Window positions off the row repeat its first or last pixel. With radius 8 at
                // x=0, the first pixel is counted nine times.
                rgb = pixels[linePos + clamp(i, 0, lastPixel)];

                alphaChannel += (rgb >> 24) & 0xFF;
                redChannel += (rgb >> RED_MASK_SHIFT) & 0xFF;
                greenChannel += (rgb >> GREEN_MASK_SHIFT) & 0xFF;
                blueChannel += rgb & BLUE_MASK;
            }

            centerPixel = y;
            for (int x = 0; x < width; x++) {
                pixels2[centerPixel] = windowDivMapping[alphaChannel] << 24 |
                        windowDivMapping[redChannel] << RED_MASK_SHIFT |
                        windowDivMapping[greenChannel] << GREEN_MASK_SHIFT |
                        windowDivMapping[blueChannel];

                int targetPixelIndex = x + radius + 1;
                if (targetPixelIndex > lastPixel)
                    targetPixelIndex = lastPixel;        // 이미지의 우측 끝을 벗어나지 않도록 방어하는 부분

                int sourcePixelIndex = x - radius;
                if (sourcePixelIndex < 0)
                    sourcePixelIndex = 0;        // 이미지의 좌측 끝을 벗어나지 않도록 방어하는 부분

                int sourcePixel = pixels[linePos + sourcePixelIndex];
                int targetPixel = pixels[linePos + targetPixelIndex];

                alphaChannel = alphaChannel + ((targetPixel >> 24) & 0xFF) - ((sourcePixel >> 24) & 0xFF);
                // Masking before subtracting keeps each difference a multiple of the channel's
                // place value, so the arithmetic shift yields the exact signed change. For
                // example, red 0x10 entering and 0x30 leaving gives (0x100000 - 0x300000) >> 16 =
                // -0x20.
                redChannel = redChannel + (((targetPixel & RED_MASK) - (sourcePixel & RED_MASK)) >> RED_MASK_SHIFT);
                greenChannel = greenChannel + (((targetPixel & GREEN_MASK) - (sourcePixel & GREEN_MASK)) >> GREEN_MASK_SHIFT);
                blueChannel = blueChannel + ((targetPixel & BLUE_MASK) - (sourcePixel & BLUE_MASK));
                // Adding height moves one step down the current output column.
                centerPixel += height;
            }

            linePos += width;
        }

    }

    /**
     * options must already hold outWidth and outHeight, such as from a bounds-only decode.
     * Example: 4000x3000 with a 1000x1000 request tries 1 (3000 > 1000), then 2 (1500 x 2000),
     * then 4 (750 x 1000 fits) and returns 4. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(
            @NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate the smallest inSampleSize value that is a power of 2 and makes both
            // height and width no larger than the requested height and width.
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Runs the 9-tap kernel twice through gaussianBlurFilter; each pass writes its output
     * transposed, so the second call swaps width and height. The result is always opaque.
     */
    public static Bitmap gaussianBlur(Bitmap bitmap) {
        int out_rgb[], width, height;

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        GomsLog.d(TAG, "gaussianBlur(): input: " + width + " x " + height);

        out_rgb = new int[width * height];
        int[] out_rgb2 = new int[width * height];
        bitmap.getPixels(out_rgb, 0, width, 0, 0, width, height);

        gaussianBlurFilter(out_rgb, out_rgb2, width, height);
        gaussianBlurFilter(out_rgb2, out_rgb, height, width);

        return Bitmap.createBitmap(out_rgb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each output pixel is the weighted sum of nine horizontal neighbours, written to index y +
     * x*height so that input rows become output columns. Input alpha is ignored.
     */
    private static void gaussianBlurFilter(int in_rgb[], int[] out_rgb, int width, int height) {
        int pixel, newPixel;
        // The weights sum to 256, so shifting a weighted sum right by 8 divides it back into
        // 0..255; for example, all neighbours at 255 give 65280 >> 8 = 255.
        int GaussianCube[] = {13, 23, 32, 39, 42, 39, 32, 23, 13};

        for (int y = 0, rgbCenter = 0; y < height; y++, rgbCenter += width) {
            for (int x = 0, oyCnt = y; x < width; x++, oyCnt += height) {
                int weight, r, g, b;
                r = 0;
                g = 0;
                b = 0;

                // Example of the wrap: width 100, x=0, ikx=-4 gives (-4 % 100 + 100) % 100 = 96.
                for (int ikx = -4; ikx <= 4; ikx++) {
                    // Neighbours past either edge wrap to the other end of the row, for any
                    // width.
                    pixel = in_rgb[((x + ikx) % width + width) % width + rgbCenter];
                    weight = GaussianCube[ikx + 4];
                    r += weight * ((pixel & RED_MASK) >> RED_MASK_SHIFT);
                    g += weight * ((pixel & GREEN_MASK) >> GREEN_MASK_SHIFT);
                    b += weight * ((pixel & BLUE_MASK));
                }

                newPixel = (0xff000000) |
                        ((r >> 8) << RED_MASK_SHIFT) |
                        ((g >> 8) << GREEN_MASK_SHIFT) |
                        b >> 8;

                out_rgb[oyCnt] = newPixel;
            }
        }
    }

    /**
     * Null is ignored, and an IOException from close is printed and not rethrown, so the helper
     * can be called from a finally block without a try of its own.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the image header through the content resolver. The Rect has left and top 0, with
     * right and bottom set to the width and height. If the Uri cannot be opened, the exception is
     * printed and an all-zero Rect is returned; the stream is closed in either case.
     */
    public static Rect getBitmapBounds(Context context, Uri imageUri) {
        Rect bounds = new Rect();
        InputStream is = null;

        try {
            is = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            bounds.right = options.outWidth;
            bounds.bottom = options.outHeight;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeStream(is);
        }

        return bounds;
    }

    private static int clamp(int val, int min, int max) {
        if (val < min) {
            val = min;
        } else if (val > max) {
            val = max;
        }
        return val;
    }

    /**
     * Passing null as dest makes the four-argument form allocate a bitmap of the target size.
     */
    public static Bitmap centerCrop(Bitmap src, int pxWidth, int pxHeight) {
        return centerCrop(null, src, pxWidth, pxHeight);
    }

    /**
     * Scales src uniformly so it covers the whole pxWidth x pxHeight target, centers it and cuts
     * off the overflow on one axis. If src already has the target size, the same src object is
     * returned. A dest that is passed in is drawn over without being cleared first.
     */
    public static Bitmap centerCrop(Bitmap dest, Bitmap src, int pxWidth, int pxHeight) {
        if (src.getWidth() == pxWidth && src.getHeight() == pxHeight) {
            return src;
        }

        Matrix m = new Matrix();
        float dx = 0;
        float dy = 0;
        float scale = 1;

        // This cross-multiplied comparison is true when src is relatively wider than the target,
        // so its height is matched and its sides are trimmed. Example: 200x100 into 100x100 gives
        // scale 1 and dx = (100 - 200) * 0.5 = -50, which cuts 50 pixels from each side.
        if (src.getWidth() * pxHeight > pxWidth * src.getHeight()) {
            scale = (float) pxHeight / src.getHeight();
            dx = (pxWidth - src.getWidth() * scale) * 0.5f;

        } else {
            scale = (float) pxWidth / src.getWidth();
            dy = (pxHeight - src.getHeight() * scale) * 0.5f;
        }

        m.setScale(scale, scale);
        m.postTranslate(Math.round(dx), Math.round(dy));

        if (dest == null) {
            dest = Bitmap.createBitmap(pxWidth, pxHeight, src.getConfig());
        }
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);

        canvas.drawBitmap(src, m, paint);
        return dest;
    }

    /**
     * outVal holds four points as x0,y0,x1,y1,x2,y2,x3,y3, so even indices are x and odd ones y.
     * These helpers return the edges, size and center of the axis-aligned box that encloses the
     * points.
     */
    static float getRectLeft(float outVal[]) {
        return Math.min(outVal[0], Math.min(outVal[2], Math.min(outVal[4], outVal[6])));
    }

    static float getRectTop(float outVal[]) {
        return Math.min(outVal[1], Math.min(outVal[3], Math.min(outVal[5], outVal[7])));
    }

    static float getRectRight(float outVal[]) {
        return Math.max(outVal[0], Math.max(outVal[2], Math.max(outVal[4], outVal[6])));
    }

    static float getRectBottom(float outVal[]) {
        return Math.max(outVal[1], Math.max(outVal[3], Math.max(outVal[5], outVal[7])));
    }

    static float getRectWidth(float outVal[]) {
        return getRectRight(outVal) - getRectLeft(outVal);
    }

    static float getRectHeight(float outVal[]) {
        return getRectBottom(outVal) - getRectTop(outVal);
    }

    static float getRectCenterX(float outVal[]) {
        return (getRectRight(outVal) + getRectLeft(outVal)) / 2;
    }

    static float getRectCenterY(float outVal[]) {
        return (getRectBottom(outVal) + getRectTop(outVal)) / 2;
    }

    /**
     * Stretches src to exactly newWidth x newHeight without keeping its aspect ratio: src is drawn
     * centered on (px, py), and the canvas scales about that same point. Example: 200x100 to
     * 100x100 gives scales 0.5 and 1, and src is drawn at (-50, 0). Its left edge -50 maps to 50 +
     * 0.5*(-50 - 50) = 0, and its right edge 150 maps to 100.
     */
    public static Bitmap resizeBitmap(Bitmap src, int newWidth, int newHeight) {
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scalewidth = (float) newWidth / src.getWidth();
        float scaleheight = (float) newHeight / src.getHeight();
        float px = newWidth / 2.f;
        float py = newHeight / 2.f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scalewidth, scaleheight, px, py);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(src, px - (src.getWidth() / 2), py - (src.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return resizedBitmap;
    }

    /**
     * Recolors every pixel through convertRGB_A3 into a new ARGB_8888 bitmap of the same size; src
     * is left unchanged.
     */
    public static Bitmap removedBlackwihtBlue(Bitmap src) {
        Bitmap dstBitmap;

        // 이미지 크기를 읽어들인다.
        int width = src.getWidth();
        int height = src.getHeight();
        int stride = src.getWidth();

        dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    // 결과 Bitmap 이미지 만들기
        //RR,GG,BB값성분들을 추출하기 위해서는 Integer 개체{int(32bits)}로 원본이미지의 배열픽셀값들을 불러들여야 한다.

        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, stride, 0, 0, width, height);  // 배열에 실제 pixel 값들을 저장. 이게 우리가 조작할 대상임.


        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = convertRGB_A3(pixels[i]);
        }

        dstBitmap.setPixels(pixels, 0, stride, 0, 0, width, height);        // 결과 이미지를 dstBitmap에 저장.

        return dstBitmap;
    }

    /**
     * Keeps alpha and sets the dominant channel among green, red or blue to 255, with the other
     * two set to a brightness value. Green or red wins only when it exceeds blue by more than 10,
     * so grays and blacks come out blue. Fully transparent input returns opaque white.
     */
    public static int convertRGB_A3(int color) {
        int A = (color >> 24) & 0xff; // or color >>> 24
        int R = (color >> 16) & 0xff;
        int G = (color >> 8) & 0xff;
        int B = (color >> 0) & 0xff;

        // cie luminance 공식 적용
        float Lum = (R * 0.2126f) + (G * 0.7152f) + (B * 0.0722f);
        // Compresses luminance 0..255 into 111..238. Opaque black has Lum 0, which becomes 111,
        // and gives (111, 111, 255). Pure red has Lum of about 54.2, which becomes 138, and gives
        // (255, 138, 138).
        Lum = Lum / 2 + 111;

        int r, g, b;
        // When R equals G, the red branch is taken.
        if (R < G) {
            if (G > B + 10) {
                r = (int) Lum;
                g = 0xff;
                b = (int) Lum;
            } else {
                r = (int) Lum;
                g = (int) Lum;
                b = 0xff;
            }
        } else {
            if (R > B + 10) {
                r = 0xff;
                g = (int) Lum;
                b = (int) Lum;
            } else {
                r = (int) Lum;
                g = (int) Lum;
                b = 0xff;
            }
        }

        // 완전히 투명한 픽셀은 흰색으로
        if (A == 0)
            return Color.WHITE;

        return ((A << 24) & 0xff000000) | ((r << 16) & 0x00ff0000) | ((g << 8) & 0x0000ff00) | (b & 0x000000ff);
    }
}
