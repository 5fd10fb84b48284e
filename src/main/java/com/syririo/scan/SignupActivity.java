/*
 * Runs the member signup screen: it loads a list of academies in the background, formats and
 * validates the form, and posts it to the server. A background thread fetches the academy list,
 * builds mAcademyData with a placeholder first entry, then sends message 2 to a Handler on the
 * main thread, which binds the list to the spinner and keeps the chosen academy in
 * mCurrAcademyBeanS. Pressing signup runs validate, then goSignup sends the form fields in a fixed
 * order through an AsyncTask whose reply is parsed on the UI thread. On success the session is
 * stored and AuthActivity opens; on failure the button is enabled again. Two TextWatchers add
 * dashes to the birth date and phone number once enough digits are typed.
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
import android.provider.Settings;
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
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.AcademyBeanS;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.MemberBeanS;
import com.syririo.scan.parser.AcademyJsonParser;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.parser.MemberLoginJsonParser;
import com.syririo.scan.task.RequestBasicUrlTask;
import com.syririo.scan.task.RequestSignupTask;
import com.syririo.scan.util.CommonUtil;
import com.syririo.scan.util.DeviceUtil;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity{

    /**
     * Log tag used by every GomsLog call in this screen.
     */
    private final String TAG = SignupActivity.class.getSimpleName();

    /**
     * Intent extra key read by initExt; the value is only logged.
     */
    public static final String EXT_FROM_LOGIN = "from-login";

    private static final int REQUEST_SIGNUP = 0;

    /**
     * Holds this activity so anonymous listeners and handlers can pass it as a Context, where
     * "this" would mean the inner object.
     */
    private SignupActivity mSignupActivity;

    private String mFromLogin;

    private Toolbar mToolbar;

    /**
     * Form fields, looked up once in initUI; validate reads them before goSignup reads them again
     * to build the request.
     */
    private EditText mEtEmail, mEtPwd, mEtRePwd, mEtName, mEtNickName, mEtBirth;
    private RadioButton mRbMan, mRbWoman;
    private EditText mEtPhone01, mEtPhone02, mEtPhone03;
    private EditText mEtReportEmail;
    private EditText mEtReportReceiverName;
    private Button mBtnSignup;
    private TextView mTvSignup;

    private ProgressBar mPbLoading;
    private Spinner mSpinnerAcademy;
    /**
     * Filled on the background thread and read on the UI thread only after message 2 arrives.
     * Position 0 is always the placeholder entry whose index is "0".
     */
    private ArrayList<AcademyBeanS> mAcademyData;
    /**
     * Stays null until the spinner reports a selection; validate rejects null and the placeholder
     * index "0", so goSignup only reads it once it holds a real academy.
     */
    private AcademyBeanS mCurrAcademyBeanS;

    private Handler bgThreadHandler;
    /**
     * Created on the main thread in onCreate, so handleMessage runs there and can touch views that
     * the background thread must not.
     */
    private Handler mainUIHandler;

    private String mFootClass;

    /**
     * Thread that performs the blocking academy load, so the wait on the network task never runs
     * on the UI thread.
     */
    class BackgroundThread extends Thread {

        @Override
        public void run() {

            // The thread name and priority only label and schedule this loader thread; they do not
            // change what it loads.
            setName(BackgroundThread.class.getName());
            setPriority(Thread.MAX_PRIORITY);

            // Gives this thread a Looper; it is quit once the load is done, so loop() returns and
            // the thread ends.
            Looper.prepare();

                // Blocks this thread until the academy request finishes and, on a 200 result,
                // posts message 2 to mainUIHandler.
                initAcademyDataSet();

            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        mSignupActivity = this;

        // initUI must run before the handler below can receive messages, because message 2 uses
        // mSpinnerAcademy and mPbLoading, which initUI looks up.
        initExt();
        initUI();

        // Message 1 is ignored. Message 2 means mAcademyData is ready: it binds the list to the
        // spinner, hides the loading bar and starts tracking the selection.
        mainUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;
                    case 2:

                        AcademyListSpinnerAdapter academyAdapter = new AcademyListSpinnerAdapter(mSignupActivity,  R.layout.item_academy_spinner,mAcademyData);
                        mSpinnerAcademy.setAdapter(academyAdapter);


                        mPbLoading.setVisibility(View.GONE);

                        // Each selection replaces mCurrAcademyBeanS with the entry at the same
                        // position, so the spinner order must match mAcademyData.
                        mSpinnerAcademy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                                GomsLog.d(TAG, "mAcademyData : " + mAcademyData.get(position).getAcaIdx());
                                mCurrAcademyBeanS = mAcademyData.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        break;

                    default:
                        break;
                }
            }
        };

        // The thread is started only after mainUIHandler is assigned, so the null check in
        // initAcademyDataSet finds the handler and the list reaches the UI.
        BackgroundThread bt = new BackgroundThread();
        bt.start();
    }

    private void initExt() {

        mFromLogin = getIntent().getStringExtra(EXT_FROM_LOGIN);
        GomsLog.d(TAG, "mFromLogin : " + mFromLogin);
    }

    private void initUI() {

        // From Lollipop on, the window is allowed to draw the status bar background, and the bar
        // is coloured with colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.baseline_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.signup));
        // The toolbar back arrow behaves like the system Back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEtEmail = (EditText)findViewById(R.id.et_email);
        mEtPwd = (EditText)findViewById(R.id.et_pwd);
        mEtRePwd = (EditText)findViewById(R.id.et_re_pwd);
        mEtName = (EditText)findViewById(R.id.et_name);
        mEtNickName = (EditText)findViewById(R.id.et_nickname);
        mEtBirth = (EditText)findViewById(R.id.et_birth);
        mEtPhone01 = (EditText)findViewById(R.id.et_phone01);
        mEtPhone02 = (EditText)findViewById(R.id.et_phone02);
        mEtPhone03 = (EditText)findViewById(R.id.et_phone03);
        mRbMan = (RadioButton)findViewById(R.id.rb_man);
        mRbWoman = (RadioButton)findViewById(R.id.rb_woman);
        mEtReportEmail = (EditText)findViewById(R.id.et_report_email);
        mEtReportReceiverName = (EditText)findViewById(R.id.et_report_receiver_name);
        mBtnSignup = (Button)findViewById(R.id.btn_signup);
        mTvSignup = (TextView)findViewById(R.id.tv_signup);

        // Checking either gender button clears the other, so at most one is left checked through
        // these listeners; goSignup relies on this when it reads only mRbMan.
        mRbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mRbWoman.setChecked(false);
                }
            }
        });

        mRbWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mRbMan.setChecked(false);
                }
            }
        });

        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSignup();
            }
        });

        // Only the birth field and the first phone field get formatting watchers; the second and
        // third phone fields are not reformatted.
        mEtBirth.addTextChangedListener(mDateEntryWatcher);
        mEtPhone01.addTextChangedListener(mPhoneEntryWatcher);

        mPbLoading = (ProgressBar)findViewById(R.id.pb_loading);

        mSpinnerAcademy = (Spinner)findViewById(R.id.spinner_academy);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action-bar home item is handled here and consumes the event; the share item opens
        // the camera and still falls through to super.
        if(id == android.R.id.home){

            onBackPressed();

            return true;
        }

        if (id == R.id.action_share) {

            goCamera();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on BackgroundThread. It requests the academy URL taken from string resources, checks
     * the common "Academy_list" envelope, and rebuilds mAcademyData only when res_result is "200".
     * On any other result, or if the wait is interrupted or the task throws, the list is left as
     * it was and no message is sent, so the spinner stays empty and the loading bar stays visible.
     */
    private void initAcademyDataSet(){

        GomsLog.d(TAG, "initAcademyDataSet()");

        String REQUEST_ACADEMY_URL = getString(R.string.request_academy_url);

        RequestBasicUrlTask rbut = new RequestBasicUrlTask();

        // SERIAL_EXECUTOR runs this task after any other task queued on the same serial executor,
        // not alongside it.
        AsyncTask<String, Void, JSONObject> result = rbut.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, REQUEST_ACADEMY_URL);

        try {

            IJsonParser<?> jsonParser = new JsonParserFactory().create("common","Academy_list");
            // get() blocks the calling background thread until the task returns its JSONObject.
            jsonParser.parserJson(result.get());
            CommonBean common = (CommonBean)jsonParser.getData();

            // The result code arrives as a string, so 200 is turned into text before a
            // case-insensitive compare.
            if(StringUtil.intToString(200).equalsIgnoreCase(common.getRes_result())){

                AcademyJsonParser acatempParser = new AcademyJsonParser();

                // A placeholder entry with index "0", labelled with the select-an-academy prompt,
                // goes first so the spinner opens on a prompt; validate treats index "0" as no
                // choice.
                AcademyBeanS academyBeanS = new AcademyBeanS();
                academyBeanS.setAcaName(getString(R.string.signup_academy_select_alert));
                academyBeanS.setAcaIdx("0");

                // The existing list is cleared and reused if a load runs again, so the placeholder
                // is never added twice.
                if(mAcademyData != null){
                    mAcademyData.clear();
                }else{
                    mAcademyData = new ArrayList<>();
                }

                mAcademyData.add(academyBeanS);
                mAcademyData.addAll(acatempParser.parse(common.getRes_array()));

                if(mainUIHandler != null){
                    Message msg = mainUIHandler.obtainMessage();
                    msg.what = 2;
                    mainUIHandler.sendMessage(msg);
                }


            }

        } catch (InterruptedException | ExecutionException ie) {
        }
    }

    /**
     * Validates input and sends the signup request; its JSON reply is handled on the UI thread
     * once it arrives. On success it stores the session and opens AuthActivity.
     */
    public void goSignup() {

        GomsLog.d(TAG, "goSignup()");

        if (!validate()) {
            return;
        }

        // The button stays disabled while the request is pending so the form cannot be sent twice;
        // onLoginFailed enables it again, and success closes the screen instead.
        mBtnSignup.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();

        String REQUEST_MEMBER_SIGNUP_URL = getString(R.string.request_member_signup_url);

        String mb_id = mEtEmail.getText().toString();
        String mb_txt_pwd = mEtPwd.getText().toString();
        String mb_name = mEtName.getText().toString();
        String mb_nick = mEtNickName.getText().toString();
        // Any state other than mRbMan checked is sent as "female"; validate has already required
        // one of the two to be checked.
        String mb_sex = mRbMan.isChecked() ? "male" : "female";
        String mb_birth = mEtBirth.getText().toString();
        // The three phone parts are joined with dashes, so "010", "1234" and "5678" are sent as
        // "010-1234-5678".
        String mb_phone = mEtPhone01.getText().toString() + "-" + mEtPhone02.getText().toString() + "-" +mEtPhone03.getText().toString();
        String report_email = mEtReportEmail.getText().toString();
        String porta_name = mEtReportReceiverName.getText().toString();

        DeviceUtil deviceUtil = new DeviceUtil(this);
        String mb_device = deviceUtil.GetDevicesModel();
        String mb_os_ver = DeviceUtil.GetDevicesAndroidOSVersion();
        String mb_app_ver = CommonUtil.getVersionName(this);
        // ANDROID_ID is sent as the device id alongside model, OS version and app version.
        String mb_device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Safe to read here only because validate returned true, which rules out a null or
        // placeholder academy.
        String aca_idx = mCurrAcademyBeanS.getAcaIdx();

        //baseUrl, mb_id, mb_txt_pwd, mb_name, mb_nick, mb_sex, mb_birth, mb_phone, mb_device, mb_app_ver, mb_os_ver, mb_device_id, report_email, porta_name, aca_idx
        RequestSignupTask rst = new RequestSignupTask() {
            @Override
            protected void onPostExecute(JSONObject result) {
                // Nothing to show if the screen was destroyed (e.g. rotated) while the request was
                // out: its progress dialog went with it and can no longer be dismissed.
                if (isDestroyed()) {
                    return;
                }
                try {

                    IJsonParser<?> jsonParser = new JsonParserFactory().create("common","Member_insert");
                    jsonParser.parserJson(result);
                    CommonBean common = (CommonBean)jsonParser.getData();

                    // Both "200" and "301" are taken as success. Either way the member index is
                    // read from the first element of res_array; an empty res_array is a failure.
                    if(StringUtil.intToString(200).equalsIgnoreCase(common.getRes_result()) ||
                            StringUtil.intToString(301).equalsIgnoreCase(common.getRes_result())){

                        MemberLoginJsonParser mlt = new MemberLoginJsonParser();

                        // The session is filled only after the member index has been read, so a
                        // missing index leads to the failure path and no login state is written.
                        ArrayList<MemberBeanS> tempMemberList = (ArrayList<MemberBeanS>) mlt.parse(common.getRes_array());

                        String idx = tempMemberList.get(0).getMb_idx();

                        SessionController session = new SessionController(mSignupActivity);
                        session.setUserIdx(idx);
                        session.setUserName(mb_name);
                        // The session is marked as logged in before AuthActivity starts, and this
                        // screen finishes so Back does not return to the filled form.
                        session.setLoginSession(true);

                        progressDialog.dismiss();
                        Intent authIntent = new Intent().setClass(SignupActivity.this, AuthActivity.class);
                        startActivity(authIntent);
                        SignupActivity.this.finish();

                    }
                    else {
                        progressDialog.dismiss();
                        onLoginFailed();
                    }

                } catch (NullPointerException | IndexOutOfBoundsException ie) {
                    progressDialog.dismiss();
                    onLoginFailed();
                }
            }
        };

        // The arguments must keep this order, URL first and academy index last, because the task
        // receives them as one positional array.
        rst.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, REQUEST_MEMBER_SIGNUP_URL, mb_id, mb_txt_pwd, mb_name, mb_nick, mb_sex, mb_birth, mb_phone, mb_device, mb_app_ver, mb_os_ver, mb_device_id, report_email, porta_name, aca_idx);
    }

    /**
     * Every check runs even after an earlier one fails, so all bad fields show their error at
     * once; the return is true only if none failed. Lengths count characters, so a formatted birth
     * date such as "1999-01-01" has 10 and passes the 8-character minimum.
     */
    public boolean validate() {

        String strEmail = mEtEmail.getText().toString();
        String strPwd = mEtPwd.getText().toString();
        String strRePwd = mEtRePwd.getText().toString();
        String strName = mEtName.getText().toString();
        String strBirth = mEtBirth.getText().toString();
        String strPhone01 = mEtPhone01.getText().toString();
        String strPhone02 = mEtPhone02.getText().toString();
        String strPhone03 = mEtPhone03.getText().toString();
        String strPhone = strPhone01 + "-" + strPhone02 + "-" + strPhone03;

        boolean valid = true;

        mEtName = (EditText) findViewById(R.id.et_name);
        mEtBirth = (EditText) findViewById(R.id.et_birth);
        mEtPhone01 = (EditText) findViewById(R.id.et_phone01);
        mEtPhone02 = (EditText) findViewById(R.id.et_phone02);
        mEtPhone03 = (EditText) findViewById(R.id.et_phone03);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);

        if (strEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            mEtEmail.setError(getString(R.string.signup_email_alert));
            valid = false;
        } else {
            mEtEmail.setError(null);
        }

        // Passwords must be 4 to 10 characters; for example "abc" fails and "abcd" passes.
        if (strPwd.isEmpty() || strPwd.length() < 4 || strPwd.length() > 10) {
            mEtPwd.setError(getString(R.string.signup_pwd_alert));
            valid = false;
        } else {
            mEtPwd.setError(null);
        }

        // The confirmation is only compared when a password was entered, and must match exactly.
        if (!strPwd.isEmpty() && !strPwd.equals(strRePwd)) {
            mEtRePwd.setError(getString(R.string.signup_re_pwd_alert));
            valid = false;
        }

        if (strName.isEmpty() || strName.length() < 3) {
            mEtName.setError(getString(R.string.signup_name_alert));
            valid = false;
        } else {
            mEtName.setError(null);
        }

        // The gender toast appears only if every earlier check passed, so it does not hide the
        // field errors already shown.
        if(!mRbMan.isChecked() && !mRbWoman.isChecked()) {
            if(valid){
                ToastUtil.CreateDefaultToast(mSignupActivity, getString(R.string.signup_gender_alert));
            }
            valid = false;
        }

        // Eight digits typed as "19990101" are turned into "1999-01-01" by mDateEntryWatcher, so
        // both forms reach this check with at least 8 characters.
        if(strBirth.isEmpty() || strBirth.length() < 8){
            mEtBirth.setError(getString(R.string.signup_birth_alert));
            valid = false;
        }else{
            mEtBirth.setError(null);
        }

        // The minimum lengths are 2, 3 and 4 characters for the three phone parts. A full number
        // typed into the first field, such as "010-1234-5678", passes that part, but the other two
        // still need their own input.
        if(strPhone01.isEmpty() || strPhone01.length() < 2){
            mEtPhone01.setError(getString(R.string.signup_phone_alert));
            valid = false;
        }else{
            mEtPhone01.setError(null);
        }
        if(strPhone02.isEmpty() || strPhone02.length() < 3){
            mEtPhone02.setError(getString(R.string.signup_phone_alert));
            valid = false;
        }else{
            mEtPhone02.setError(null);
        }
        if(strPhone03.isEmpty() || strPhone03.length() < 4){
            mEtPhone03.setError(getString(R.string.signup_phone_alert));
            valid = false;
        }else{
            mEtPhone03.setError(null);
        }

        // Unlike the gender toast, this toast appears whenever no real academy is chosen, even if
        // other fields also failed.
        if(mCurrAcademyBeanS == null || "0".equalsIgnoreCase(mCurrAcademyBeanS.getAcaIdx())){
            ToastUtil.CreateDefaultToast(mSignupActivity, getString(R.string.signup_academy_select_alert));
            valid = false;
        }

        return valid;
    }

    private void goCamera() {
        startActivity(new Intent(this, FilterCameraActivity.class));
    }

    /**
     * Shared failure path for a non-success code, a null reply or an empty member list. It tells
     * the user and enables the button that goSignup disabled.
     */
    private void onLoginFailed() {

        ToastUtil.CreateDefaultToast(mSignupActivity, getString(R.string.signup_failure_alert));
        mBtnSignup.setEnabled(true);
    }

    /**
     * Has the public void method(View) signature that a layout onClick attribute needs.
     */
    public void goFinish(View v){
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

    /**
     * Inserts dashes into the birth date. The text that setText writes is stored in updatedText,
     * so the nested onTextChanged call from setText sees the same string and returns at once.
     */
    TextWatcher mDateEntryWatcher = new TextWatcher() {

        private boolean editing;
        private String updatedText;

        private static final int MIN_FORMAT_LENGTH = 3;
        private static final int MAX_FORMAT_LENGTH = 8;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(s.toString().equals(updatedText) || editing){
                return;
            }

            // Non-digits are stripped first, so the digit count ignores any dashes already in the
            // field.
            String digits = s.toString().replaceAll("\\D", "");
            int digitsLength = digits.length();

            // Outside 3 to 8 digits nothing is reformatted; only the digit string is remembered.
            if(digitsLength < MIN_FORMAT_LENGTH || digitsLength > MAX_FORMAT_LENGTH) {

                this.updatedText = digits;
                return;
            }

            // Only exactly 8 digits are formatted; counts from 3 to 7 leave the field unchanged.
            // For example "19990101" splits into "1999", "01" and "01" and becomes "1999-01-01",
            // and focus then moves to the first phone field.
            if(digitsLength == MAX_FORMAT_LENGTH) {

                String year = digits.substring(0, 4);
                String month = digits.substring(4, 6);
                String day = digits.substring(6);

                updatedText = String.format(Locale.KOREAN, "%s-%s-%s", year, month, day);

                mEtBirth.setText(updatedText);
                mEtPhone01.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * Applies the same scheme as the date watcher to the first phone field, with 11 digits as the
     * trigger.
     */
    TextWatcher mPhoneEntryWatcher = new TextWatcher() {

        private boolean editing;
        private String updatedText;

        private static final int MIN_FORMAT_LENGTH = 3;
        private static final int MAX_FORMAT_LENGTH = 11;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(s.toString().equals(updatedText) || editing){
                return;
            }

            String digits = s.toString().replaceAll("\\D", "");
            int digitsLength = digits.length();

            if(digitsLength < MIN_FORMAT_LENGTH || digitsLength > MAX_FORMAT_LENGTH) {

                this.updatedText = digits;
                return;
            }

            // At exactly 11 digits the digits are split 3, 4 and 4: "01012345678" becomes
            // "010-1234-5678", the field is rewritten, and focus moves to the signup button.
            if(digitsLength == MAX_FORMAT_LENGTH) {

                String preFix = digits.substring(0, 3);
                String midFix = digits.substring(3, 7);
                String sufFix = digits.substring(7);

                updatedText = String.format(Locale.KOREAN, "%s-%s-%s", preFix, midFix, sufFix);

                mEtPhone01.setText(updatedText);
                mBtnSignup.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };
}
