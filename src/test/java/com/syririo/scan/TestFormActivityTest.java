/*
 * Checks the test form screen in Robolectric. The birth date and phone fields format digits while
 * they are typed. On submit, the form checks the academy spinner, which is filled from the test
 * server.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.syririo.scan.model.AcademyBeanS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TestFormActivityTest extends PhoneTestCase {
    @Test
    public void formatsTheBirthDateAndPhoneNumberAsTyped() {
        // setupActivity runs the screen through create, start and resume, so its views and text
        // watchers are live before any text is set.
        TestFormActivity activity = Robolectric.setupActivity(TestFormActivity.class);
        EditText birth = activity.findViewById(R.id.et_birth);
        EditText phone = activity.findViewById(R.id.et_phone01);

        // Eight digits become year, month and day: 19990131 reads 1999-01-31.
        birth.setText("19990131");
        // Ten digits beginning with 02 split 3-3-4, as the next assertion shows.
        phone.setText("0212345678");
        assertEquals("1999-01-31", birth.getText().toString());
        assertEquals("021-234-5678", phone.getText().toString());

        // Eleven digits split 3-4-4 instead: 01012345678 reads 010-1234-5678.
        phone.setText("01012345678");
        assertEquals("010-1234-5678", phone.getText().toString());
    }

    @Test
    public void checksTheFormWithTheAcademiesFromTheServer() {
        TestFormActivity activity = Robolectric.setupActivity(TestFormActivity.class);
        Button send = activity.findViewById(R.id.btn_signup);

        // The signup test's helper fills the form with this email and picks spinner position 0,
        // which is the prompt entry checked below.
        Spinner academies = SignupActivityTest.fill(activity, "test.form@example.com", 0);
        // The academies arrive on a loading thread, so the click must wait for it, or the spinner
        // would still be empty.
        waitForLoadThreadToEnd(TestFormActivity.class);
        send.performClick();

        // Four entries: the prompt at position 0, then the entries from the server.
        assertEquals(4, academies.getCount());
        assertEquals(app.getString(R.string.signup_academy_select_alert),
                ((AcademyBeanS) academies.getItemAtPosition(0)).getAcaName());
        assertEquals("1999-01-01", ((EditText) activity.findViewById(R.id.et_birth)).getText().toString());
        // With the prompt still selected, the check stops at the academy and toasts the same
        // prompt text; the button stays enabled for another try.
        assertEquals(app.getString(R.string.signup_academy_select_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        // Position 3 picks a real academy, so every check passes this time.
        SignupActivityTest.fill(activity, "test.form@example.com", 3);
        send.performClick();

        // The checks passed: the button waits for a request that this form never sends.
        assertFalse(send.isEnabled());
    }
}
