/*
 * Checks the bitmap, colour, device and view helpers against fixed inputs and exact expected
 * outputs. Bitmaps are built in memory, touches and views are laid out by hand, and network, phone
 * and permission state are set through Robolectric shadows. The blur test rebuilds every expected
 * pixel from a kernel in integer arithmetic. LinedEditText is drawn onto a canvas, and its rules
 * are counted from the canvas shadow's line history.
 */
package com.syririo.scan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syririo.scan.ui.LinedEditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapSizesFollowTheirRules() {
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.outWidth = 4000;
        photo.outHeight = 3000;
        // A 4000 by 3000 photo for a 1000 by 1000 target gives 4, which decodes it at 1000 by 750.
        assertEquals(4, BitmapUtil.calculateInSampleSize(photo, 1000, 1000));
        // One pixel short of the full width already gives 2, and the exact size gives 1.
        assertEquals(2, BitmapUtil.calculateInSampleSize(photo, 3999, 3000));
        assertEquals(1, BitmapUtil.calculateInSampleSize(photo, 4000, 3000));

        Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // At its own size the bitmap comes back as the same instance, not a copy.
        assertSame(src, BitmapUtil.centerCrop(src, 400, 200));
        Bitmap crop = BitmapUtil.centerCrop(src, 100, 100);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        Bitmap dest = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // With a destination bitmap given, the result is that destination.
        assertSame(dest, BitmapUtil.centerCrop(dest, src, 100, 100));
        // 400 by 200 stretches to exactly 720 by 960; the aspect ratio is not kept.
        Bitmap resized = BitmapUtil.resizeBitmap(src, 720, 960);
        assertEquals(720, resized.getWidth());
        assertEquals(960, resized.getHeight());
    }

    @Test
    public void blueLineColoursFollowTheDominantChannel() {
        assertEquals(0xff6f6fff, BitmapUtil.convertRGB_A3(Color.BLACK));
        assertEquals(0xffcaffca, BitmapUtil.convertRGB_A3(Color.GREEN));
        assertEquals(0xffff8a8a, BitmapUtil.convertRGB_A3(Color.RED));
        // Green not more than 10 above blue falls to blue; alpha stays; transparent turns white.
        assertEquals(0x809696ff, BitmapUtil.convertRGB_A3(Color.argb(0x80, 0, 100, 95)));
        // Alpha 0 turns into opaque white, whatever the colour channels hold.
        assertEquals(0xffffffff, BitmapUtil.convertRGB_A3(0x00123456));

        Bitmap src = Bitmap.createBitmap(new int[] {Color.BLACK, Color.RED}, 2, 1, Bitmap.Config.ARGB_8888);
        // Each pixel gets the same mapping as convertRGB_A3, as the matching values show.
        Bitmap blue = BitmapUtil.removedBlackwihtBlue(src);
        assertEquals(0xff6f6fff, blue.getPixel(0, 0));
        assertEquals(0xffff8a8a, blue.getPixel(1, 0));
    }

    @Test
    public void gaussianBlurSpreadsOnePointOverItsNeighboursOnAnyBitmapSize() {
        // 12 x 10: not square, neither side a power of two; one white point at (5, 4) on black.
        int[] pixels = new int[12 * 10];
        Arrays.fill(pixels, Color.BLACK);
        pixels[4 * 12 + 5] = Color.WHITE;
        Bitmap blurred = BitmapUtil.gaussianBlur(Bitmap.createBitmap(pixels, 12, 10, Bitmap.Config.ARGB_8888));
        // The kernel along x, then along y, each pass rounding down.
        int[] k = {13, 23, 32, 39, 42, 39, 32, 23, 13};
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 12; x++) {
                int dx = x - 5, dy = y - 4;
                // At the centre, 42 * 255 >> 8 = 41 after the x pass, then 42 * 41 >> 8 = 6 after
                // the y pass. Points more than 4 away on either axis stay black.
                int v = Math.abs(dx) <= 4 && Math.abs(dy) <= 4 ? k[dy + 4] * (k[dx + 4] * 255 >> 8) >> 8 : 0;
                assertEquals(x + "," + y, Color.rgb(v, v, v), blurred.getPixel(x, y));
            }
        }
    }

    @Test
    public void projectedColourScalesTheTouchAndFallsBackOutsideTheView() {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(200, 200, Color.RED);
        ImageView view = new ImageView(app);
        // A 500-pixel view over a 1000-pixel bitmap scales touches by 2, so (100, 100) reads pixel
        // (200, 200).
        view.layout(0, 0, 500, 500);
        assertEquals(Color.RED, ColorUtil.getProjectedColor(view, bitmap, 100, 100));
        // Outside the view: the colour of background_light (white), not its resource id.
        assertEquals(Color.WHITE, ColorUtil.getProjectedColor(view, bitmap, -1, 100));
        // x = 500 equals the view width and is already outside, like -1.
        assertEquals(Color.WHITE, ColorUtil.getProjectedColor(view, bitmap, 500, 100));
    }

    @Test
    public void noMobileRadioAndWifiOffGiveNoNetworkIp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With Wi-Fi disconnected and no mobile network info, there is no interface to report.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertNull(DeviceUtil.getDeviceNetworkIP(activity));
    }

    @Test
    public void phoneNumberLosesDashesAndTheCountryCode() {
        // Both permissions are granted so that reading the line number is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The dashes go, and the +82 prefix becomes a leading 0.
        shadowOf(phone).setLine1Number("+82-10-1234-5678");
        assertEquals("01012345678", DeviceUtil.GetMyPhoneNumberOnly(app));
        shadowOf(phone).setLine1Number(null);
        // A missing number gives an empty string, not null.
        assertEquals("", DeviceUtil.GetMyPhoneNumberOnly(app));
    }

    @Test
    public void linedEditTextRulesTheWholeViewOrEveryTextLine() {
        LinedEditText memo = new LinedEditText(app, Robolectric.buildAttributeSet().build());
        int line = memo.getLineHeight();
        memo.setLayoutParams(new ViewGroup.LayoutParams(300, 10 * line));
        memo.setText("one\ntwo");
        // Two text lines in a view 10.5 lines tall give 10 rules, filling the view.
        assertEquals(10, rules(memo, 10 * line + line / 2));
        memo.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15");
        // Fifteen lines overflow a ten-line view and get one rule each.
        assertEquals(15, rules(memo, 10 * line));
    }

    /** Lays the view out at the given height, draws it and counts the rules drawn. */
    private static int rules(View view, int height) {
        // Exact specs force the width and height, so the rule count depends only on the height
        // passed in.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow counts drawLine calls, which is the number of rules drawn.
        return ((ShadowLegacyCanvas) shadowOf(canvas)).getLinePaintHistoryCount();
    }
}
