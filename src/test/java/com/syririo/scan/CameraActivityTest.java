/*
 * Tests CameraActivity's handling of the camera app's result. With a photo, it starts
 * ScanPreviewActivity with a non-empty file in the temp folder and finishes. With a cancel, it
 * only finishes.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraActivityTest extends PhoneTestCase {
    @Test
    public void photoFromTheCameraAppOpensTheScanPreview() throws Exception {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);

        takePhoto(activity, sampleNote());

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File photo = new File(preview.getStringExtra(ScanPreviewActivity.EXT_PHOTO_PATH));
        assertEquals(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, photo.getParent());
        assertTrue(photo.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPhotoClosesTheScreen() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);

        // The cancel is delivered as the result for the intent the activity itself started.
        shadowOf(activity).receiveResult(waitForStarted(activity), Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
    }
}
