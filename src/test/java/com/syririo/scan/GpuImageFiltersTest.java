package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFastPseudoGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurGomsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGomsPixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHDFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMangaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonetFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNeonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNeonSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No OpenGL ES here: the GL calls do nothing (Robolectric hands out shader and program ids), so
 * what shows is each filter's queue of uniform values, which GPUImage runs on the next draw.
 */
@RunWith(RobolectricTestRunner.class)
public class GpuImageFiltersTest {
    private final FloatBuffer buffer = FloatBuffer.wrap(new float[8]);

    @Test
    public void theNineFiltersInitialiseAndQueueTheirUniformValuesForTheDraw() throws Exception {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        GPUImageBlurFilter blur = new GPUImageBlurFilter();
        GPUImageGaussianBlurGomsFilter gaussian = new GPUImageGaussianBlurGomsFilter(2.0f);
        GPUImageGomsPixelationFilter pixelation = new GPUImageGomsPixelationFilter(new PointF(0.5f, 0.5f), new PointF(0.05f, 0.05f));
        GPUImageHDFilter hd = new GPUImageHDFilter();
        hd.setBitmap(photo);
        GPUImageNeonFilter neon = new GPUImageNeonFilter();
        GPUImageNeonSketchFilter sketch = new GPUImageNeonSketchFilter(1.0f, photo);
        // Each filter with its setters; the setters send one uniform value each.
        Object[][] filters = {
                {blur, (Runnable) () -> blur.setPixel(4.0f), 1},
                {gaussian, (Runnable) () -> gaussian.setSigma(1.5f), 1},
                {pixelation, (Runnable) () -> { pixelation.setCenter(new PointF(0, 0)); pixelation.setPixelSize(new PointF(0.1f, 0.1f)); }, 2},
                {hd, (Runnable) () -> hd.setRadius(16.0f), 1},
                {neon, (Runnable) () -> neon.setRadius(16.0f), 1},
                {sketch, (Runnable) () -> sketch.setBlur(0.5f), 1},
                {new GPUImageFastPseudoGaussianBlurFilter(), null, 0},
                {new GPUImageMangaFilter(), null, 0},
                {new GPUImageMonetFilter(), null, 0},
        };
        for (Object[] f : filters) {
            GPUImageFilter filter = (GPUImageFilter) f[0];
            filter.ifNeedInit();
            assertTrue(filter.isInitialized());
            // onInit / onInitialized hand the kept values to the uniforms they just looked up.
            assertEquals(filter + " sends its values", f[1] != null || filter instanceof GPUImageFilterGroup, pending(filter) > 0);
            draw(filter);
            if (f[1] != null) {
                ((Runnable) f[1]).run();
                assertEquals(filter + " setters", f[2], pending(filter));
                draw(filter);
            }
        }
        assertEquals(3, new GPUImageFastPseudoGaussianBlurFilter(1.0f).getFilters().size());
        assertEquals(0, new GPUImageFastPseudoGaussianBlurFilter(1.0f, 0).getFilters().size());
    }

    @Test
    public void gaussianBlurAndNeonSketchSendTheValuesTheyAreGiven() throws Exception {
        List<Object> sent = new ArrayList<>();
        GPUImageGaussianBlurGomsFilter gaussian = new GPUImageGaussianBlurGomsFilter(2.0f) {
            @Override
            protected void setFloat(int location, float value) {
                sent.add(value);
            }

            @Override
            protected void setInteger(int location, int value) {
                sent.add(value);
            }

            @Override
            protected void setFloatVec2(int location, float[] value) {
                sent.add(Arrays.asList(value[0], value[1]));
            }
        };
        gaussian.ifNeedInit();
        gaussian.onOutputSizeChanged(8, 4);
        // sigma, blurSize (4 texels each side), texOffset (one texel of the 8 x 4 output)
        assertEquals(Arrays.asList(2.0f, 9, Arrays.asList(0.125f, 0.25f)), sent);

        // The sketch's radius reaches its neon filter, which sends it once initialised.
        GPUImageNeonSketchFilter sketch = new GPUImageNeonSketchFilter(16.0f, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Field radius = GPUImageNeonFilter.class.getDeclaredField("mRadius");
        radius.setAccessible(true);
        assertEquals(16.0f, radius.get(sketch.getFilters().get(1)));
    }

    /** Runs the queued uniform values as a draw does; none may fail. */
    private void draw(GPUImageFilter filter) throws Exception {
        filter.onOutputSizeChanged(8, 8);
        filter.onDraw(1, buffer, buffer);
        assertEquals(0, pending(filter));
    }

    /** The uniform values queued for the next draw, in a group those of its filters. */
    private static int pending(GPUImageFilter filter) throws Exception {
        if (filter instanceof GPUImageFilterGroup) {
            int sum = 0;
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getMergedFilters()) {
                sum += pending(f);
            }
            return sum;
        }
        Field queue = GPUImageFilter.class.getDeclaredField("runOnDraw");
        queue.setAccessible(true);
        return ((List<?>) queue.get(filter)).size();
    }
}
