package com.syririo.scan;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.ScanServer;

/**
 * Plays the phone's part: one external storage folder for the whole run (AppConstant keeps its
 * path) holding the app's folders as its first start made them, the storage permissions granted,
 * a device id (ANDROID_ID), the academy server stand-in running, an empty media store, and the
 * camera app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestCase {
    protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    protected Application app;
    protected ScanServer server;

    @Before
    public void setUpPhone() {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        new File(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME).mkdirs();
        new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME).mkdirs();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d3c2b9a8e7d60");
        server = ScanServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Glide outlives a test's application and main looper: a load whose result was still on its
     * way when a test ended would keep its image's key busy in Glide's engine, and later loads of
     * that image would wait for it forever.
     */
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /**
     * The phone's camera app: writes the photo as a JPEG to the output of the capture intent that
     * the activity started, and hands back RESULT_OK.
     */
    protected static void takePhoto(Activity activity, Bitmap photo) throws IOException {
        Intent capture = waitForStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Posts a form to the server stand-in, as another phone of the member would; its reply. */
    protected static JSONObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(ScanServer.url(path)).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A new member of academy 1 on the server, signed up elsewhere; its idx. */
    protected static String newMember(String email, String pwd) throws Exception {
        return post("/member/insert", "mbEmail", email, "mbPwd", pwd, "mbName", "New member", "mbAcaIdx", "1")
                .getJSONArray("Member_insert").getJSONObject(0).getString("res_mb_idx");
    }

    /** The bundled sample note: a light sheet on a darker background. */
    protected Bitmap sampleNote() throws IOException {
        try (InputStream in = app.getAssets().open("note_sample_20190404.png")) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        if (!pumpUntil(15000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * Runs the main looper, its clock in step with real time, until the condition holds or millis
     * have passed; whether it holds.
     */
    protected static boolean pumpUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Waits until the screen's load thread (named after its BackgroundThread class) has ended. */
    protected static void waitForLoadThreadToEnd(Class<?> screen) {
        String name = screen.getName() + "$BackgroundThread";
        waitFor(name + " to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> name.equals(t.getName())));
    }

    /** The next activity that the given one starts, once it has started one. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + activity, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
