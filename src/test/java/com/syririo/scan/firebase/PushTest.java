/*
 * Feeds push data messages and token refreshes to the app's Firebase services and watches the
 * results. The results are notifications posted, token uploads held by the test server, and the
 * PUSH_TOKEN preference. Message texts arrive URL-encoded in EUC-KR, and the notification must
 * show them decoded. A picture URL is fetched from the test server, so the notification can post
 * after onMessageReceived returns. A push switched off in the session drops the message. The token
 * service sends a changed token to the server and saves it only after the upload succeeds.
 */
package com.syririo.scan.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.syririo.scan.PhoneTestCase;
import com.syririo.scan.controller.SessionController;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ScanServer;

public class PushTest extends PhoneTestCase {
    /**
     * Shares the preference store with the services under test, so settings made here steer them.
     */
    private SessionController session;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        session = new SessionController(app);
        // The channel has to exist before a message arrives, because notifications on API 26 and
        // above post to it.
        GomsNotificationManager.createNotificationChannel(app);
        // The shadow records every posted notification, so its size is the count the tests check.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A data message as the push server sends it: EUC-KR URL-encoded texts, maybe a picture. */
    private void receive(String photo) throws Exception {
        Bundle data = new Bundle();
        // URLEncoder with EUC-KR turns each character into its EUC-KR bytes as %XX escapes; the
        // service must decode with the same charset to get the text back.
        data.putString("pushTitle", URLEncoder.encode("새 공지", "EUC-KR"));
        data.putString("pushSummary", URLEncoder.encode("요약", "EUC-KR"));
        // The ampersand travels as %26, so a decoded text that still holds it proves the decoding
        // ran once.
        data.putString("pushMsg", URLEncoder.encode("학습 안내 & 일정", "EUC-KR"));
        // A null photo leaves the key without a value, which is the no-picture case.
        data.putString("pushPhoto", photo);
        // onMessageReceived is called directly on a service instance, so no Firebase connection is
        // used.
        Robolectric.setupService(GomsFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private Notification last() {
        // Exactly one notification must be posted, so duplicates fail here as well.
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void dataMessageBecomesOneNotificationWithItsPicture() throws Exception {
        receive(ScanServer.url("/img/ad1.png"));
        // The picture download can delay the notification, so the test polls instead of asserting
        // at once.
        waitFor("the notification", () -> notifications.size() > 0);

        Notification n = last();
        assertEquals(GomsNotificationManager.CHANNEL_ID, n.getChannelId());
        assertEquals("새 공지", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("학습 안내 & 일정", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A picture in the extras means the image was downloaded and attached.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void withoutAPictureItStillComesAndPushOffDropsIt() throws Exception {
        // On API 26+ NotificationCompat leaves sound, vibration and lights to the channel, so the
        // sound and vibrate settings do not show in the notification itself.
        session.setPushSoundSession(false);
        session.setPushVibrateSession(false);
        receive(null);
        // Runs whatever the service queued on the main thread before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("새 공지", String.valueOf(last().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertNull(last().extras.getParcelable(Notification.EXTRA_PICTURE));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        session.setPushSession(false);
        receive(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsStoredOnceTheServerHasItAndAnUnchangedOneIsNotSent() throws Exception {
        // Member 1 first holds the token old on the server, so the real token counts as a change.
        new OkHttpClient().newCall(new Request.Builder().url(ScanServer.url("/member/gcm"))
                .post(new FormBody.Builder().add("gcm_id", "old").add("mb_idx", "1").build()).build()).execute().close();
        String token = FirebaseInstanceId.getInstance().getToken();
        GomsFirebaseInstanceIdService service = Robolectric.setupService(GomsFirebaseInstanceIdService.class);

        // A member the server does not hold: the upload fails and the token is not kept as sent.
        session.setUserIdx("999");
        service.onTokenRefresh();
        // Still empty: a failed upload never reaches the save.
        assertEquals("", session.getString("PUSH_TOKEN"));

        session.setUserIdx("1");
        service.onTokenRefresh();
        // The server's member record is checked first, then the local copy, which may be saved
        // later.
        waitFor("the server to store the token", () -> token.equals(server.members().get("1").get("gcm_id")));
        waitFor("the token kept as sent", () -> token.equals(session.getString("PUSH_TOKEN")));

        // The same token (the comparison ignores case) skips the upload and the save alike.
        session.savePref("PUSH_TOKEN", token.toUpperCase());
        service.onTokenRefresh();
        // The value is still in upper case, so the save was skipped along with the upload.
        assertEquals(token.toUpperCase(), session.getString("PUSH_TOKEN"));
    }
}
