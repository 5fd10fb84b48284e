/*
 * Tests the native functions behind GomsJNI on images drawn with OpenCV. photo() is a dark 400 x
 * 600 ground holding a light tilted sheet whose corners are SHEET. count() counts the pixels
 * inside a colour range. ball() builds the corner beans that scanNote takes. The tests cover
 * corner finding, the fallback when there is no sheet, the perspective warp and its size, white
 * balance, and the exceptions thrown for bad input.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syririo.scan.jni.GomsJNI;
import com.syririo.scan.model.BallPointBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/** The rules of the native library (native-lib) as the screens call it through GomsJNI. */
public class GomsJNITest extends PhoneTestCase {
    // A tilted light sheet on a dark 400 x 600 ground: LT, RT, LB, RB.
    private static final int[][] SHEET = {{70, 90}, {330, 110}, {60, 500}, {340, 520}};

    @Before
    public void loadNativeLibraries() {
        new GomsJNI(); // loads native-lib and opencv_java3: no Mat works before
    }

    private static Mat photo() {
        // The Mat is 600 rows by 400 columns, so it is 400 wide and 600 high, with RGBA channels.
        Mat photo = new Mat(600, 400, CvType.CV_8UC4, new Scalar(40, 45, 50, 255));
        // The points are filled in the order LT, RT, RB, LB, which goes round the outline. The
        // SHEET array lists its corners as LT, RT, LB, RB.
        Imgproc.fillConvexPoly(photo, new MatOfPoint(new Point(70, 90), new Point(330, 110),
                new Point(340, 520), new Point(60, 500)), new Scalar(235, 235, 225, 255));
        return photo;
    }

    private static int count(Mat rgba, Scalar low, Scalar high) {
        Mat mask = new Mat();
        // The range is inclusive on each channel, and the mask is non-zero where a pixel lies
        // inside it.
        Core.inRange(rgba, low, high, mask);
        return Core.countNonZero(mask);
    }

    private static BallPointBean ball(int x, int y) {
        BallPointBean ball = new BallPointBean();
        ball.setX(x);
        ball.setY(y);
        return ball;
    }

    @Test
    public void findRectCornerGivesTheSheetsCornersLtRtLbRbAndDrawsThem() {
        Mat photo = photo();
        Mat drawn = new Mat();

        ArrayList<?> corners = GomsJNI.findRectCorner(photo.getNativeObjAddr(), drawn.getNativeObjAddr());

        assertEquals(4, corners.size());
        for (int i = 0; i < 4; i++) {
            android.graphics.Point corner = (android.graphics.Point) corners.get(i);
            // Each found corner may be up to 4 px away from where it was drawn.
            assertEquals("corner " + i + " x", SHEET[i][0], corner.x, 4);
            assertEquals("corner " + i + " y", SHEET[i][1], corner.y, 4);
        }
        assertEquals(photo.size(), drawn.size());
        // Red is channel 0 at 200 to 255 with the other two channels at 80 or below. The input
        // photo must hold none of it, and the output must hold more than 1000 such pixels from the
        // drawn outline.
        Scalar red = new Scalar(200, 0, 0, 0), reddish = new Scalar(255, 80, 80, 255);
        assertEquals(0, count(photo, red, reddish));
        assertTrue(count(drawn, red, reddish) > 1000);
    }

    @Test
    public void withoutANoteTheCornersAreTheImagesInsetByAStep() {
        Mat plain = new Mat(300, 200, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));

        ArrayList<?> corners = GomsJNI.findRectCorner(plain.getNativeObjAddr(), new Mat().getNativeObjAddr());

        // d = max(1, min(w, h) / 20) = 10 from each side
        assertEquals("[Point(10, 10), Point(189, 10), Point(10, 289), Point(189, 289)]", corners.toString());

        // Nor does a light page with a thin dark L along two edges (a saved scan whose handles lay
        // just outside its sheet): the L's outline spans half the page but encloses almost nothing.
        Mat page = new Mat(651, 493, CvType.CV_8UC4, new Scalar(235, 235, 225, 255));
        Scalar dark = new Scalar(40, 45, 50, 255);
        // A thin wedge down the right edge plus a 4 px bar along the bottom form the dark L.
        Imgproc.fillConvexPoly(page, new MatOfPoint(new Point(420, 8), new Point(484, 8), new Point(484, 642),
                new Point(480, 642)), dark);
        Imgproc.rectangle(page, new Point(8, 638), new Point(484, 642), dark, Imgproc.FILLED);

        corners = GomsJNI.findRectCorner(page.getNativeObjAddr(), new Mat().getNativeObjAddr());

        // With a width of 493, d is 493 / 20 = 24 in integer division, giving 493 - 1 - 24 = 468
        // and 651 - 1 - 24 = 626.
        assertEquals("[Point(24, 24), Point(468, 24), Point(24, 626), Point(468, 626)]", corners.toString());
    }

    @Test
    public void scanNoteWarpsTheCornersToAnUprightSheetSizedByTheLongerSides() {
        ArrayList<BallPointBean> corners = new ArrayList<>();
        for (int[] c : SHEET) {
            corners.add(ball(c[0], c[1]));
        }
        Mat note = new Mat();

        GomsJNI.scanNote(photo().getNativeObjAddr(), note.getNativeObjAddr(), corners, 400, 600);

        assertEquals(CvType.CV_8UC4, note.type());
        // The side lengths are rounded to the nearest pixel. The longer horizontal side, LB-RB at
        // 280.71, gives 281; the shorter, LT-RT at 260.77, is not used. Both vertical sides
        // measure 410.12, giving 410.
        assertEquals(281, note.cols()); // LB-RB: hypot(280, 20)
        assertEquals(410, note.rows()); // LT-LB: hypot(10, 410)
        int light = count(note, new Scalar(200, 200, 190, 0), new Scalar(255, 255, 255, 255));
        // More than 97% of the result must be light, so the warp kept the sheet and cut off the
        // dark ground.
        assertTrue(light > 0.97 * note.total());

        // Corners beyond width x height are held inside it: the whole image.
        corners.clear();
        corners.add(ball(-9, -9));
        corners.add(ball(999, -9));
        corners.add(ball(-9, 999));
        corners.add(ball(999, 999));
        // The corners are held to 0..399 by 0..599, so the sides become 399 - 0 and 599 - 0.
        GomsJNI.scanNote(photo().getNativeObjAddr(), note.getNativeObjAddr(), corners, 400, 600);
        assertEquals(399, note.cols());
        assertEquals(599, note.rows());
    }

    @Test
    public void autoWBEvensTheChannelMeans() {
        Mat cast = new Mat(100, 100, CvType.CV_8UC4, new Scalar(200, 150, 100, 255));
        // The left half is (200, 150, 100) and the right half is half that, so the colour means
        // start at 150, 112.5 and 75.
        cast.submat(0, 100, 50, 100).setTo(new Scalar(100, 75, 50, 255));
        Mat balanced = new Mat();

        GomsJNI.autoWB(cast.getNativeObjAddr(), balanced.getNativeObjAddr());

        assertEquals(cast.size(), balanced.size());
        assertEquals(CvType.CV_8UC4, balanced.type());
        Scalar mean = Core.mean(balanced);
        assertEquals(mean.val[0], mean.val[1], 1.5);
        assertEquals(mean.val[1], mean.val[2], 1.5);
        // Alpha stays exactly 255 on every pixel.
        assertEquals(255, mean.val[3], 0);
    }

    @Test
    public void badInputGivesAJavaException() {
        // An empty Mat makes OpenCV throw CvException, and scanNote rejects a list of two corners
        // with IllegalArgumentException.
        long empty = new Mat().getNativeObjAddr();
        assertThrows(CvException.class, () -> GomsJNI.autoWB(empty, new Mat().getNativeObjAddr()));
        assertThrows(CvException.class, () -> GomsJNI.findRectCorner(empty, new Mat().getNativeObjAddr()));
        ArrayList<BallPointBean> two = new ArrayList<>();
        two.add(ball(0, 0));
        two.add(ball(9, 9));
        assertThrows(IllegalArgumentException.class,
                () -> GomsJNI.scanNote(photo().getNativeObjAddr(), new Mat().getNativeObjAddr(), two, 400, 600));
    }
}
