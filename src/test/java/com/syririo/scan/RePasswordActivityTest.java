/*
 * Drives the password-change screen against the local ScanServer. Each test signs in a fresh
 * member through SessionController, opens the screen, fills the three password fields and presses
 * modify. It then checks the result on screen and by logging in over HTTP with one password or the
 * other. silentServer and waitForToast are package-visible so the sign-up tests can reuse them.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syririo.scan.controller.SessionController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ScanServer;

public class RePasswordActivityTest extends PhoneTestCase {
    /**
     * Creates a member whose current password is old1 and stores its index as the session user
     * before launch, so the screen acts on that member.
     */
    private RePasswordActivity openFor(String email) throws Exception {
        new SessionController(app).setUserIdx(newMember(email, "old1"));
        return Robolectric.setupActivity(RePasswordActivity.class);
    }

    /**
     * The same new password goes into both the new and the confirm fields, so only the
     * current-password and length checks can fail.
     */
    private static void change(RePasswordActivity activity, String curr, String pwd) {
        ((EditText) activity.findViewById(R.id.et_pwd_curr)).setText(curr);
        ((EditText) activity.findViewById(R.id.et_pwd_re)).setText(pwd);
        ((EditText) activity.findViewById(R.id.et_pwd_confirm)).setText(pwd);
        activity.findViewById(R.id.btn_pwd_modify).performClick();
    }

    private static String logIn(String email, String pwd) throws Exception {
        // Returns the server's res_result code; "200" means the login succeeded, which shows which
        // password the server now holds.
        return post("/member/login", "mbEmail", email, "mbPwd", pwd).getString("res_result");
    }

    /** Plays a server that takes calls and never answers: the stand-in stopped, its port held. */
    static ServerSocket silentServer() throws IOException {
        ScanServer.stop();
        // Callers close this socket and restart ScanServer in a finally block, so later tests get
        // the answering server back.
        return new ServerSocket(ScanServer.PORT, 50, InetAddress.getByName("127.0.0.1"));
    }

    static void waitForToast() {
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void rightCurrentPasswordIsChangedOnTheServer() throws Exception {
        RePasswordActivity activity = openFor("repwd@example.com");

        change(activity, "old1", "new12");

        // The done animation shows and fades out (its frames run as the looper is run).
        waitFor("the done animation", () -> activity.findViewById(R.id.lottie_done).getAlpha() == 0f);
        // A successful login with new12 shows that the change reached the server, not just the
        // screen.
        assertEquals("200", logIn("repwd@example.com", "new12"));
    }

    @Test
    public void wrongCurrentOrShortNewPasswordChangesNothing() throws Exception {
        RePasswordActivity activity = openFor("repwd-no@example.com");

        // A wrong current password is refused: a failure toast appears, the button is enabled
        // again and the done animation stays hidden.
        change(activity, "wrong1", "new12");

        waitForToast();
        assertEquals(app.getString(R.string.action_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_pwd_modify).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_done).getVisibility());

        // The right current password with a three-character new one is stopped on the phone:
        // tv_error shows the sign-up password alert, and old1 still logs in.
        change(activity, "old1", "abc");

        assertEquals(app.getString(R.string.signup_pwd_alert), ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
        assertEquals("200", logIn("repwd-no@example.com", "old1"));
    }

    @Test
    public void aSlowServerLeavesTheScreenAtOnceWithItsProgressDialog() throws Exception {
        RePasswordActivity activity = openFor("repwd-slow@example.com");

        // The dialog is checked while the socket is still silent, so the request can't have
        // finished yet. After ScanServer restarts, the request ends in a toast and the button is
        // enabled again.
        try (ServerSocket silent = silentServer()) {
            change(activity, "old1", "new12");

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = ScanServer.start();
        }
        waitForToast();
        assertTrue(activity.findViewById(R.id.btn_pwd_modify).isEnabled());
    }
}
