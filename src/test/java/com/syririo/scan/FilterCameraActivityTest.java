/*
 * Opens FilterCameraActivity from the share item in SignupActivity's menu. A sample photo is then
 * passed in as the camera result, and the test checks that choosing spinner entry 5 sets a neon
 * filter holding a bitmap as wide as that photo.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.cyberagent.android.gpuimage.GPUImageNeonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterCameraActivityTest extends PhoneTestCase {
    @Test
    public void photoFromTheCameraAppShowsThroughThePickedFilter() throws Exception {
        // GPUImage refuses a device without OpenGL ES 2.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 stands for
        // OpenGL ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        shadowOf(signup).clickMenuItem(R.id.action_share);
        Intent intent = waitForStarted(signup);
        assertEquals(FilterCameraActivity.class.getName(), intent.getComponent().getClassName());

        FilterCameraActivity activity = Robolectric.buildActivity(FilterCameraActivity.class, intent).setup().get();
        takePhoto(activity, sampleNote());
        Spinner spinner = activity.findViewById(R.id.spinner_filter);
        // Spinner entry 5 is expected to map to GPUImageNeonFilter. The filter is set after the
        // selection, so the test waits for it.
        spinner.setSelection(5);
        waitFor("the pick", () -> ((GPUImageView) activity.findViewById(R.id.giv_filter)).getFilter() instanceof GPUImageNeonFilter);

        GPUImageNeonFilter neon = (GPUImageNeonFilter) ((GPUImageView) activity.findViewById(R.id.giv_filter)).getFilter();
        // The filter's bitmap keeps the photo's full width.
        assertEquals(sampleNote().getWidth(), neon.getBitmap().getWidth());
    }
}
