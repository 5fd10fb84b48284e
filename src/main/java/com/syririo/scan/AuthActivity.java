/*
 * Runs the login form. The button validates the email and password, disables itself, shows a
 * progress dialog and posts both fields through RequestBasicTwoParamTask on the serial executor.
 * The reply is parsed into a CommonBean. A 200 result stores the first member's idx and token in
 * SessionController, opens MainActivity and finishes. Any other result, or a parse that fails with
 * a null or index error, shows the failure toast and enables the button again. The sign-up link
 * opens SignupActivity, with this class's name as the EXT_FROM_LOGIN extra.
 */
package com.syririo.scan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.MemberBeanS;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.parser.MemberLoginJsonParser;
import com.syririo.scan.task.RequestBasicTwoParamTask;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Login screen. The email and password are checked as sign-up checks them, then posted; on success
 * the session keeps the member idx, token and login flag and the main screen opens.
 */
public class AuthActivity extends AppCompatActivity {
    /**
     * The simple class name, used for logging and also sent as the value of
     * SignupActivity.EXT_FROM_LOGIN.
     */
    private static final String TAG = AuthActivity.class.getSimpleName();

    /**
     * Kept for the listeners and the task callback, because inside those anonymous classes this
     * refers to the anonymous object, not the activity.
     */
    private AuthActivity mAuthActivity;
    private EditText mEtEmail, mEtPwd;
    private Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mAuthActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.login));

        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goLogin();
            }
        });

        TextView tvSignup = (TextView) findViewById(R.id.tv_signup);
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mAuthActivity, SignupActivity.class);
                intent.putExtra(SignupActivity.EXT_FROM_LOGIN, TAG);
                startActivity(intent);
            }
        });
    }

    /**
     * Email and password rules are those of SignupActivity.validate().
     */
    public boolean validate() {
        boolean valid = true;
        String strEmail = mEtEmail.getText().toString();
        String strPwd = mEtPwd.getText().toString();

        if (strEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            mEtEmail.setError(getString(R.string.signup_email_alert));
            valid = false;
        } else {
            mEtEmail.setError(null);
        }

        // The length must be 4 to 10 inclusive: "abcd" and a 10-character password pass, but "abc"
        // or an 11-character one fails. Both fields are checked even when the email fails, so each
        // box shows its own error.
        if (strPwd.isEmpty() || strPwd.length() < 4 || strPwd.length() > 10) {
            mEtPwd.setError(getString(R.string.signup_pwd_alert));
            valid = false;
        } else {
            mEtPwd.setError(null);
        }
        return valid;
    }

    private void goLogin() {
        GomsLog.d(TAG, "goLogin()");

        if (!validate()) {
            return;
        }
        // Disabled so a second tap cannot send a second request while this one is out.
        // onLoginFailed enables it again.
        mBtnLogin.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(mAuthActivity, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();

        // The task gets the URL followed by name/value pairs: mbEmail with the typed email, then
        // mbPwd with the typed password. Both are read from the fields again at this point.
        String url = getString(R.string.request_member_login_url);
        new RequestBasicTwoParamTask() {
            @Override
            protected void onPostExecute(JSONObject result) {
                // Nothing to show if the screen was destroyed (e.g. rotated) while the request was
                // out: its progress dialog went with it and can no longer be dismissed.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // The parser made for the "common"/"Member_login" pair fills the common reply
                    // fields, and its getData result is used as a CommonBean.
                    IJsonParser<?> parser = new JsonParserFactory().create("common", "Member_login");
                    parser.parserJson(result);
                    CommonBean common = (CommonBean) parser.getData();
                    // Dismissed before the branch, so neither outcome leaves the dialog showing.
                    // The catch block dismisses it on the error path.
                    progressDialog.dismiss();

                    // An empty member array is a failed login.
                    if (StringUtil.intToString(200).equalsIgnoreCase(common.getRes_result())) {
                        List<MemberBeanS> list = new MemberLoginJsonParser().parse(common.getRes_array());
                        // Only the first member of the array is used. The login flag is set after
                        // the idx and token are stored.
                        SessionController session = new SessionController(mAuthActivity);
                        session.setUserIdx(list.get(0).getMb_idx());
                        session.setToken(list.get(0).getMb_token());
                        session.setLoginSession(true);

                        Intent intent = new Intent(mAuthActivity, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                        // removes activities above it. finish() also drops this screen, so back
                        // does not return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        onLoginFailed();
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    progressDialog.dismiss();
                    onLoginFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url, "mbEmail", mEtEmail.getText().toString(),
                "mbPwd", mEtPwd.getText().toString());
    }

    /**
     * The shared failure path: shows the toast and re-enables the login button that goLogin
     * disabled.
     */
    private void onLoginFailed() {
        ToastUtil.CreateDefaultToast(mAuthActivity, getString(R.string.login_failure_alert));
        mBtnLogin.setEnabled(true);
    }
}
