/*
 * Builds a timestamped JPEG path in LearnScanTemp and shares it with the camera app as a content
 * URI with write permission. It then waits for the result under REQUEST_TAKE_PHOTO. On success
 * onPhotoTaken runs; subclasses override it to use mPhotoPath themselves. Any other result ends
 * the activity.
 */
package com.syririo.scan;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.syririo.scan.util.DateUtil;

import java.io.File;

/**
 * Takes a photo with the phone's camera app into LearnScanTemp, then opens ScanPreviewActivity
 * with it. A cancelled photo closes the screen.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_TAKE_PHOTO = 601;

    /**
     * Set in onCreate before the camera starts. Read by onPhotoTaken, both here and in
     * FilterCameraActivity.
     */
    protected String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File photo = new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, "learn_scan_" + DateUtil.getCurrentDateTime() + ".jpg");
        mPhotoPath = photo.getAbsolutePath();

        // The camera app writes into the file through the FileProvider declared in the manifest.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        if (resultCode == RESULT_OK) {
            onPhotoTaken();
        } else {
            finish();
        }
    }

    /**
     * Sends "CAMERA" as the source plus the file path to the preview, then finishes so that back
     * skips this screen.
     */
    protected void onPhotoTaken() {
        Intent intent = new Intent(this, ScanPreviewActivity.class);
        intent.putExtra(ScanPreviewActivity.EXT_PHOTO_FROM, "CAMERA");
        intent.putExtra(ScanPreviewActivity.EXT_PHOTO_PATH, mPhotoPath);
        startActivity(intent);
        finish();
    }
}
