/*
 * Lets a signed-in member change their password. validate checks the three fields, and the new
 * password and current password are then posted with the session's user index to a URL held in a
 * string resource. The request runs on RequestBasicThreeParamTask, and its JSON reply is parsed
 * into a CommonBean by the parser chosen from the "common" model and "Member_pwd_modify" action. A
 * result of "200" plays a one-shot Lottie check that then fades out, while any other result or a
 * null value shows a failure toast. The button is disabled while a request is out and enabled
 * again on both outcomes.
 */
package com.syririo.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.task.RequestBasicThreeParamTask;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;

import org.json.JSONObject;

public class RePasswordActivity extends AppCompatActivity {

    private static final String TAG = RePasswordActivity.class.getSimpleName();

    private static final int LAYOUT_XML = R.layout.activity_repassword_form;

    /**
     * Self reference used as the Context for the session, the progress dialog and the toast.
     */
    private RePasswordActivity mRePasswrodActivity;

    private SessionController mSession;

    private Toolbar mToolbar;

    private EditText mEtPwdCurr;
    private EditText mEtPwdRe;
    private EditText mEtPwdConfirm;

    private TextView mTvError;

    private Button mBtnPwdModify;

    private LottieAnimationView mLottieDoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT_XML);

        this.mRePasswrodActivity = this;

        // Created here so goPwdModify can read the user index from it.
        this.mSession = new SessionController(mRePasswrodActivity);

        this.initExt();
        this.initUI();
    }

    /**
     * UI 초기화
     */
    private void initUI() {

        // setStatusBarColor needs API 21, so the guard keeps older devices on the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //21 버전 이상일 때
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolbar);

        // After setSupportActionBar the support action bar is this toolbar. The up arrow it
        // enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setTitle(this.getString(R.string.mypage));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.mEtPwdCurr = (EditText) findViewById(R.id.et_pwd_curr);
        this.mEtPwdRe = (EditText) findViewById(R.id.et_pwd_re);
        this.mEtPwdConfirm = (EditText) findViewById(R.id.et_pwd_confirm);

        this.mTvError = (TextView) findViewById(R.id.tv_error);

        this.mBtnPwdModify = (Button) findViewById(R.id.btn_pwd_modify);
        this.mBtnPwdModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPwdModify();
            }
        });

        // Made visible only on the success path of goPwdModify.
        this.mLottieDoneView = (LottieAnimationView) this.findViewById(R.id.lottie_done);

    }

    private void initExt() {
    }

    /**
     * Enables the button again after goPwdModify disabled it, so the user can retry.
     */
    private void onFailed() {
        ToastUtil.CreateDefaultToast(mRePasswrodActivity, this.getString(R.string.action_failure));
        mBtnPwdModify.setEnabled(true);
    }

    /**
     * Current and new passwords must each be 4 to 10 characters inclusive, e.g. "abc" fails and
     * "abcd" passes. Returns false if any check fails; mTvError shows the message of the last
     * check that failed.
     */
    public boolean validate() {

        boolean valid = true;

        String currPwd = mEtPwdCurr.getText().toString();
        String rePwd = mEtPwdRe.getText().toString();
        String confirmPwd = mEtPwdConfirm.getText().toString();

        if (currPwd.isEmpty() || currPwd.length() < 4 || currPwd.length() > 10) {
            mTvError.setText(getString(R.string.signup_pwd_alert));
            valid = false;
        } else {
            // Clears any message left from an earlier attempt when the current password passes.
            mTvError.setText(null);
        }

        if (rePwd.isEmpty() || rePwd.length() < 4 || rePwd.length() > 10) {
            mTvError.setText(getString(R.string.signup_pwd_alert));
            valid = false;
        } else if (valid) {
            mTvError.setText(null);
        }

        // The confirmation must match exactly, e.g. "Pass1" does not match "pass1".
        if (!rePwd.isEmpty() && !rePwd.equals(confirmPwd)) {
            mTvError.setText(getString(R.string.signup_re_pwd_alert));
            valid = false;
        }

        return valid;
    }

    private void goPwdModify() {

        GomsLog.d(TAG, "goPwdModify()");

        // Invalid input leaves the message set by validate, and no request is sent.
        if (!validate()) {
            return;
        }

        // Disabled so a second tap cannot send a duplicate request while this one is out.
        mBtnPwdModify.setEnabled(false);
        mTvError.setText(null);

        final ProgressDialog progressDialog = new ProgressDialog(mRePasswrodActivity,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Member pwd change...");
        progressDialog.show();

        String member_pwd_modify_url = getString(R.string.request_member_pwd_modify_url);

        // Read again here. They are the same values validate just accepted.
        String curr_pwd = mEtPwdCurr.getText().toString();
        String re_pwd = mEtPwdRe.getText().toString();

        // Keys and values follow the URL as alternating key/value arguments to the task.
        String param1_key = "mbIdx";
        String param2_key = "mbPwd";
        String param3_key = "mbPwdRe";

        String param1_val = this.mSession.getUserIdx();
        String param2_val = curr_pwd;
        String param3_val = re_pwd;

        // SERIAL_EXECUTOR runs tasks one at a time, so this request queues behind any other serial
        // AsyncTask.
        new RequestBasicThreeParamTask() {
            @Override
            protected void onPostExecute(JSONObject result) {
                // Nothing to show if the screen was destroyed (e.g. rotated) while the request was
                // out: its progress dialog went with it and can no longer be dismissed.
                if (isDestroyed()) {
                    return;
                }
                // This model and action pair selects the parser that produces a CommonBean.
                String model = "common";
                String action = "Member_pwd_modify";

                try {

                    JsonParserFactory factory = new JsonParserFactory();
                    IJsonParser<?> jsonParsing        = factory.create(model, action);
                    // Runs on the UI thread once the request has finished, on its parsed response.
                    // The progress dialog is dismissed on every path.
                    jsonParsing.parserJson(result);

                    CommonBean resData = (CommonBean) jsonParsing.getData();

                    // Success means res_result equals "200", compared ignoring case.
                    Integer res_result_code = 200;
                    String result_code = StringUtil.intToString(res_result_code);

                    if (result_code.equalsIgnoreCase(resData.getRes_result())) {
                        progressDialog.dismiss();

                        mBtnPwdModify.setEnabled(true);

                        mLottieDoneView.setVisibility(View.VISIBLE);
                        mLottieDoneView.bringToFront();
                        // Full alpha is restored because a previous success faded this view to 0.
                        // Repeat count 0 plays it once.
                        mLottieDoneView.setAlpha(1f);
                        mLottieDoneView.setRepeatCount(0);
                        mLottieDoneView.playAnimation();
                        // Listeners from an earlier success are removed first, so each play has
                        // exactly one end handler.
                        mLottieDoneView.removeAllAnimatorListeners();
                        mLottieDoneView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the animation ends, the view waits 1000 ms, fades over 500
                                // ms and then becomes GONE, so it no longer sits over the form.
                                mLottieDoneView.animate()
                                        .alpha(0f)
                                        .setStartDelay(1000)
                                        .setDuration(500)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                mLottieDoneView.setVisibility(View.GONE);
                                            }
                                        });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                    } else {
                        // Any other result code is reported as a failure.
                        progressDialog.dismiss();
                        onFailed();
                    }

                } catch (NullPointerException e) {
                    // Reached on a null response or parse result; reported like a server failure.
                    progressDialog.dismiss();
                    onFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, member_pwd_modify_url,
                param1_key, param1_val, param2_key, param2_val, param3_key, param3_val);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow acts like Back and reports the item as handled.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
