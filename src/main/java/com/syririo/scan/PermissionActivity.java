/*
 * Runs the storage-permission gate shown at app start: it checks read and write external storage,
 * requests whichever is missing, and opens the app's system settings page when the user has turned
 * off further prompts. Permission state lives in two int fields that checkPermission re-reads from
 * the system, and goAlertTitle, onResume and the result handlers all go through it. Request codes
 * route each answer in onRequestPermissionsResult: 1 for the first batch request, 2 for later
 * batch requests, and 4029 or 4039 for single re-requests made with a rationale. Once both
 * permissions are granted, goLoading writes the start flags into the session, opens AuthActivity
 * and closes this screen.
 */
package com.syririo.scan;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syririo.scan.controller.SessionController;
import com.syririo.scan.util.GomsLog;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionActivity extends AppCompatActivity {

    private static final String TAG = PermissionActivity.class.getSimpleName();

    /**
     * Points at this activity and is used as the Context for the AuthActivity intent in goLoading.
     */
    private PermissionActivity mPermissionActivity;

    /**
     * Only assigned inside goLoading, just before leaving this screen.
     */
    SessionController mSession;

    /**
     * The first batch request uses this code and every later batch request uses
     * RequestPermissionCodeSecond. Only the second one's handler sends a denial without rationale
     * to the settings page.
     */
    public static final int RequestPermissionCode = 1;
    public static final int RequestPermissionCodeSecond = 2;

    private List<String> mPermissionList;
    /**
     * These hold the last checkSelfPermission results. checkPermission overwrites them, and the
     * result handlers may set them to PERMISSION_GRANTED directly.
     */
    private int mPermissionReadExternalStorage;
    private int mPermissionWriteExternalStorage;

    /**
     * Stays true until the first batch request is sent, so only that request carries
     * RequestPermissionCode.
     */
    private boolean isFirstPermission = true;
    /**
     * Set by the 4029 and 4039 handlers when a denial comes back with no rationale. While either
     * flag is set, checkAndRequestPermissions opens settings instead of prompting.
     */
    private boolean isAskPermissionStorageRead = false;
    private boolean isAskPermissionStorageWrite = false;

    /**
     * Shows the HTML text built by goAlertTitle. That text is empty once both permissions are
     * granted.
     */
    private TextView mPermissionAlert;
    private TextView mPermissionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPermissionActivity = this;

        setContentView(R.layout.activity_permission);

        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //21 버전 이상일 때
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        mPermissionList = new ArrayList<>();

        mPermissionReadExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        if (mPermissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(READ_EXTERNAL_STORAGE);
        }

        if (mPermissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(WRITE_EXTERNAL_STORAGE);
        }

        GomsLog.d(TAG, "mPermissionReadExternalStorage : " + mPermissionReadExternalStorage);
        GomsLog.d(TAG, "mPermissionReadExternalStorage Rationale : " + ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE));

        // The text is built before the flow starts, so the storage notice is already on screen if
        // a prompt or the settings page follows.
        mPermissionAlert = (TextView) findViewById(R.id.tv_app_permission_alert);
        String alertTitle = goAlertTitle();
        mPermissionAlert.setText(Html.fromHtml(alertTitle));

        mPermissionBtn = (TextView) findViewById(R.id.tv_app_permission_btn);

        // Launch path, using the no-argument variant that looks only at the read permission.
        goPermission();
    }

    /**
     * Collects the missing storage permissions and decides how to ask for them. It returns false
     * while anything is missing.
     */
    private boolean checkAndRequestPermissions() {

        GomsLog.d(TAG, "checkAndRequestPermissions()");

        int externalStoragePermission = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int externalStoragePermissionWrite = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }

        if (externalStoragePermissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            GomsLog.d(TAG, "checkAndRequestPermissions() > 개발 체크");
            GomsLog.d(TAG, "isAskPermissionStorageRead : " + isAskPermissionStorageRead);
            GomsLog.d(TAG, "isAskPermissionStorageWrite : " + isAskPermissionStorageWrite);
            GomsLog.d(TAG, "isFirstPermission : " + isFirstPermission);

            goAlertTitle();

            // Ask order: the settings page if a permanent denial was recorded, else the first
            // prompt with code 1, else a repeat prompt with code 2.
            if (isAskPermissionStorageRead) {
                goPermissionSetting();
            } else if (isAskPermissionStorageWrite) {
                goPermissionSetting();
            } else if (isFirstPermission) {
                GomsLog.d(TAG, "팝업을 띄워야지????");
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RequestPermissionCode);
                // Flipped after the request is sent, so the next call takes the code-2 branch.
                isFirstPermission = false;
            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RequestPermissionCodeSecond);
            }

            return false;
        } else {
            goPermissionSetting();
            return true;
        }
    }

    private void goPermissionSetting() {

        GomsLog.d(TAG, "goPermissionSetting()");

        // Opens the system app-details page for this package, where the user can grant storage by
        // hand. Code 404 is what onActivityResult matches on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:com.syririo.scan"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 404);
    }

    /**
     * The View parameter fits an android:onClick handler. It closes this screen and ends the
     * process.
     */
    public void goFinish(View view) {

        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());

    }

    /**
     * Launch variant: a granted read permission alone is enough to go on to goLoading, and
     * otherwise it runs the request flow.
     */
    public void goPermission() {

        checkPermission();

        if (mPermissionReadExternalStorage == PackageManager.PERMISSION_GRANTED) {
            goLoading();
        } else {
            checkAndRequestPermissions();
        }
    }

    /**
     * Click variant: both read and write must be granted before goLoading. Otherwise the request
     * flow runs again, which may open settings.
     */
    public void goPermission(View view) {

        GomsLog.d(TAG, "goPermission()");

        checkPermission();

        if (mPermissionReadExternalStorage == PackageManager.PERMISSION_GRANTED
                && mPermissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED) {

            goLoading();

        } else {
            checkAndRequestPermissions();
        }
    }

    /**
     * Re-reads both grants from the system. Because goAlertTitle calls it, every refresh of the
     * alert text also refreshes these fields.
     */
    private void checkPermission() {

        GomsLog.d(TAG, "checkPermission()");

        mPermissionReadExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        mPermissionWriteExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        GomsLog.d(TAG, "mPermissionReadExternalStorage : " + mPermissionReadExternalStorage);
        GomsLog.d(TAG, "mPermissionWriteExternalStorage : " + mPermissionWriteExternalStorage);
    }

    /**
     * Returns the storage notice followed by two HTML line breaks when either permission is
     * missing, e.g. read granted and write denied. With both granted it returns "", which clears
     * the alert.
     */
    private String goAlertTitle() {

        GomsLog.d(TAG, "goAlertTitle()");

        checkPermission();

        StringBuffer sb = new StringBuffer();

        if (mPermissionReadExternalStorage != PackageManager.PERMISSION_GRANTED
                || mPermissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {

            sb.append(getString(R.string.permission_storage));
            sb.append("<br><br>");
        }

        return sb.toString();
    }

    /**
     * Permission :: 엘범 읽기 권한
     */
    private void goReadExternalStoragePermission() {

        // Asks for read alone: code 4029 when the system wants a rationale shown, else 402. If
        // read is already granted, it continues to goLoading.
        GomsLog.d(TAG, "goReadExternalStoragePermission()");

        if (mPermissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                GomsLog.d(TAG, "설명해라");
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 4029);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 402);
            }

        } else {
            GomsLog.d(TAG, "앨범 읽기 권한 승인상태");
            mPermissionReadExternalStorage = PackageManager.PERMISSION_GRANTED;
            goLoading();
        }
    }

    /**
     * Permission :: 엘범 쓰기 권한
     */
    private void goWriteExternalStoragePermission() {

        // Mirror of the read case for write, using codes 4039 and 403.
        GomsLog.d(TAG, "goWriteExternalStoragePermission()");

        if (mPermissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                GomsLog.d(TAG, "설명해라");
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 4039);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 403);
            }

        } else {
            GomsLog.d(TAG, "앨범 쓰기 권한 승인상태");
            mPermissionWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
            goLoading();
        }

    }

    private void goLoading() {

        GomsLog.d(TAG, "goLoading()");

        // The session is created and the start, permission and language values are written before
        // AuthActivity is started.
        mSession = new SessionController(this);

        mSession.createSession();
        // 시작화면 - 완료
        mSession.setAppStart(true);
        // 퍼미션 확인 - 완료
        mSession.setPermission(true);
        // 언어 아이디
        String lang = getResources().getConfiguration().locale.getLanguage();
        // Stores the language code of the current locale, e.g. "ko" or "en".
        mSession.setLang(lang);

        goUserToken();

        // CLEAR_TOP with SINGLE_TOP reuses an AuthActivity already on the stack, and NO_HISTORY
        // drops it once left. finish() removes this screen so Back cannot return to the gate.
        final Intent intent = new Intent(mPermissionActivity, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void goUserToken() {

        GomsLog.d(TAG, "userToken 생성");

    }

    @Override
    public void onBackPressed() {
        // Back closes the gate instead of returning to any earlier screen.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        GomsLog.d(TAG, "onActivityResult");

        // Return from the settings page opened with code 404. The alert text is rebuilt from the
        // fresh grant state.
        if (requestCode == 404) {

            String alertTitle = goAlertTitle();
            mPermissionAlert.setText(Html.fromHtml(alertTitle));

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GomsLog.d(TAG, "onRequestPermissionsResult");
        GomsLog.d(TAG, "requestCode : " + requestCode);
        GomsLog.d(TAG, "RequestPermissionCode : " + RequestPermissionCode);
        GomsLog.d(TAG, "ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) : " + ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE));

        /**
         * 최초 퍼미션 요청
         */
        if (requestCode == RequestPermissionCode) {
            // Each permissions[i] pairs with grantResults[i]. The loop stops at the first storage
            // entry it meets, and checkPermission below re-reads both grants so the decision rests
            // on system state.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(READ_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionReadExternalStorage = PackageManager.PERMISSION_GRANTED;
                    }
                    break;
                }

                if (permission.equals(WRITE_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
                    }
                    break;
                }
            }

            checkPermission();

            // Moves on only when both are granted. Otherwise the screen stays, and the button can
            // start the flow again.
            if ((mPermissionReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    && mPermissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED)) {
                goLoading();
            }

        }
        /**
         * 최초 퍼미션 제외 요청
         */
        else if (requestCode == RequestPermissionCodeSecond) {
            // Repeat batch request. A denial here while the system no longer offers a rationale
            // means prompts are turned off, so the settings page is the only way left to grant.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(READ_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionReadExternalStorage = PackageManager.PERMISSION_GRANTED;
                    } else {

                        GomsLog.d(TAG, "저장 여기 아냐");
                        GomsLog.d(TAG, "mPermissionReadExternalStorage : " + mPermissionReadExternalStorage);
                        GomsLog.d(TAG, "ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) : " + ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE));

                        // Both parts must hold: still not granted, and no rationale to show.
                        if (mPermissionReadExternalStorage != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                            goPermissionSetting();
                        }
                    }
                    break;
                }

                if (permission.equals(WRITE_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
                    } else {
                        GomsLog.d(TAG, "저장 여기 아냐");
                        GomsLog.d(TAG, "mPermissionWriteExternalStorage : " + mPermissionWriteExternalStorage);
                        GomsLog.d(TAG, "ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) : " + ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE));

                        if (mPermissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                            goPermissionSetting();
                        }
                    }
                    break;
                }
            }

            checkPermission();

            if ((mPermissionReadExternalStorage == PackageManager.PERMISSION_GRANTED
                    && mPermissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED)) {
                goLoading();
            }

        } else if (requestCode == 4029) {
            // Answer to the read re-request made with a rationale. A denial that still has a
            // rationale asks again. A denial without one records the permanent state, opens
            // settings and stops the loop.
            GomsLog.d(TAG, "저장 재퍼미션");

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(READ_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionReadExternalStorage = PackageManager.PERMISSION_GRANTED;
                    } else {
                        GomsLog.d(TAG, "AppConstant.ACTIVITY_REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE_RE : " + 4029);
                        GomsLog.d(TAG, "ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) : " + ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE));
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                            GomsLog.d(TAG, "여기 아냐");
                            // Makes later checkAndRequestPermissions calls go straight to settings
                            // for read.
                            isAskPermissionStorageRead = true;

                            goPermissionSetting();
                            return;
                        } else {
                            goReadExternalStoragePermission();
                        }
                    }
                }
            }
        } else if (requestCode == 4039) {
            // Same handling for the write re-request sent by goWriteExternalStoragePermission.
            GomsLog.d(TAG, "저장 재퍼미션");

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(WRITE_EXTERNAL_STORAGE)) {

                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        mPermissionWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
                    } else {
                        GomsLog.d(TAG, "AppConstant.ACTIVITY_REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE_RE : " + 4039);
                        GomsLog.d(TAG, "ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) : " + ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE));
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                            GomsLog.d(TAG, "여기 아냐");
                            // Makes later checkAndRequestPermissions calls go straight to settings
                            // for write.
                            isAskPermissionStorageWrite = true;

                            goPermissionSetting();
                            return;
                        } else {
                            goWriteExternalStoragePermission();
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        GomsLog.d(TAG, "onResume()");

        // goAlertTitle also refreshes both grant fields. A user who granted storage in settings
        // and came back therefore goes through to goLoading here.
        String alertTitle = goAlertTitle();
        mPermissionAlert.setText(Html.fromHtml(alertTitle));

        if ((mPermissionReadExternalStorage == PackageManager.PERMISSION_GRANTED
                && mPermissionWriteExternalStorage == PackageManager.PERMISSION_GRANTED)) {
            goLoading();
        }
    }

}
