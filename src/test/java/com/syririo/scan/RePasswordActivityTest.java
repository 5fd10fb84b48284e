package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syririo.scan.controller.SessionController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RePasswordActivityTest extends PhoneTestCase {
    private RePasswordActivity openFor(String email) throws Exception {
        new SessionController(app).setUserIdx(newMember(email, "old1"));
        return Robolectric.setupActivity(RePasswordActivity.class);
    }

    private static void change(RePasswordActivity activity, String curr, String pwd) {
        ((EditText) activity.findViewById(R.id.et_pwd_curr)).setText(curr);
        ((EditText) activity.findViewById(R.id.et_pwd_re)).setText(pwd);
        ((EditText) activity.findViewById(R.id.et_pwd_confirm)).setText(pwd);
        activity.findViewById(R.id.btn_pwd_modify).performClick();
    }

    private static String logIn(String email, String pwd) throws Exception {
        return post("/member/login", "mbEmail", email, "mbPwd", pwd).getString("res_result");
    }

    @Test
    public void rightCurrentPasswordIsChangedOnTheServer() throws Exception {
        RePasswordActivity activity = openFor("repwd@example.com");

        change(activity, "old1", "new12");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_done).getVisibility());
        assertEquals("200", logIn("repwd@example.com", "new12"));
    }

    @Test
    public void wrongCurrentOrShortNewPasswordChangesNothing() throws Exception {
        RePasswordActivity activity = openFor("repwd-no@example.com");

        change(activity, "wrong1", "new12");

        assertEquals(app.getString(R.string.action_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_pwd_modify).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_done).getVisibility());

        change(activity, "old1", "abc");

        assertEquals(app.getString(R.string.signup_pwd_alert), ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
        assertEquals("200", logIn("repwd-no@example.com", "old1"));
    }
}
