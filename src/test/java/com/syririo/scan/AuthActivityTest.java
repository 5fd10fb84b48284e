/*
 * Robolectric tests of the login screen, run against the test server that PhoneTestCase holds in
 * its server field. Each test starts from a fresh AuthActivity built in openLogin(). logIn() fills
 * in the email and password and presses the login button. The tests check what is kept in
 * SessionController, the toasts, the login button's state and which activity is started next.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syririo.scan.controller.SessionController;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ScanServer;

public class AuthActivityTest extends PhoneTestCase {
    private AuthActivity activity;

    @Before
    public void openLogin() {
        activity = Robolectric.setupActivity(AuthActivity.class);
    }

    private void logIn(String email, String pwd) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void goodLoginKeepsTheMemberAndOpensMain() throws Exception {
        // newMember() gives the idx of the member it creates. That idx is expected to come back
        // from the session after login.
        String idx = newMember("auth@example.com", "pass1");

        logIn("auth@example.com", "pass1");

        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        SessionController session = new SessionController(app);
        assertEquals(idx, session.getUserIdx());
        // The token kept on the phone must equal the one the server holds for that member.
        assertEquals(server.members().get(idx).get("token"), session.getToken());
        assertTrue(session.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordFailsAndAMalformedEmailIsNotSent() {
        logIn("demo@example.com", "wrong1");

        RePasswordActivityTest.waitForToast();
        assertEquals(app.getString(R.string.login_failure_alert), ShadowToast.getTextOfLatestToast());
        // After a failed login the button is enabled again, so the user can retry.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());

        // An address without "@" is rejected on the screen: the field shows an error, no second
        // toast appears, and nothing is started.
        logIn("demo.example.com", "demo1234");

        assertNotNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSlowServerLeavesTheScreenAtOnceAndALoginAnsweredWithoutItsMemberFails() throws Exception {
        // The login is started while the socket from silentServer() is open, and the dialog must
        // already be showing before any answer arrives. Closing the socket ends that attempt,
        // which the toast wait then sees.
        try (ServerSocket silent = RePasswordActivityTest.silentServer()) {
            logIn("slow@example.com", "pass1");

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        RePasswordActivityTest.waitForToast();

        // The second login goes to memberlessServer(), and its failure is counted as the second
        // toast.
        HttpServer empty = LoadingActivityTest.memberlessServer();
        try {
            logIn("memberless@example.com", "pass1");

            waitFor("the second failure", () -> ShadowToast.shownToastCount() == 2);
            assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            empty.stop(0);
            // Puts a new ScanServer into server so that the tests after this one have a server
            // again.
            server = ScanServer.start();
        }
    }

    @Test
    public void signUpLinkOpensSignUpFromLogin() {
        activity.findViewById(R.id.tv_signup).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up screen is told through EXT_FROM_LOGIN that it was opened from login.
        assertTrue(next.hasExtra(SignupActivity.EXT_FROM_LOGIN));
    }
}
