/*
 * Runs a Gaussian blur and then the neon filter as one group, in that order. The neon filter's
 * first input is the blurred frame, and its second is the supplied bitmap. setBlur changes only
 * the neon filter's strength.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GPUImageNeonSketchFilter extends GPUImageFilterGroup {
    private int mRadiusLocation;
    private float mRadius;
    GPUImageGaussianBlurGomsFilter mGaussianBlurFilter = null;
    GPUImageNeonFilter mNeonFilter = null;
    private static final String TAG = "GPUImageNeonSketchFilter";

    /**
     * The radius goes only to the neon filter; the blur filter keeps its own defaults.
     */
    public GPUImageNeonSketchFilter(float radius, Bitmap bitmap) {
        super();
        mRadius = radius;

        mGaussianBlurFilter = new GPUImageGaussianBlurGomsFilter();
        addFilter(mGaussianBlurFilter);

        mNeonFilter = new GPUImageNeonFilter();
		mNeonFilter.setBitmap(bitmap);
        mNeonFilter.setRadius(radius);
        addFilter(mNeonFilter);
    }

    public void setBlur(float radius) {
        mNeonFilter.setRadius(radius);
    }

}
