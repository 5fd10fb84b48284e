package com.syririo.scan;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.firebase.GomsNotificationManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ScanServer;

public class LoadingActivityTest extends PhoneTestCase {
    /**
     * Read once per test instance; the tests compare it with the gcm_id the server keeps for a
     * member and store it as PUSH_TOKEN to make it a known token.
     */
    private final String pushToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * Blocks, pumping the main looper, until LoadingActivity starts an activity
     * (PhoneTestCase.waitForStarted), and returns that activity's class name.
     */
    private String startUp() {
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        return waitForStarted(activity).getComponent().getClassName();
    }

    /**
     * Plays, in place of the stand-in, a server that answers every call with result 200, one
     * academy and no member: the member arrays are empty.
     */
    static HttpServer memberlessServer() throws IOException {
        ScanServer.stop();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", ScanServer.PORT), 0);
        // The "/" context matches every path, so every request gets the same body whatever its
        // path or method.
        http.createContext("/", ex -> {
            // Member_login, Member_get_token and Member_insert are empty arrays, so a stored login
            // gets an answer with result 200 but finds no member in it.
            byte[] body = ("{'res_num':'0','res_result':'200','res_message':'ok','res_datetime':'','res_last_idx':'0',"
                    + "'Academy_list':[{'res_aca_idx':'1','res_aca_name':'Academy'}],'Member_get_token':[],'Member_insert':[],'Member_login':[]}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count of the body, which is what sendResponseHeaders
            // expects, not the number of characters.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return http;
    }

    @Test
    public void storedLoginOpensMainAfterPreparingThePhoneAndSendingTheNewPushToken() throws Exception {
        // The member is created and logged in on the server, so the server holds a token for it;
        // the session starts with "stale" so the test can see it replaced.
        String idx = newMember("loading@example.com", "pass1");
        post("/member/login", "mbEmail", "loading@example.com", "mbPwd", "pass1");
        SessionController session = new SessionController(app);
        session.setUserIdx(idx);
        session.setToken("stale");
        File folders = new File(SDCARD, "LearnScan");
        if (folders.exists()) {
            // The tree is deleted deepest first, since reverse path order puts children before
            // their parents and File.delete removes only empty directories.
            Files.walk(folders.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }

        assertEquals(MainActivity.class.getName(), startUp());

        // After the start, the session holds the token the server keeps for the member, not
        // "stale".
        assertEquals(server.members().get(idx).get("token"), session.getToken());
        assertTrue(new File(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME).isDirectory());
        assertTrue(new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME).isDirectory());
        assertEquals("en", session.getLang());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(GomsNotificationManager.CHANNEL_ID));
        // The push token reaches the server after MainActivity is already open, so the test polls
        // the server until gcm_id matches.
        waitFor("the push token on the server", () -> pushToken.equals(server.members().get(idx).get("gcm_id")));
    }

    @Test
    public void withoutStoredLoginGoesToAuthAfterThePause() {
        assertEquals(AuthActivity.class.getName(), startUp());
        // Waits for LoadingActivity$BackgroundThread to end after AuthActivity has started, so the
        // thread does not keep running into the next test.
        waitForLoadThreadToEnd(LoadingActivity.class);
    }

    @Test
    public void aStoredLoginAnsweredWithoutItsMemberGoesToAuth() throws Exception {
        SessionController session = new SessionController(app);
        session.setUserIdx("1");
        session.setToken("token-1");
        HttpServer empty = memberlessServer();
        try {
            assertEquals(AuthActivity.class.getName(), startUp());
        } finally {
            empty.stop(0);
            server = ScanServer.start();
        }
    }

    @Test
    public void loginTheServerDoesNotHoldGoesToAuthAndAKnownPushTokenIsNotResent() throws Exception {
        String idx = newMember("loading-out@example.com", "pass1");
        SessionController session = new SessionController(app);
        session.setUserIdx(idx);
        session.setToken("stale");
        // Saving the current token as PUSH_TOKEN marks it as already sent; the member never logged
        // in on the server, and its gcm_id stays empty.
        session.savePref("PUSH_TOKEN", pushToken);

        assertEquals(AuthActivity.class.getName(), startUp());

        assertEquals("", server.members().get(idx).get("gcm_id"));
    }

    @Test
    public void withoutStoragePermissionGoesToThePermissionScreen() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        assertEquals(PermissionActivity.class.getName(), startUp());
    }
}
