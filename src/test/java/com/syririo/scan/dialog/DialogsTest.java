/*
 * Shows the app's custom dialogs on a plain Activity and checks what their listeners report and
 * what they display. Button taps are sent as real touch gestures through the dialog's window, so
 * only a handler that fires on finger-up counts. A shared StringBuilder records each callback as a
 * letter and the dialog type, so one string shows both the order and the number of reports. The
 * progress dialogs are checked only for their layouts, texts and bar values.
 */
package com.syririo.scan.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syririo.scan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A plain Activity is enough to host every dialog under test.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /** What the listeners heard, e.g. "L7 R7:" (left or right button, dialog type, photo URL). */
    private final StringBuilder heard = new StringBuilder();

    /**
     * A finger put on the view's middle, moved a pixel, then lifted, sent through the dialog's
     * window as the screen sends it.
     */
    private void press(Dialog dialog, int viewId) {
        // Running pending main-thread work lets a just-shown dialog lay itself out, so the view
        // has a size and position before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.findViewById(viewId), window = dialog.getWindow().getDecorView();
        int[] xy = new int[2];
        // getLocationInWindow gives the view's offset inside the dialog window, which is the frame
        // the window's touch events use.
        view.getLocationInWindow(xy);
        // The centre point: a view at (20, 300) with size 200 by 40 gives x = 120, y = 320.
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        String before = heard.toString();
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, which marks them as one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A one-pixel move stays inside the tap tolerance, so the gesture still counts as a click.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        // A listener wired to the press instead of the release would already have written here.
        assertEquals("nothing is reported before the finger lifts", before, heard.toString());
        // Only the lift may produce the report.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 1, y, 0));
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    @Test
    public void buttonDialogsReportTheirTypeOncePerTapAndOnlyTheBlueOneCloses() {
        BasicDialog basic = new BasicDialog(activity, new BasicDialog.IBasicDialogListener() {
            public void onBasicDialogLeftOK(int type) { heard.append("L").append(type).append(' '); }
            public void onBasicDialogRightOK(int type) { heard.append("R").append(type).append(' '); }
        });
        // The type set here is handed back unchanged to both callbacks.
        basic.setDialogType(7);
        // The title is read as HTML: the tags are dropped and only the text is shown.
        basic.setMiddleTitle("<b>Send</b> the scan?");
        basic.show();
        press(basic, R.id.llt_custom_dialog_close);
        press(basic, R.id.llt_custom_dialog_confirm);
        // Each of the two taps reported exactly once, left first.
        assertEquals("L7 R7 ", heard.toString());
        assertEquals("Send the scan?", text(basic, R.id.tv_dialog_middle_title));
        // Neither button closes BasicDialog; the caller has to dismiss it.
        assertTrue(basic.isShowing());

        heard.setLength(0);
        AlertBlueDialog.IAlertBlueDialogListener blueListener = new AlertBlueDialog.IAlertBlueDialogListener() {
            public void onAlertBlueDialogLeftOK(int type) { heard.append("L").append(type).append(' '); }
            public void onAlertBlueDialogRightOK(int type, String photoUrl) { heard.append("R").append(type).append(':').append(photoUrl); }
        };
        AlertBlueDialog left = new AlertBlueDialog(activity, blueListener);
        // Without a header setter call, the header shows the app name.
        assertEquals(activity.getString(R.string.app_name), text(left, R.id.tv_dialog_header_title));
        left.setDialogType(3);
        left.show();
        press(left, R.id.llt_custom_dialog_close);
        // Unlike BasicDialog, each button of the blue dialog closes it.
        assertFalse(left.isShowing());
        AlertBlueDialog right = new AlertBlueDialog(activity, blueListener);
        right.show();
        press(right, R.id.llt_custom_dialog_confirm);
        assertFalse(right.isShowing());
        // The right dialog never got a type, so it reports 0. The photo URL it passes is an empty
        // string, because a null would have appended the text null.
        assertEquals("L3 R0:", heard.toString());
    }

    @Test
    public void photoInfoShowsTheFieldsAndReportsItsOneButtonOncePerTap() {
        PhotoInfoDialog info = new PhotoInfoDialog(activity, new PhotoInfoDialog.IPhotoInfoDialogListener() {
            public void onBasicDialogLeftOK(int type) { heard.append("L").append(type).append(' '); }
            public void onBasicDialogRightOK(int type) { heard.append("R").append(type).append(' '); }
        });
        info.setDialogType(2);
        info.setPhotoPath("/sdcard/LearnScan/LearnScanPhoto/a.jpg");
        info.setPhotoSize("12 KB");
        info.setMiddleTitle("<b>a.jpg</b> 1 of 2");
        info.show();
        // Only the confirm button is pressed, so a single right report is expected.
        press(info, R.id.llt_custom_dialog_confirm);
        assertEquals("R2 ", heard.toString());
        assertEquals("a.jpg 1 of 2", text(info, R.id.tv_dialog_middle_title));
        // isShown also needs every parent to be visible, so this checks that the title row is
        // really displayed.
        assertTrue(info.findViewById(R.id.tv_dialog_middle_title).isShown());
        assertTrue(info.isShowing());
        assertEquals("/sdcard/LearnScan/LearnScanPhoto/a.jpg", text(info, R.id.tv_dialog_photo_info_path));
        assertEquals("12 KB", text(info, R.id.tv_dialog_photo_info_size));
    }

    @Test
    public void progressDialogsShowTheirLayouts() {
        AirbnbDoneDialog done = new AirbnbDoneDialog(activity);
        done.show();
        assertTrue(done.isShowing());
        done.dismiss();
        assertFalse(done.isShowing());

        ImageProcessingDialog processing = new ImageProcessingDialog(activity);
        // The header title is read as HTML too, so the entity becomes a plain ampersand.
        processing.setHeaderTitle("Scanning &amp; saving");
        processing.show();
        assertNotNull(processing.findViewById(R.id.iv_dialog_image_processing));
        assertEquals("Scanning & saving", text(processing, R.id.tv_dialog_image_processing_title));

        UploadProcessingDialog upload = new UploadProcessingDialog(activity);
        // The bar's maximum is still the ProgressBar default here.
        upload.setProgressBarTotal(150);
        ProgressBar total = upload.findViewById(R.id.pb_file_send_total);
        // Clamped to the default max of 100; with the max set first the value stays.
        assertEquals(100, total.getProgress());
        upload.setProgressBarTotalMax(300);
        upload.setProgressBarTotal(150);
        assertEquals(150, total.getProgress());
        // The item bar is a separate ProgressBar from the total bar.
        upload.setProgressBarItem(40);
        assertEquals(40, ((ProgressBar) upload.findViewById(R.id.pb_file_send_item)).getProgress());
    }
}
