package com.syririo.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches LoadingActivity as the phone's launcher does and follows the
 * activities it starts, printing each screen and drawing it to target/screens/. It does the host's
 * part only (storage permission granted, the server stand-in running): no typing, no tapping.
 * Not part of the test run; its own command runs it in a JVM of its own, with native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends PhoneTestCase {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void launch() throws Exception {
        SCREENS.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoadingActivity.class);
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            File png = new File(SCREENS, screen + "-" + activity.getClass().getSimpleName() + ".png");
            draw(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png.getPath());
            intent = nextStarted(activity);
        }
    }

    /** The activity that this one starts within 5 s, or null when it starts none. */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        return pumpUntil(5000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null) ? next[0] : null;
    }

    private static void draw(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
