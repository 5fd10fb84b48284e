/*
 * Splash screen that checks the device, prepares local state, then sends the user on. onCreate
 * exits the process if a debugger is attached or root signs are found, creates the app folders,
 * stores the locale language and creates the notification channel. It then builds the static
 * mainUIHandler and starts BackgroundThread, which waits two seconds, asks the server whether the
 * saved login is still valid, and posts "main" or "auth" back to that handler. The handler opens
 * MainActivity or AuthActivity, or PermissionActivity when storage read permission is missing. In
 * parallel, the Firebase instance-id token is posted to the server when a user idx is stored and
 * the token is new.
 */
package com.syririo.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syririo.scan.firebase.GomsNotificationManager;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.MemberBeanS;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.parser.MemberLoginJsonParser;
import com.syririo.scan.task.RequestBasicOneParamTask;
import com.syririo.scan.util.CommonUtil;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.ImageUtil;
import com.syririo.scan.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Evaluates to "LoadingActivity" and is used as the tag on every log line here.
     */
    private final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Static, and created on the UI thread in initHandler, so messages sent from worker threads
     * are handled on the main thread, where starting activities is allowed.
     */
    private static Handler mainUIHandler = null;

    /**
     * Reference to this activity, used as the Context for the permission and auth intents.
     */
    private LoadingActivity mLoadingActivity = null;

    private TextView mLoadingText = null;

    private SessionController mSession = null;

    public String deviceId = "";

    /**
     * Bound to the thread that constructs the activity, the main thread. Only the string "200" in
     * res_result leads on to MainActivity; any other code, or a missing value, is ignored and the
     * screen stays.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            String res_result = bundle.getString("res_result");

            GomsLog.d(TAG, "resultCode : " + res_result);

            int resultCode = StringUtil.stringToInt(res_result);
            if(200 == resultCode){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goMain();
                        finish();
                    }
                });

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);

        mLoadingActivity = this;
        mSession = new SessionController(this);
        // Turned off before any of this activity's log calls.
        GomsLog.mDebugLog = false;

        // 디버깅 방지
        if(Debug.isDebuggerConnected()) {
            GomsLog.d(TAG, "Debugging : App Finish");
            appFinish();
        }
        // 루팅 감지
        if(checkRootingDevice()) {
            appFinish();
        }

        // The parent folder is created before its two subfolders.
        ImageUtil.createFolder("/LearnScan/");
        ImageUtil.createFolder("/LearnScan/LearnScanTemp");
        ImageUtil.createFolder("/LearnScan/LearnScanPhoto");

        mLoadingText = (TextView)findViewById(R.id.tv_loading);

        getLangDataSet();

        GomsNotificationManager.createNotificationChannel(this);

        // Must run before BackgroundThread can post a result, so it comes after the UI setup and
        // before the handler is used.
        initHandler();

        // Runs independently of the login routing, so the callback may arrive after this activity
        // has already finished.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            GomsLog.d(TAG, "getInstanceId failed : " + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        GomsLog.d(TAG, "FirebaseInstanceId token received");

                        String idx = null;
                        // A token is sent only for a stored user; with no user idx nothing is
                        // posted.
                        if(StringUtil.isNotNull(mSession.getUserIdx())) {
                            idx = mSession.getUserIdx();

                            // send the token only if it is new or has changed
                            if(StringUtil.isNotNull(mSession.getString("PUSH_TOKEN"))) {
                                // The comparison ignores case, so a saved "abc" and a new "ABC"
                                // count as the same token and nothing is sent.
                                if(!token.equalsIgnoreCase(mSession.getString("PUSH_TOKEN"))) {
                                    goSendTokenToServer(token, idx);
                                }
                            } else {
                                goSendTokenToServer(token, idx);
                            }
                        }
                    }

                });

    }

    private void initHandler() {
        mainUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                GomsLog.d(TAG, "mainUIHandler");
                Bundle bundle = msg.getData();
                String type = bundle.getString("type");
                GomsLog.d(TAG, "type : " + type);

                // "start" is accepted but triggers nothing; only "main" and "auth" lead to another
                // screen.
                if(start.equalsIgnoreCase(type)) {

                } else if(main.equalsIgnoreCase(type)) {
                    goMain();
                } else if(auth.equalsIgnoreCase(type)) {
                    goAuth();
                }

            }
        };

        // Started only after mainUIHandler has been assigned, so checkHandler always finds a
        // handler to post to.
        new BackgroundThread(start).start();
    }

    private final String start = "start";
    private final String main = "main";
    private final String auth = "auth";

    /**
     * Worker that decides where to go after the loading pause. After checkLogin returns, its looper
     * is quit, so Looper.loop() returns and the thread ends.
     */
    class BackgroundThread extends Thread {
        /**
         * Set from the constructor argument; run does not branch on it.
         */
        String type = "aaa";

        private BackgroundThread(String type) {
            this.type = type;
        }

        public void run() {

            this.setName(BackgroundThread.class.getName());
            // The two-second pause gives the loading screen a minimum display time before the
            // server check begins.
            this.setPriority(Thread.MAX_PRIORITY);
            Looper.prepare();

            CommonUtil.goSleep(2000);
            checkLogin();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * Posts the push token and member idx as a form on a separate thread, since Android refuses
     * network calls on the main thread. The response is closed unread and any exception is dropped.
     */
    private void goSendTokenToServer(final String token, final String mbidx) {

        new Thread() {
            @Override
            public void run()
            {
                /** 이곳은 새쓰레드 안이므로 UI에 접근할 수 없습니다. */


                String _url = getString(R.string.request_gcm_register);

                OkHttpClient client = new OkHttpClient();
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("requestType", "gcm");
                builder.add("gcm_id", token);
                // Callers pass the session user idx here, which they have already checked to be
                // non-empty.
                builder.add("mb_idx", mbidx);
                FormBody body = builder.build();

                Request request = new Request.Builder()
                        .url(_url)
                        .post(body)
                        .build();

                try {
                    client.newCall(request).execute().close();

                } catch (Exception e) {

                }

            }
        }.start();

    }

    /**
     * Stores the bare language code of the current locale, for example "ko" for a Korean locale,
     * in the session.
     */
    private synchronized void getLangDataSet() {
        GomsLog.d(TAG, "getLangDataSet()");
        String lang = getResources().getConfiguration().locale.getLanguage();
        mSession.setLang(lang);
        GomsLog.d(TAG, "Lang -> " + lang);
    }

    /**
     * Runs on BackgroundThread, so the blocking task.get() does not stall the UI. Missing idx or
     * token, a result other than 200 or 301, an empty member array or token, or an interrupted,
     * failed or null result all lead to the auth screen.
     */
    private void checkLogin() {
        GomsLog.d(TAG, "checkLogin() START ------------------ ");

        if(StringUtil.isNotNull(mSession.getUserIdx())) {
            if(StringUtil.isNotNull(mSession.getToken())) {

                String _url = getString(R.string.request_member_get_token_url);
                String idx = mSession.getUserIdx();

                // The task gets the url, the name mbIdx and the user idx as its three string
                // arguments; SERIAL_EXECUTOR runs it behind any other AsyncTask queued there.
                AsyncTask<String, Void, JSONObject> task = new RequestBasicOneParamTask().executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR, _url, "mbIdx", idx);

                // get result
                try {
                    IJsonParser<?> parser = new JsonParserFactory().create("common", "Member_get_token");
                    // get() blocks this worker thread until the request finishes; a null JSON
                    // result shows up as the NullPointerException handled below.
                    parser.parserJson(task.get());
                    CommonBean common = (CommonBean)parser.getData();

                    // Both result codes take the token path; for example a res_result of "301" is
                    // treated the same as "200".
                    if(StringUtil.intToString(200).equalsIgnoreCase(common.getRes_result()) ||
                            StringUtil.intToString(301).equalsIgnoreCase(common.getRes_result())) {

                        List<MemberBeanS> list =
                                new MemberLoginJsonParser().parse(common.getRes_array());

                        // Only the first member entry is read; an empty list throws
                        // IndexOutOfBoundsException, which sends the user to auth.
                        String mbToken = list.get(0).getMb_token();

                        if(StringUtil.isNotNull(mbToken)) {
                            // The refreshed token is saved before routing, so MainActivity sees
                            // the server's current value.
                            mSession.setToken(mbToken);
                            checkHandler(main);
                        } else {
                            checkHandler(auth);
                        }

                    } else {
                        checkHandler(auth);
                    }

                } catch (InterruptedException e) {
                    checkHandler(auth);
                } catch (ExecutionException e) {
                    checkHandler(auth);
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    checkHandler(auth);
                }

            } else {
                checkHandler(auth);
            }
        } else {

            checkHandler(auth);

        }

    }

    private void checkHandler(final String type) {
        // Posting happens on a short-lived extra thread; the handler still processes the message
        // on the main thread.
        new Thread() {
            @Override
            public void run()
            {
                /** 이곳은 새쓰레드 안이므로 UI에 접근할 수 없습니다. */

                if (mainUIHandler != null) {
                    Message msg = mainUIHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);

                    msg.setData(bundle);
                    mainUIHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Runs only when a user idx is stored. doInBackground does no work; onPostExecute waits 3000
     * ms and then sends "200" to handler, which leads on to MainActivity.
     */
    private void checkUserVersion() {
        GomsLog.d(TAG, "checkUserVersion()");

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {

                CommonUtil.goSleep(3000);

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("res_result", 200 + "");

                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };

        if(StringUtil.isNotNull(mSession.getUserIdx())) {
            task.execute((Void[]) null);
        }
    }

    private void goAuth() {
        // Storage read permission is checked first, because without it the user is sent to
        // PermissionActivity instead of the auth screen.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            GomsLog.d(TAG, "goMain() > 퍼미션 미승인 시 > PermissionActivity로");
            Intent i = new Intent(mLoadingActivity, PermissionActivity.class);
            // NEW_TASK, CLEAR_TOP and SINGLE_TOP reuse an existing PermissionActivity rather than
            // stacking another one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            // finish() runs in both branches, so the loading screen does not stay in the back
            // stack.
            finish();
        } else {

            startActivity(new Intent(mLoadingActivity, AuthActivity.class));
            finish();
        }
    }

    private void goMain() {
        // Uses the same permission gate as goAuth; only with the permission granted does the user
        // reach MainActivity.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            GomsLog.d(TAG, "goMain() > 퍼미션 미승인 시 > PermissionActivity로");
            Intent i = new Intent(mLoadingActivity, PermissionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        } else {

            Intent intent = new Intent().setClass(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity and drops any
            // activities above it, instead of creating a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void appFinish()
    {
        finish();
        // System.exit ends the whole process, not only this activity.
        System.exit(0);
        /** 안드로이드 종료함수 */
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean checkRootingDevice() {
        // Each suspected su location is built by appending a system path to the external storage
        // directory; if that directory were /sdcard, the first path would be
        // /sdcard/system/bin/su.
        String pathForCheckRooting = Environment.getExternalStorageDirectory() + "";
        String[] paths = { pathForCheckRooting + "/system/bin/su", pathForCheckRooting + "/system/xbin/su",
                pathForCheckRooting + "/system/app/SuperUser.apk", pathForCheckRooting + "/data/data/com.noshufou.android.su" };
        // a runnable "su" means the device is rooted; otherwise look for known su files
        try {
            // If starting "su" succeeds, the device counts as rooted; any exception, such as no su
            // binary being found, falls through to the file checks.
            Runtime.getRuntime().exec("su");

            return true;
        } catch (Exception e) {
            return checkRootingFiles(createFiles(paths));
        }
    }

    /**
     * Builds one File per path, keeping the input order; an empty array gives an empty result.
     */
    private File[] createFiles(String[] paths) {
        File[] files = new File[paths.length];

        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }

        return files;
    }

    /**
     * Returns true at the first entry that exists and is a regular file; directories and null
     * entries are skipped, and an empty argument list returns false.
     */
    private boolean checkRootingFiles(File... files) {
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {

                return true;
            }
        }

        return false;
    }
}
