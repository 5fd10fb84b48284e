/*
 * Exercises the sign-up screen against ScanServer. fill waits for the academy adapter, enters
 * valid values in every field and picks an academy. The tests then press sign up and check the
 * member stored by the server, the session, the started activity or the toasts. The slow and
 * memberless cases replace the server with one that never answers or one from LoadingActivityTest,
 * and restore ScanServer in a finally block.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.AcademyBeanS;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ScanServer;

public class SignupActivityTest extends PhoneTestCase {
    /**
     * Once the academies are in, fills the sign-up form (shared by TestFormActivity) with valid
     * values, the birth date as 8 digits, and picks the academy at the given spinner position.
     */
    static Spinner fill(Activity activity, String email, int academy) {
        Spinner academies = activity.findViewById(R.id.spinner_academy);
        // Fields are filled only after the academy adapter exists, so setSelection has entries to
        // choose from.
        waitFor("the academies", () -> academies.getAdapter() != null);
        // ids and values are parallel arrays: the i-th value goes into the i-th field, so index 1
        // puts pass1 into et_pwd.
        int[] ids = {R.id.et_email, R.id.et_pwd, R.id.et_re_pwd, R.id.et_name, R.id.et_birth,
                R.id.et_phone01, R.id.et_phone02, R.id.et_phone03};
        // The password and its confirmation match, and the phone number is split over three
        // fields.
        String[] values = {email, "pass1", "pass1", "Kim Student", "19990101", "010", "1234", "5678"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        ((RadioButton) activity.findViewById(R.id.rb_man)).setChecked(true);
        academies.setSelection(academy);
        // Runs the main looper for 100 ms so the selection and any text watchers take effect
        // before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return academies;
    }

    @Test
    public void fullFormSignsTheMemberUpAndOpensAuth() {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);

        // Position 0 holds the prompt, so position 2 is expected to be stored as mbAcaIdx "2".
        Spinner academies = fill(activity, "new.student@example.com", 2);
        waitForLoadThreadToEnd(SignupActivity.class);
        activity.findViewById(R.id.btn_signup).performClick();

        // Four entries: the prompt at position 0 plus three academies.
        assertEquals(4, academies.getCount());
        assertEquals(app.getString(R.string.signup_academy_select_alert),
                ((AcademyBeanS) academies.getItemAtPosition(0)).getAcaName());
        // The 8 typed digits are reformatted with dashes in the field, and the server stores that
        // form.
        assertEquals("1999-01-01", ((EditText) activity.findViewById(R.id.et_birth)).getText().toString());
        assertEquals(AuthActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        SessionController session = new SessionController(app);
        assertTrue(session.isLoggedIn());
        // The server's member map is keyed by the session's user index, which shows the session
        // now points at the new member.
        Map<String, String> member = server.members().get(session.getUserIdx());
        assertEquals("new.student@example.com", member.get("mbEmail"));
        assertEquals("Kim Student", member.get("mbName"));
        assertEquals("1999-01-01", member.get("mbBirth"));
        assertEquals("010-1234-5678", member.get("mbPhone"));
        assertEquals("2", member.get("mbAcaIdx"));
    }

    @Test
    public void elevenPhoneDigitsAreFormattedAsTyped() {
        EditText phone = Robolectric.setupActivity(SignupActivity.class).findViewById(R.id.et_phone01);

        // Eleven digits typed into the first phone field are rewritten in place as groups of 3, 4
        // and 4 digits.
        phone.setText("01012345678");

        assertEquals("010-1234-5678", phone.getText().toString());
    }

    @Test
    public void noAcademyOrNoNameSendsNothing() {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);

        // Position 0 is the prompt, so the academy check fails first, with a toast.
        fill(activity, "incomplete@example.com", 0);
        activity.findViewById(R.id.btn_signup).performClick();

        assertEquals(app.getString(R.string.signup_academy_select_alert), ShadowToast.getTextOfLatestToast());

        EditText name = activity.findViewById(R.id.et_name);
        fill(activity, "incomplete@example.com", 1);
        // A valid academy but an empty name fails on a field error rather than another toast, so
        // the toast count stays at 1 and no activity starts.
        name.setText("");
        activity.findViewById(R.id.btn_signup).performClick();

        assertNotNull(name.getError());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void takenEmailFails() {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);

        // This email is already taken, so sign-up fails: the failure toast shows, the button is
        // enabled again and no activity starts.
        fill(activity, "demo@example.com", 1);
        activity.findViewById(R.id.btn_signup).performClick();

        RePasswordActivityTest.waitForToast();
        assertEquals(app.getString(R.string.signup_failure_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSlowServerLeavesTheScreenAtOnceWithItsProgressDialog() throws Exception {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        fill(activity, "slow@example.com", 1);

        // Reuses the silent socket: the progress dialog must be showing while the request can't
        // complete.
        try (ServerSocket silent = RePasswordActivityTest.silentServer()) {
            activity.findViewById(R.id.btn_signup).performClick();

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = ScanServer.start();
        }
        // Once the real server is back, the request ends either by starting the next screen or by
        // a toast; either ends the wait.
        waitFor("the sign-up", () -> shadowOf(activity).getNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aSignUpAnsweredWithoutItsMemberFails() throws Exception {
        // Sign-up is answered without its member, which must count as a failure: a toast shows and
        // the button is enabled again.
        HttpServer empty = LoadingActivityTest.memberlessServer();
        try {
            SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
            fill(activity, "memberless@example.com", 1);
            activity.findViewById(R.id.btn_signup).performClick();

            RePasswordActivityTest.waitForToast();
            assertEquals(app.getString(R.string.signup_failure_alert), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        } finally {
            // Stops the replacement HTTP server with no delay before ScanServer starts again.
            empty.stop(0);
            server = ScanServer.start();
        }
    }

    @Test
    public void shareMenuOpensTheFilterCamera() {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_share);

        assertEquals(FilterCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
