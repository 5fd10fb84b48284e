/*
 * Runs a signup form whose birth-date and first phone fields reformat their own input, and whose
 * academy spinner is filled from a network request. onCreate reads the launching intent, binds the
 * views, creates a main-thread handler and only then starts a background thread. That thread
 * fetches and parses the academy list into the shared mAcademyData and posts message 2, so the
 * handler builds the spinner on the UI thread. The signup button runs validate() over the form
 * fields and the chosen academy before goSignup disables the button and shows a progress dialog.
 */
package com.syririo.scan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syririo.scan.adapter.AcademyListSpinnerAdapter;
import com.syririo.scan.model.AcademyBeanS;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.parser.AcademyJsonParser;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.task.RequestBasicUrlTask;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class TestFormActivity extends AppCompatActivity {

    private final String TAG = TestFormActivity.class.getSimpleName();

    private static final int REQUEST_SIGNUP = 0;
    /**
     * Intent extra key read by initExt into mFromLogin.
     */
    public static final String EXT_FROM_LOGIN = "from-login";

    private Toolbar mToolbar;
    private TextView mTvSignup;
    /**
     * Holds this activity so anonymous listeners and the handler can pass it as a Context without
     * qualifying this.
     */
    private TestFormActivity mTestFormActivity;

    private String mFootClass;
    private String mFromLogin;
    private EditText mEtEmail, mEtPwd, mEtRePwd, mEtName, mEtNickName, mEtBirth, mEtPhone01, mEtPhone02, mEtPhone03, mEtReportEmail, mEtReportReceiverName;
    private RadioButton mRbMan, mRbWoman;
    private Button mBtnSignup;

    private Handler bgThreadHandler;
    private Handler mainUIHandler;

    private Spinner mSpinnerAcademy;
    private ProgressBar mPbLoading;
    /**
     * Written by the background thread in initAcademyDataSet and read on the UI thread by the
     * handler and spinner listener; entry 0 is always the placeholder whose index is "0".
     */
    private ArrayList<AcademyBeanS> mAcademyData;
    /**
     * Set only by the spinner listener; validate treats null or index "0" as no academy chosen.
     */
    private AcademyBeanS mCurrAcademyBeanS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mTestFormActivity = this;

        initExt();

        initUI();

        // A Handler built without a Looper binds to the current thread's looper, which is the main
        // thread here. It must be assigned before the background thread starts, because
        // initAcademyDataSet posts only when mainUIHandler is non-null.
        mainUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        break;
                    // Sent by initAcademyDataSet once mAcademyData holds the placeholder plus the
                    // parsed academies.
                    case 2:
                        // Academy list loaded: fill the spinner
                        AcademyListSpinnerAdapter adapter = new AcademyListSpinnerAdapter(mTestFormActivity, R.layout.item_academy_spinner, mAcademyData);
                        // Views may only be touched on the UI thread, which is why the background
                        // loader hands the adapter work to this handler.
                        mSpinnerAcademy.setAdapter(adapter);
                        // Hidden only here, so the loading indicator stays visible when the
                        // request fails or returns a non-200 result.
                        mPbLoading.setVisibility(View.GONE);
                        mSpinnerAcademy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                GomsLog.d(TAG, "mAcademyData : " + mAcademyData.get(position).getAcaIdx());
                                // The adapter was built from mAcademyData itself, so a spinner
                                // position indexes the same list; position 0 selects the
                                // placeholder.
                                mCurrAcademyBeanS = mAcademyData.get(position);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        break;
                }
            }
        };

        // Started last so mainUIHandler already exists when the load finishes.
        BackgroundThread bgThread = new BackgroundThread();
        bgThread.start();
    }


    private void initExt() {
        Intent intent = getIntent();
        // Null when the launching intent carries no such extra.
        mFromLogin = intent.getStringExtra(EXT_FROM_LOGIN);
        GomsLog.d(TAG, "mFromLogin : " + mFromLogin);
    }


    private void initUI() {

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.signup));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mEtRePwd = (EditText) findViewById(R.id.et_re_pwd);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtNickName = (EditText) findViewById(R.id.et_nickname);
        mEtBirth = (EditText) findViewById(R.id.et_birth);
        mEtPhone01 = (EditText) findViewById(R.id.et_phone01);
        mEtPhone02 = (EditText) findViewById(R.id.et_phone02);
        mEtPhone03 = (EditText) findViewById(R.id.et_phone03);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);
        mEtReportEmail = (EditText) findViewById(R.id.et_report_email);
        mEtReportReceiverName = (EditText) findViewById(R.id.et_report_receiver_name);
        mBtnSignup = (Button) findViewById(R.id.btn_signup);
        mTvSignup = (TextView) findViewById(R.id.tv_signup);

        // The two radio buttons are kept exclusive by hand: checking one unchecks the other. The
        // uncheck fires this listener again with isChecked false, which does nothing, so the calls
        // do not loop.
        mRbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mRbWoman.setChecked(false);
                }
            }
        });

        mRbWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mRbMan.setChecked(false);
                }
            }
        });

        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSignup();
            }
        });
        // Only the birth field and the first phone field are reformatted; the second and third
        // phone fields keep raw input.
        mEtBirth.addTextChangedListener(mDateEntryWatcher);
        mEtPhone01.addTextChangedListener(mPhoneEntryWatcher);

        mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mSpinnerAcademy = findViewById(R.id.spinner_academy);

    }

    // Formats 8 entered digits as yyyy-MM-dd
    TextWatcher mDateEntryWatcher = new TextWatcher() {
        // Last text this watcher produced or recorded. It is compared first so that the
        // onTextChanged caused by its own setText returns at once.
        private String updatedText;
        private boolean editing;

        private static final int MIN_FORMAT_LENGTH = 3;
        private static final int MAX_FORMAT_LENGTH = 8;

        @Override
        public void onTextChanged(CharSequence charSeq, int startIndex, int lengthBefore, int lengthAfter) {
            if (charSeq.toString().equals(updatedText) || editing) {
                // If we don't have this here, we get an infinite loop
                return;
            }

            // Strips every non-digit, so "1990-03-15" becomes "19900315" and a re-entry sees the
            // same 8 digits.
            String digitsOnly = charSeq.toString().replaceAll("\\D", "");
            int digitLen = digitsOnly.length();

            // Outside 3 to 8 digits the field is left as typed and only the digit string is
            // remembered.
            if (digitLen < MIN_FORMAT_LENGTH || digitLen > MAX_FORMAT_LENGTH) {
                updatedText = digitsOnly;
                return;
            }

            // Only exactly 8 digits are reformatted; 3 to 7 digits pass through untouched. For
            // "19900315": year "1990", month "03", day "15", giving "1990-03-15".
            if (digitLen == MAX_FORMAT_LENGTH) {
                String year = digitsOnly.substring(0, 4);
                String month = digitsOnly.substring(4, 6);
                String day = digitsOnly.substring(6);

                updatedText = String.format(Locale.KOREAN, "%s-%s-%s", year, month, day);
                // setText fires onTextChanged again; that call returns because the text equals
                // updatedText.
                mEtBirth.setText(updatedText);
                // Focus moves on to the phone field once a full date is in.
                mEtPhone01.requestFocus();
            }

        }

        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}
    };

    // Formats 10 or 11 entered digits as a dashed phone number
    TextWatcher mPhoneEntryWatcher = new TextWatcher() {
        private String updatedText;
        private boolean editing;

        private static final int MIN_FORMAT_LENGTH = 3;
        private static final int MAX_FORMAT_LENGTH = 11;

        @Override
        public void onTextChanged(CharSequence charSeq, int startIndex, int lengthBefore, int lengthAfter) {
            if (charSeq.toString().equals(updatedText) || editing) {
                // If we don't have this here, we get an infinite loop
                return;
            }

            // Non-digits are dropped, so a previously formatted "010-1234-5678" re-reads as 11
            // digits.
            String digitsOnly = charSeq.toString().replaceAll("\\D", "");
            int digitLen = digitsOnly.length();

            if (digitLen < MIN_FORMAT_LENGTH || digitLen > MAX_FORMAT_LENGTH) {
                updatedText = digitsOnly;
                return;
            }

            // Ten digits split 3-3-4: "0212345678" becomes "021-234-5678".
            if (digitLen == MAX_FORMAT_LENGTH - 1) {
                String first = digitsOnly.substring(0, 3);
                String second = digitsOnly.substring(3, 6);
                String third = digitsOnly.substring(6);

                updatedText = String.format(Locale.KOREAN, "%s-%s-%s", first, second, third);
                mEtPhone01.setText(updatedText);
                mBtnSignup.requestFocus();
            } else if (digitLen == MAX_FORMAT_LENGTH) {
                String first = digitsOnly.substring(0, 3);
                String second = digitsOnly.substring(3, 7);
                String third = digitsOnly.substring(7);

                updatedText = String.format(Locale.KOREAN, "%s-%s-%s", first, second, third);
                mEtPhone01.setText(updatedText);
                // After a complete number the focus jumps to the signup button.
                mBtnSignup.requestFocus();
            }

        }

        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}
    };


    /**
     * Runs the academy load off the main thread, because initAcademyDataSet blocks on the
     * request's result.
     */
    class BackgroundThread extends Thread {
        @Override
        public void run() {
            //스레드에게 이름 부여
            this.setName(BackgroundThread.class.getName());
            this.setPriority(MAX_PRIORITY); // 최대값이 10, 가장 높다.
            // Gives this thread a Looper; Looper.myLooper() would return null without it.
            Looper.prepare();
            //아카데미 목록 가져오기
            initAcademyDataSet();

            // The looper is quit once the load is done, so loop() returns and the thread ends.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    //해당 아카데미 정보 가져오는 작업
    private void initAcademyDataSet() {
        GomsLog.d(TAG, "initAcademyDataSet()");
        String url = getString(R.string.request_academy_url);

        //비동기 처리 시작.
        RequestBasicUrlTask academyTask = new RequestBasicUrlTask();
        // The request runs on AsyncTask's serial executor; this thread only waits for its result
        // below.
        final AsyncTask<String, Void, JSONObject> academyRequest = academyTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);

        try {
            JSONObject jsonObject = null;
            IJsonParser<?> iJsonParser;
            JsonParserFactory jsonParserFactory = new JsonParserFactory();
            // The "common" parser reads the response envelope into a CommonBean, hence the cast
            // after getData.
            iJsonParser = jsonParserFactory.create("common", "Academy_list");
            // get() blocks this background thread until the task's JSONObject is ready.
            jsonObject = academyRequest.get();

            iJsonParser.parserJson(jsonObject);
            CommonBean result = (CommonBean) iJsonParser.getData();

            // Proceeds only when the result code equals the string StringUtil gives for 200,
            // ignoring case; any other code returns without posting, leaving the spinner empty.
            if (StringUtil.intToString(200).equalsIgnoreCase(result.getRes_result())) {

                AcademyJsonParser academyJsonParser = new AcademyJsonParser();
                // Placeholder shown first in the spinner; its index "0" is what validate rejects
                // as no choice.
                AcademyBeanS academyBeanS = new AcademyBeanS();
                academyBeanS.setAcaName(getString(R.string.signup_academy_select_alert));
                academyBeanS.setAcaIdx("0");
                // An existing list is cleared and refilled rather than replaced, so a repeated
                // load does not stack entries.
                if(mAcademyData != null) {
                    mAcademyData.clear();
                } else {
                    mAcademyData = new ArrayList<>();
                }

                mAcademyData.add(academyBeanS);
                // Parses the response's result array into academy beans, appended after the
                // placeholder.
                ArrayList<AcademyBeanS> temp = academyJsonParser.parse(result.getRes_array());

                mAcademyData.addAll(temp);

                if(mainUIHandler != null) {
                    Message msg = mainUIHandler.obtainMessage();
                    msg.what = 2;
                    mainUIHandler.sendMessage(msg);
                }
            } else {
                return;
            }
        } catch (InterruptedException | ExecutionException e) {
        }

    }


    public void goSignup() {
        GomsLog.d(TAG, "goSignup()");

        // On failure the fields already show their errors and the button stays enabled.
        if (!validate()) {
            return;
        }

        // The button stays disabled while the dialog is up; onLoginFailed is what re-enables it.
        mBtnSignup.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(TestFormActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();


        String url = getString(R.string.request_member_signup_url);
        final String email = mEtEmail.getText().toString();
        final String pwd = mEtPwd.getText().toString();
        final String name = mEtName.getText().toString();
        final String nickName = mEtNickName.getText().toString();
        // Encodes gender as "1" for man and "2" otherwise; validate has already required one of
        // the two to be checked.
        final String gender = mRbMan.isChecked() ? "1" : "2";
        final String birth = mEtBirth.getText().toString();
        // Joins the three phone fields with dashes, the same string validate checked against
        // Patterns.PHONE.
        final String phone = mEtPhone01.getText().toString()
                + "-" + mEtPhone02.getText().toString()
                + "-" + mEtPhone03.getText().toString();

        GomsLog.d(TAG, "phone : " + phone);


    }


    public boolean validate() {
        // Every check runs even after one fails, so all bad fields show their errors at once
        // instead of only the first.
        boolean valid = true;

        String email = mEtEmail.getText().toString();
        String pwd = mEtPwd.getText().toString();
        String rePwd = mEtRePwd.getText().toString();
        String name = mEtName.getText().toString();
        String birth = mEtBirth.getText().toString();
        String phone = mEtPhone01.getText().toString()
                + "-" + mEtPhone02.getText().toString()
                + "-" + mEtPhone03.getText().toString();

        mEtName = (EditText) findViewById(R.id.et_name);
        mEtBirth = (EditText) findViewById(R.id.et_birth);
        mEtPhone01 = (EditText) findViewById(R.id.et_phone01);
        mEtPhone02 = (EditText) findViewById(R.id.et_phone02);
        mEtPhone03 = (EditText) findViewById(R.id.et_phone03);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            mEtEmail.setError(getString(R.string.signup_email_alert));
            valid = false;
        } else {
            mEtEmail.setError(null);
        }

        // Passwords must be 4 to 10 characters inclusive.
        if (pwd.isEmpty() || pwd.length() < 4 || pwd.length() > 10){
            mEtPwd.setError(getString(R.string.signup_pwd_alert));
            valid = false;
        } else {
            mEtPwd.setError(null);
        }

        // The confirmation is compared only when a password was entered.
        if (!pwd.isEmpty() && !pwd.equals(rePwd)){
            mEtRePwd.setError(getString(R.string.signup_re_pwd_alert));
            valid = false;
        }

        // Names shorter than 3 characters are rejected.
        if (name.isEmpty() || name.length() < 3){
            mEtName.setError(getString(R.string.signup_name_alert));
            valid = false;
        } else {
            mEtName.setError(null);
        }

        // With neither radio button checked the form is invalid. The toast is shown only when
        // every earlier check passed, so it does not compete with field errors.
        if ((!mRbMan.isChecked() && !mRbWoman.isChecked())){
            if(valid) {
                ToastUtil.CreateDefaultToast(mTestFormActivity, getString(R.string.signup_gender_alert));
            }

            valid = false;
        }

        // Needs at least 8 characters, so both raw "19900315" and formatted "1990-03-15" (10
        // characters) pass.
        if (birth.isEmpty() || birth.length() < 8){
            mEtBirth.setError(getString(R.string.signup_birth_alert));
            valid = false;
        } else {
            mEtBirth.setError(null);
        }

        if (phone.isEmpty() || !Patterns.PHONE.matcher(phone).matches()){
            mEtPhone01.setError(getString(R.string.signup_phone_alert));
            valid = false;
        } else {
            mEtPhone01.setError(null);
        }

        // This toast is shown whatever the earlier checks found, whenever no academy or the
        // placeholder is chosen.
        if(mCurrAcademyBeanS == null || "0".equalsIgnoreCase(mCurrAcademyBeanS.getAcaIdx())) {
            ToastUtil.CreateDefaultToast(mTestFormActivity, getString(R.string.signup_academy_select_alert));
            valid = false;
        }

        return valid;
    }


    /**
     * Opened from the action_share menu item.
     */
    private void goCamera() {
        Intent intent = new Intent(this, FilterCameraActivity.class);
        startActivity(intent);
    }



    /**
     * Reports failure and gives the signup button back to the user.
     */
    private void onLoginFailed() {
        ToastUtil.CreateDefaultToast(mTestFormActivity, getString(R.string.signup_failure_alert));
        mBtnSignup.setEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow acts like the back key and consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_share) {
            // Opens the camera screen, then falls through to the superclass handler.
            goCamera();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View, the signature an android:onClick layout attribute needs.
     */
    public void goFinish(View v) {
        appFinish();
    }

    /**
     * Finishes the activity and then ends the whole process, not just this screen.
     */
    public void appFinish() {
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
