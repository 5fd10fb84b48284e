/*
 * Checks the three screens that find a sheet's corners in a photo and straighten it. Each test
 * launches a screen on a synthetic photo from photoOfSheet or on the bundled sample, and waits
 * until the root frame holds three image layers. It then checks that the DrawSkewView handles sit
 * on the expected corners, scaled to the screen. Pressing the done view leaves one layer holding
 * the straightened note. The save menu item then starts ScanFormActivity on a JPEG written to the
 * photo folder and finishes the preview. A last test covers pressing done before storage
 * permission lets the photo load.
 */
package com.syririo.scan;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syririo.scan.view.DrawSkewView;
import com.syririo.scan.view.SkewColorBall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * ScanPreviewActivity, LocalScanPreviewActivity and RectPreviewActivity. The screen is
 * as wide as the photos: the screens load them resized to the screen's width, and Robolectric's
 * (legacy) decoder gives a resized photo the new size but crops its pixels instead of scaling them.
 */
@Config(qualifiers = "w600dp-h800dp")
public class ScanPreviewActivityTest extends PhoneTestCase {
    // The photo: a light sheet (LT, RT, LB, RB) on a dark desk, as the camera app writes it.
    private static final int PHOTO_WIDTH = 600, PHOTO_HEIGHT = 800;
    /**
     * Corners in photo pixels, in handle order LT, RT, LB, RB; they are the inclusive bounds
     * 120..479 by 150..649 that photoOfSheet paints.
     */
    private static final int[][] PHOTO_SHEET = {{120, 150}, {479, 150}, {120, 649}, {479, 649}};
    // The sheet of the bundled samples (600 x 800).
    private static final int[][] SAMPLE_SHEET = {{110, 90}, {520, 120}, {80, 680}, {490, 710}};

    private static String photoOfSheet() throws IOException {
        // The photo is built pixel by pixel: index i maps to x = i % 600, y = i / 600. For
        // example, i = 90120 gives (120, 150), the sheet's top-left corner.
        int[] pixels = new int[PHOTO_WIDTH * PHOTO_HEIGHT];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % PHOTO_WIDTH, y = i / PHOTO_WIDTH;
            boolean sheet = x >= 120 && x <= 479 && y >= 150 && y <= 649;
            // Two flat colours, one inside the sheet rectangle and one outside, give the corner
            // finder sharp edges.
            pixels[i] = sheet ? 0xfff0eee6 : 0xff3a3028;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        // Written to the temp folder; the returned path is what the screens get as EXT_PHOTO_PATH.
        File file = new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, "learn_scan_20190404113826.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The preview's image layers (background, found corners, handles), once they are there. */
    private static ViewGroup imageLayers(Activity activity, int count) {
        // The image layers are the first child of flt_root; count is 3 while the corners are
        // edited and 1 once done has straightened the note.
        ViewGroup layers = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.flt_root)).getChildAt(0);
        waitFor("the photo's layers", () -> layers.getChildCount() == count);
        return layers;
    }

    private static Bitmap shown(ViewGroup layers, int index) {
        // Reads back the bitmap of an ImageView layer holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) layers.getChildAt(index)).getDrawable()).getBitmap();
    }

    /** The handles sit on the corners, in the view's coordinates: the photo resized to the screen. */
    private static DrawSkewView assertHandlesOn(Activity activity, int[][] corners, int photoWidth) {
        ViewGroup layers = imageLayers(activity, 3);
        DrawSkewView handles = (DrawSkewView) layers.getChildAt(2);
        // The photo is laid out at the handles' origin and scale: one bitmap pixel per view pixel.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = (ImageView) layers.getChildAt(1);
        // An identity image matrix and equal tops mean photo pixels and handle coordinates line
        // up, so corners can be compared directly.
        assertTrue(photo.getImageMatrix().isIdentity() && photo.getTop() == handles.getTop());
        // Screen width over photo width. For example, a 600-pixel screen showing a 600-pixel photo
        // gives 1.0, so the corner at x = 479 is expected near 479.
        double scale = activity.getWindowManager().getDefaultDisplay().getWidth() / (double) photoWidth;
        List<SkewColorBall> balls = handles.getBallList();
        for (int i = 0; i < 4; i++) {
            // getMargin is added to each ball's position before it is compared with the scaled
            // corner, within 4 pixels.
            assertEquals("handle " + i + " x", corners[i][0] * scale, balls.get(i).getX() + handles.getMargin(), 4);
            assertEquals("handle " + i + " y", corners[i][1] * scale, balls.get(i).getY() + handles.getMargin(), 4);
        }
        return handles;
    }

    private static View done(Activity activity) {
        // The done view is found by position, as the third child of flt_root's parent.
        return ((ViewGroup) activity.findViewById(R.id.flt_root).getParent()).getChildAt(2);
    }

    private static void touch(DrawSkewView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the view's coordinates and is recycled once dispatched, since obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void scanPreviewFindsTheSheetLetsItsCornersMoveStraightensAndSavesIt() throws Exception {
        Intent intent = new Intent(app, ScanPreviewActivity.class)
                .putExtra(ScanPreviewActivity.EXT_PHOTO_FROM, "CAMERA")
                .putExtra(ScanPreviewActivity.EXT_PHOTO_PATH, photoOfSheet());
        ScanPreviewActivity activity = Robolectric.buildActivity(ScanPreviewActivity.class, intent).setup().get();

        DrawSkewView handles = assertHandlesOn(activity, PHOTO_SHEET, PHOTO_WIDTH);

        // Dragging: the handle under the finger follows it; moved back, the corner is kept.
        SkewColorBall lt = handles.getBallList().get(0), rb = handles.getBallList().get(3);
        // Positions are recorded before the drag, so the test can check that lt moves by exactly
        // the finger's offset while rb stays put.
        int x = lt.getX(), y = lt.getY(), rbX = rb.getX();
        // The drag starts on lt's centre, so lt is the handle under the finger.
        touch(handles, MotionEvent.ACTION_DOWN, lt.getCenterX(), lt.getCenterY());
        touch(handles, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        assertEquals(x + 30, lt.getX());
        assertEquals(y + 20, lt.getY());
        assertEquals(rbX, rb.getX());
        // Moving back to (x, y) and lifting there puts lt where it started, so done works on the
        // found corners.
        touch(handles, MotionEvent.ACTION_MOVE, x, y);
        touch(handles, MotionEvent.ACTION_UP, x, y);
        assertEquals(x, lt.getX());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving before done only shows this toast and starts nothing.
        assertEquals("Please! Click Done button", ShadowToast.getTextOfLatestToast());

        done(activity).performClick();

        Bitmap note = shown(imageLayers(activity, 1), 0);
        // The straightened note is the sheet's size: 479 - 120 = 359 wide and 649 - 150 = 499
        // tall, within 5 pixels.
        assertEquals(359, note.getWidth(), 5);
        assertEquals(499, note.getHeight(), 5);
        int[] pixels = new int[note.getWidth() * note.getHeight()];
        note.getPixels(pixels, 0, note.getWidth(), 0, 0, note.getWidth(), note.getHeight());
        int light = 0;
        for (int pixel : pixels) {
            // A pixel counts as light when its channels sum above 600; more than 95 % light means
            // little of the desk is left in the note.
            light += Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) > 600 ? 1 : 0;
        }
        assertTrue(light > 0.95 * pixels.length);

        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Save starts ScanFormActivity with the saved file's path, named learn_scan_ plus 14
        // digits and placed in the photo folder.
        Intent form = waitForStarted(activity);
        assertEquals(ScanFormActivity.class.getName(), form.getComponent().getClassName());
        File saved = new File(form.getStringExtra(ScanFormActivity.EXT_PHOTO_PATH));
        assertEquals(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, saved.getParent());
        assertTrue(saved.getName(), saved.getName().matches("learn_scan_\\d{14}\\.jpg"));
        // A width equal to the shown note's shows that the straightened bitmap was saved rather
        // than the photo.
        assertEquals(note.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localScanPreviewTakesAPathOrTheBundledSample() throws Exception {
        Intent intent = new Intent(app, LocalScanPreviewActivity.class)
                .putExtra(LocalScanPreviewActivity.EXT_PHOTO_PATH, photoOfSheet());
        assertHandlesOn(Robolectric.buildActivity(LocalScanPreviewActivity.class, intent).setup().get(),
                PHOTO_SHEET, PHOTO_WIDTH);

        // Without EXT_PHOTO_PATH the screen shows the bundled sample, whose corners are
        // SAMPLE_SHEET at width 600.
        assertHandlesOn(Robolectric.setupActivity(LocalScanPreviewActivity.class), SAMPLE_SHEET, 600);
    }

    @Test
    public void rectPreviewShowsTheBundledNoteWithItsOutlineStraightensAndSavesIt() {
        RectPreviewActivity activity = Robolectric.setupActivity(RectPreviewActivity.class);

        assertHandlesOn(activity, SAMPLE_SHEET, 600);
        Bitmap shown = shown(imageLayers(activity, 3), 1);
        // Converts sample coordinates to shown pixels; the expected outline bounds are the extreme
        // sample corners, x 80..520 and y 90..710, times this scale.
        double scale = shown.getWidth() / 600.0;
        int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int pixel = shown.getPixel(x, y);
                // A pixel counts as outline red when red is high and green and blue are low; the
                // loop keeps the bounding box of all such pixels.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // The red outline runs round the sheet; its corner dots reach up to 10 pixels further.
        assertEquals(80 * scale, minX, 12);
        assertEquals(520 * scale, maxX, 12);
        assertEquals(90 * scale, minY, 12);
        assertEquals(710 * scale, maxY, 12);

        // Done and then save: the saved file's height must match the straightened note shown.
        done(activity).performClick();
        Bitmap note = shown(imageLayers(activity, 1), 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent form = waitForStarted(activity);
        assertEquals(ScanFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(note.getHeight(), BitmapFactory.decodeFile(form.getStringExtra(ScanFormActivity.EXT_PHOTO_PATH)).getHeight());
    }

    @Test
    public void doneBeforeThePhotoIsInDoesNothingAndWorksOnceItIs() throws Exception {
        // Storage permission is denied first, so on the first done press the photo isn't in yet,
        // and the done view must stay visible.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        String path = photoOfSheet();
        for (Class<? extends Activity> type : new Class[] {LocalScanPreviewActivity.class, RectPreviewActivity.class, ScanPreviewActivity.class}) {
            // All three screens get the same path under ScanPreviewActivity's extra key.
            Activity activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra(ScanPreviewActivity.EXT_PHOTO_PATH, path)).setup().get();
            done(activity).performClick();
            assertEquals(View.VISIBLE, done(activity).getVisibility());
            if (type == ScanPreviewActivity.class) {
                shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
                // Only ScanPreviewActivity is then granted the permission, through its result
                // callback with request code 1. Its three layers appear, and done reduces them to
                // one.
                activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
                imageLayers(activity, 3);
                done(activity).performClick();
                imageLayers(activity, 1);
            }
        }
    }
}
