/*
 * Exercises the scan filing form. openForm writes a sample JPEG, launches ScanFormActivity on it
 * with the extras the preview screen passes, and waits until the activity has written a blueprint
 * PNG and filled its class and unit spinners. Tests then change the class, confirm sending through
 * the BasicDialog, and inspect the multipart upload that ScanServer records. They also check the
 * toasts, whether the blueprint was deleted and whether the form finished. The active network type
 * is set through the ConnectivityManager shadow, so both the Wi-Fi path and the ask-first mobile
 * path can be reached.
 */
package com.syririo.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.syririo.scan.controller.SessionController;
import com.syririo.scan.dialog.BasicDialog;
import com.syririo.scan.model.AcademyClassAllBeanS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ScanServer;

/** ScanFormActivity: the saved scan filed under class, unit and week and sent to the server. */
public class ScanFormActivityTest extends PhoneTestCase {
    // Not static: AppConstant takes its folders from the external storage that setUpPhone sets.
    private final File photo = new File(SDCARD, "LearnScan/LearnScanPhoto/learn_scan_20190404120000.jpg");
    /**
     * Expected path of the blueprint made from photo. openForm deletes it first, so when it
     * appears later the activity must have written it.
     */
    private final File blueprint = new File(SDCARD, "LearnScan/LearnScanTemp/learn_scan_20190404120000_blueprint.png");

    /**
     * Makes the given type (TYPE_WIFI or TYPE_MOBILE) the active, connected network, which decides
     * whether sending asks first.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The form as ScanPreviewActivity opens it on the saved scan, once its lists are in. */
    private ScanFormActivity openForm() throws IOException {
        // Deleting first means a blueprint left by an earlier test can't end the wait below.
        blueprint.delete();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A quality-90 JPEG of sampleNote becomes the scan that the form reads.
            sampleNote().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ScanFormActivity form = formOn(photo);
        // length() is 0 for a missing file, so the wait ends only once the blueprint has content.
        waitFor("the blueprint", () -> blueprint.length() > 0);
        waitForUnits(form, null);
        return form;
    }

    private ScanFormActivity formOn(File scan) {
        // The width and height extras are fixed at 1080 x 1440 whatever the file holds; formOn is
        // also called on a file that doesn't exist, to reach the no-blueprint path.
        Intent intent = new Intent(app, ScanFormActivity.class)
                .putExtra(ScanFormActivity.EXT_PHOTO_FROM, "CAMERA")
                .putExtra(ScanFormActivity.EXT_PHOTO_PATH, scan.getPath())
                .putExtra(ScanFormActivity.EXT_PHOTO_WIDTH, 1080)
                .putExtra(ScanFormActivity.EXT_PHOTO_HEIGHT, 1440);
        return Robolectric.buildActivity(ScanFormActivity.class, intent).setup().get();
    }

    /** Until the unit spinner shows units (of the class, if given) and has reported its choice. */
    private static void waitForUnits(ScanFormActivity form, String classIdx) {
        Spinner units = form.findViewById(R.id.spinner_unit);
        // With a classIdx, the wait lasts until the selected unit belongs to that class, so a unit
        // list left from the previous class can't end it.
        waitFor("the units", () -> units.getSelectedView() != null
                && (classIdx == null || classIdx.equals(((AcademyClassAllBeanS) units.getSelectedItem()).getClassIdx())));
        shadowOf(Looper.getMainLooper()).idle(); // a spinner reports its choice after its layout
    }

    /** Send, then "yes" in the confirm dialog (its buttons answer as the finger lifts). */
    private static void sendAndConfirm(ScanFormActivity form) {
        form.findViewById(R.id.llt_send).performClick();
        // The latest dialog must be the BasicDialog confirm; any other dialog fails the test here
        // rather than at the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof BasicDialog);
        // Down time and event time are both now, so the event is a lone lift at point (1,1) inside
        // the confirm button.
        long now = SystemClock.uptimeMillis();
        confirm.findViewById(R.id.llt_custom_dialog_confirm)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The dialog has closed, which shows the confirm was handled.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void sendsTheScanItsBlueprintAndTheFormOnWifi() throws Exception {
        new SessionController(app).setUserIdx("1");
        network(ConnectivityManager.TYPE_WIFI);
        ScanFormActivity form = openForm();
        // Lets the form's loading thread finish before the spinners are read.
        waitForLoadThreadToEnd(ScanFormActivity.class);

        // One entry a class of academy 1; the units are those of the chosen class.
        Spinner classes = form.findViewById(R.id.spinner_class), units = form.findViewById(R.id.spinner_unit);
        Set<String> classIdx = new HashSet<>();
        for (int i = 0; i < classes.getCount(); i++) {
            classIdx.add(((AcademyClassAllBeanS) classes.getItemAtPosition(i)).getClassIdx());
        }
        assertEquals(3, classes.getCount());
        assertEquals(new HashSet<>(Arrays.asList("10", "20", "30")), classIdx);
        // Picks the class after the current one, wrapping round: from position 2, (2 + 1) % 3 = 0.
        // The selection always changes, so the units are reloaded.
        int next = (classes.getSelectedItemPosition() + 1) % 3;
        classes.setSelection(next);
        String chosen = ((AcademyClassAllBeanS) classes.getItemAtPosition(next)).getClassIdx();
        waitForUnits(form, chosen);
        // The expected unit count depends on the class picked: 2 for class 20, 3 for the others.
        assertEquals("20".equals(chosen) ? 2 : 3, units.getCount());
        assertEquals(5, ((Spinner) form.findViewById(R.id.spinner_week)).getCount());
        // The blue-line copy of the scan, in LearnScanTemp.
        assertNotNull(BitmapFactory.decodeFile(blueprint.getPath()));
        // The bytes are read before sending because a successful send deletes the blueprint; they
        // are compared with the uploaded part later.
        byte[] blueprintBytes = Files.readAllBytes(blueprint.toPath());

        ((EditText) form.findViewById(R.id.et_scan_memo)).setText("page 12");
        AcademyClassAllBeanS unit = (AcademyClassAllBeanS) units.getSelectedItem();
        // Counting the uploads first puts this send's upload at index sent, even when earlier
        // tests uploaded too.
        int sent = server.uploads().size();
        sendAndConfirm(form);

        waitFor("the upload", () -> server.uploads().size() > sent);
        Map<String, String> upload = server.uploads().get(sent);
        assertEquals("1", upload.get("mbIdx"));
        assertEquals("page 12", upload.get("scanMemo"));
        assertEquals("1", upload.get("acaIdx"));
        assertEquals(unit.getAcaClassIdx(), upload.get("acaClassIdx"));
        assertEquals(chosen, upload.get("classIdx"));
        assertEquals(unit.getClassName(), upload.get("className"));
        assertEquals(unit.getUnitIdx(), upload.get("unitIdx"));
        assertEquals(unit.getUnitName(), upload.get("unitName"));
        // The week spinner is never touched, so its first choice is sent, expected as "1".
        assertEquals("1", upload.get("week"));
        assertEquals(photo.getName(), upload.get("scanFile"));
        assertEquals(blueprint.getName(), upload.get("blueprintFile"));
        // Both files must arrive byte for byte: the scan against the photo on disk, the blueprint
        // against the copy read before sending.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploadBytes(sent, "scanFile"));
        assertArrayEquals(blueprintBytes, server.uploadBytes(sent, "blueprintFile"));

        View done = form.findViewById(R.id.lottie_done);
        waitFor("the done animation", () -> done.getVisibility() == View.VISIBLE);
        // On success the blueprint is deleted and the form finishes; the wait allows both to
        // happen after the animation shows.
        waitFor("the blueprint deleted and the form closed", () -> !blueprint.exists() && form.isFinishing());
    }

    @Test
    public void offWifiItAsksFirstAndAFailedUploadKeepsTheBlueprint() throws Exception {
        new SessionController(app).setUserIdx("1");
        network(ConnectivityManager.TYPE_MOBILE);
        ScanFormActivity form = openForm();
        // The server is stopped before sending, so the upload fails after the mobile-data question
        // is accepted.
        ScanServer.stop();
        try {
            sendAndConfirm(form);
            // Off Wi-Fi, the confirm is followed by an AlertDialog that asks again; the upload
            // starts only on its positive button.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());

            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            String error = form.getString(R.string.alert_send_error);
            waitFor("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            // After a failed upload the blueprint is kept and the form stays open.
            assertTrue(blueprint.exists());
            assertFalse(form.isFinishing());
        } finally {
            ScanServer.start();
        }
    }

    @Test
    public void withoutASignedInMemberItAsksToLogIn() throws Exception {
        // No setUserIdx call here, so no member is signed in.
        network(ConnectivityManager.TYPE_WIFI);
        ScanFormActivity form = openForm();
        int sent = server.uploads().size();

        sendAndConfirm(form);

        // The login toast is checked at once, and the upload count is unchanged, so nothing was
        // sent.
        assertEquals(form.getString(R.string.alert_login_require), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.uploads().size());
        assertTrue(blueprint.exists());
    }

    @Test
    public void withoutItsBlueprintOrItsListsSendingFailsAndSaysSo() throws Exception {
        new SessionController(app).setUserIdx("1");
        network(ConnectivityManager.TYPE_WIFI);
        String error = app.getString(R.string.alert_send_error);
        // The photo can't be read: no blueprint is made.
        File gone = new File(photo.getParent(), "learn_scan_20190404000000.jpg");
        ScanFormActivity form = formOn(gone);
        waitForUnits(form, null);
        sendAndConfirm(form);
        waitFor("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        // The class list can't be had: no unit or week to file the scan under.
        ScanServer.stop();
        try {
            form = formOn(gone);
            waitForLoadThreadToEnd(ScanFormActivity.class);
            sendAndConfirm(form);
            // Exactly two toasts across both forms, one for each failed send; a second error toast
            // is what raised the count from 1.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            ScanServer.start();
        }
    }
}
