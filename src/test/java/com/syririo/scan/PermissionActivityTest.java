/*
 * Starts PermissionActivity with both storage permissions denied. It checks that the screen shows
 * its notice and asks for both permissions, and that a granted result opens AuthActivity and marks
 * the session as started with permission. The grant is given on the app shadow before
 * onRequestPermissionsResult is called, so any permission check the activity makes then finds the
 * permissions granted.
 */
package com.syririo.scan;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.syririo.scan.controller.SessionController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class PermissionActivityTest extends PhoneTestCase {
    @Test
    public void noticeShowsWhileStorageIsMissingAndTheGrantOpensAuth() {
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);

        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);

        TextView notice = activity.findViewById(R.id.tv_app_permission_alert);
        assertTrue(notice.getText().toString().contains("needs access to storage"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        // Robolectric records the permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS; the next call returning null shows that nothing else was
        // started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(storage);
        // The result is delivered with the request code the activity itself used and both results
        // set to PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});

        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SessionController session = new SessionController(app);
        assertTrue(session.isAppStart());
        assertTrue(session.isPermission());
    }
}
