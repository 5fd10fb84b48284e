/*
 * Extends the camera flow. super.onCreate has already started the capture before this class sets
 * its own layout with a GPUImageView and a filter spinner. Overriding onPhotoTaken keeps the user
 * here instead of moving on to ScanPreviewActivity: the photo is decoded into mPhoto and shown in
 * the view. Each spinner choice builds a new filter for its position and applies it to the view.
 */
package com.syririo.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import jp.co.cyberagent.android.gpuimage.GPUImageBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFastPseudoGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGomsPixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHDFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMangaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonetFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNeonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNeonSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Takes a photo as CameraActivity does and shows it through the filter picked in the spinner, in
 * the order of the filter_names array.
 */
public class FilterCameraActivity extends CameraActivity {
    private GPUImageView mGpuImageView;
    /**
     * The decoded photo. It is also handed to the filters that need a second input, and stays null
     * until a photo is taken.
     */
    private Bitmap mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_camera);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.filter_camera));

        mGpuImageView = (GPUImageView) findViewById(R.id.giv_filter);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_filter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                mGpuImageView.setFilter(createFilter(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onPhotoTaken() {
        // Decoded at full size from the file the camera wrote to mPhotoPath.
        mPhoto = BitmapFactory.decodeFile(mPhotoPath);
        mGpuImageView.setImage(mPhoto);
    }

    /**
     * The two-input filters and the neon sketch take the photo itself as their second texture.
     */
    GPUImageFilter createFilter(int position) {
        switch (position) {
            case 0:
                return new GPUImageBlurFilter();
            case 1:
                return new GPUImageFastPseudoGaussianBlurFilter();
            case 2:
                return withPhoto(new GPUImageHDFilter());
            case 3:
                return new GPUImageMangaFilter();
            case 4:
                return new GPUImageMonetFilter();
            case 5:
                return withPhoto(new GPUImageNeonFilter());
            case 6:
                return new GPUImageNeonSketchFilter(1.0f, mPhoto);
            // Position 7 and any higher position fall through to the pixelation filter.
            default:
                return new GPUImageGomsPixelationFilter(new PointF(0.5f, 0.5f), new PointF(0.05f, 0.05f));
        }
    }

    /**
     * Sets mPhoto as the filter's second texture and returns the same filter, so the call fits
     * inline in the switch.
     */
    private GPUImageFilter withPhoto(GPUImageTwoInputFilter filter) {
        filter.setBitmap(mPhoto);
        return filter;
    }
}
