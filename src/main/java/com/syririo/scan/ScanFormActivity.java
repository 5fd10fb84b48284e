/*
 * Shows a scanned photo, derives a second "blueprint" bitmap from it and saves it as a PNG in the
 * temp folder, then uploads both images with class, unit, week and memo fields as one multipart
 * POST. onCreate reads the intent extras, builds the views and starts the Glide load, and only
 * then creates the main-thread handler and starts BackgroundThread. That thread fetches the class
 * list synchronously and posts a "start" message, and the handler then fills the class and week
 * spinners. Sending runs from a confirm dialog through a Wi-Fi check to ProcessUploadTask. The
 * Glide callback and the spinner listeners write mFileBlueprintPath, mCurrAcademyUnit and
 * mCurrWeek, and the upload reads them at send time.
 */
package com.syririo.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syririo.scan.adapter.AcademyClassListSpinnerAdapter;
import com.syririo.scan.adapter.AcademyUnitListSpinnerAdapter;
import com.syririo.scan.adapter.WeekListSpinnerAdapter;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.custom.CountingRequestBody;
import com.syririo.scan.dialog.BasicDialog;
import com.syririo.scan.dialog.BasicDialog.IBasicDialogListener;
import com.syririo.scan.dialog.UploadProcessingDialog;
import com.syririo.scan.model.AcademyClassAllBeanS;
import com.syririo.scan.model.CommonBean;
import com.syririo.scan.model.WeekBeanS;
import com.syririo.scan.parser.AcademyClassAllJsonParser;
import com.syririo.scan.parser.IJsonParser;
import com.syririo.scan.parser.JsonParserFactory;
import com.syririo.scan.task.RequestBasicOneParamTask;
import com.syririo.scan.util.BitmapUtil;
import com.syririo.scan.util.CommonUtil;
import com.syririo.scan.util.DisplayUtil;
import com.syririo.scan.util.FileUtil;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BasicDialog.IBasicDialogListener lets the confirm dialog built in createSaveDialog
 * report its left and right buttons back to this activity, keyed by the dialog type it was given.
 */
public class ScanFormActivity extends AppCompatActivity implements BasicDialog.IBasicDialogListener {

    private static final String TAG = ScanFormActivity.class.getSimpleName();
    /**
     * Intent extra keys read in initExt; the width and height extras are read there but initImage
     * replaces both values before they are used.
     */
    public static final String EXT_PHOTO_PATH = "photo-path";
    public static final String EXT_PHOTO_FROM = "photo_from";
    public static final String EXT_PHOTO_WIDTH = "photo_width";
    public static final String EXT_PHOTO_HEIGHT = "photo_height";
    /**
     * Width of the default display in pixels, filled in initImage and used as the target width of
     * the decoded photo.
     */
    private int mScreenWidth = 0;
    /**
     * Reference frame size whose ratio sets the decoded photo height in initImage; nothing in this
     * class changes these two values.
     */
    private int mPhotoLayoutWidth = 1080;
    private int mPhotoLayoutHeight = 1440;
    private int mCurrImageWidth = 1080;
    private int mCurrImageHeight = 1440;
    /**
     * These three fields all point at this activity; they are set first in onCreate so the
     * anonymous listeners and dialogs below can refer to it.
     */
    private ScanFormActivity mScanFormActivity = null;
    private BasicDialog mBasicDialog;
    private Context mContext = null;
    private IBasicDialogListener mIBasicDialogListener;
    private Toolbar mToolbar;
    private ImageView mIvScan;
    private TextView mTvAcademyName;
    private TextView mTvClass;
    private EditText mEtScanMemo;
    private Spinner mSpinnerClass;
    private Spinner mSpinnerUnit;
    private Spinner mSpinnerWeek;
    /**
     * Every row of the class-list response; rows carry both class and unit fields, and
     * changeUnitFormClassIdx filters this list by class index to build the unit spinner.
     */
    private ArrayList<AcademyClassAllBeanS> mAcademyClassAllList;
    /**
     * Rows of mAcademyClassAllList after passing through a HashSet, so rows equal under the bean's
     * equals and hashCode appear only once; it backs the class spinner.
     */
    private ArrayList<AcademyClassAllBeanS> mClassList;
    /**
     * Five fixed week entries built in initDataSet and shown in the week spinner.
     */
    private ArrayList<WeekBeanS> mWeekList;
    /**
     * Photo path from the intent; Glide loads it, its name is the base of the blueprint file name,
     * and it is uploaded as the scanFile part.
     */
    private String mFilePath;
    private String mPhotoFrom;
    /**
     * Stays null until Glide delivers the photo; it is uploaded as the blueprintFile part and
     * deleted after a successful send.
     */
    private String mFileBlueprintPath;
    private String mAcaIdx;
    private String mAcaName;
    private SessionController mSession;
    /**
     * The current selections, set only by the spinner listeners; they stay null until a spinner
     * reports a selection, and sendScanFileServer will not send while the unit or week is null.
     */
    private AcademyClassAllBeanS mCurrAcademyClass;
    private AcademyClassAllBeanS mCurrAcademyUnit;
    private WeekBeanS mCurrWeek;
    private ProgressBar mPbLoadingClass;
    private ProgressBar mPbLoadingUnit;
    private ProgressBar mPbLoadingWeek;
    /* 업로드 진행 다이얼로그 */
    private UploadProcessingDialog mUploadProcessingDialog;
    private Bitmap mBitmaap;
    private LottieAnimationView mLottieDoneView;
    /**
     * Container of the send control; it is hidden while an upload runs and shown again on every
     * failure path.
     */
    private LinearLayout mLltSend;

    /**
     * Static, so each onCreate replaces it; BackgroundThread reads it when it sends, so its
     * message reaches whichever handler is current at that moment.
     */
    private static Handler mainUIHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below run in a set order: initExt supplies mFilePath to initImage, initUI
        // finds mIvScan before the Glide listener can use it, and initHandler comes last so the
        // handler exists before BackgroundThread can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_form);
        mScanFormActivity = this;
        mContext = this;
        mIBasicDialogListener = this;

        // The session is kept because sendScanFileServer reads the user index from it at send
        // time.
        mSession = new SessionController(this);
        mAcaIdx = mSession.getAcademyIdx();
        mAcaName = mSession.getAcademyName();

        // 세션 값 대신 고정 값 사용
        mAcaIdx = "1";
        mAcaName = "샘플학원";


        initExt();
        initUI();
        initImage();
        initHandler();
    }

    /**
     * Missing string extras come back as null; the width and height default to 0 but are
     * overwritten in initImage.
     */
    private void initExt() {
        mFilePath = getIntent().getStringExtra(EXT_PHOTO_PATH);
        mPhotoFrom = getIntent().getStringExtra(EXT_PHOTO_FROM);
        mCurrImageWidth = getIntent().getIntExtra(EXT_PHOTO_WIDTH, 0);
        mCurrImageHeight = getIntent().getIntExtra(EXT_PHOTO_HEIGHT, 0);
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar is non-null once the toolbar has been set as the action bar, which
        // is why the calls that follow can use it directly.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("NoteScan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /* 상단 바 색상 변경 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        mIvScan = (ImageView) this.findViewById(R.id.iv_scan);
        mTvAcademyName = (TextView) this.findViewById(R.id.tv_academy_name);
        mTvClass = (TextView) this.findViewById(R.id.tv_class);
        mEtScanMemo = (EditText) this.findViewById(R.id.et_scan_memo);
        mSpinnerClass = (Spinner) this.findViewById(R.id.spinner_class);
        mSpinnerUnit = (Spinner) this.findViewById(R.id.spinner_unit);
        mSpinnerWeek = (Spinner) this.findViewById(R.id.spinner_week);

        /* 로딩 프로그래스바 */
        mPbLoadingClass = (ProgressBar) this.findViewById(R.id.pb_loader_class);
        mPbLoadingUnit = (ProgressBar) this.findViewById(R.id.pb_loader_unit);
        mPbLoadingWeek = (ProgressBar) this.findViewById(R.id.pb_loader_week);

        mLottieDoneView = (LottieAnimationView) this.findViewById(R.id.lottie_done);

        // mAcaName was assigned in onCreate before initUI runs, so the header shows that value.
        mTvAcademyName.setText(mAcaName);

        mLltSend = (LinearLayout) this.findViewById(R.id.llt_send);
    }

    private void initHandler() {
        // Handler() binds to the looper of the thread that creates it; initHandler runs on the
        // main thread from onCreate, so handleMessage runs there too and may touch the views.
        mainUIHandler = new Handler() {

            public void handleMessage(Message msg) {
                GomsLog.d(TAG, "mainUIHandler");
                // The message kind travels in the bundle under "type"; only "start" is handled and
                // any other value is ignored.
                String type = msg.getData().getString("type");
                GomsLog.d(TAG, "type : " + type);
                if ("start".equalsIgnoreCase(type)) {

                    // initDataSet fills mClassList and mWeekList before it sends "start", so both
                    // are set when this branch runs.
                    AcademyClassListSpinnerAdapter adapter = new AcademyClassListSpinnerAdapter(mScanFormActivity, R.layout.item_academy_spinner, mClassList);
                    mSpinnerClass.setAdapter(adapter);
                    mSpinnerClass.setVisibility(View.VISIBLE);
                    mSpinnerWeek.setVisibility(View.VISIBLE);
                    mPbLoadingClass.setVisibility(View.GONE);
                    mPbLoadingWeek.setVisibility(View.GONE);
                    // Each class selection records the class row and rebuilds the unit spinner
                    // from the rows that share its class index.
                    mSpinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            GomsLog.d(TAG, "mClassList idx : " + mClassList.get(i).getClassIdx());
                            mCurrAcademyClass = mClassList.get(i);
                            changeUnitFormClassIdx(mClassList.get(i).getClassIdx());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    // The week spinner shares the item layout used by the class and unit spinners.
                    WeekListSpinnerAdapter weekAdapter = new WeekListSpinnerAdapter(mScanFormActivity, R.layout.item_academy_spinner, mWeekList);
                    mSpinnerWeek.setAdapter(weekAdapter);
                    mSpinnerWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            GomsLog.d(TAG, "mWeekList num : " + mWeekList.get(i).getWeekNum());
                            // Only the week entry is stored; its week number is sent as the week
                            // field.
                            mCurrWeek = mWeekList.get(i);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            }
        };
        /* 유닛 리스트 불러오기 */
        new BackgroundThread("start").start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and acts like the back key; every other item
        // goes to the default handling.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initImage() {
        // Display width in pixels; the decoded photo is sized to fill the screen width.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

        /**
         * testImage
         * width 1080
         * height 1440
         * 1.33333333
         */

        mCurrImageWidth = mScreenWidth;
        // The height comes from DisplayUtil using the screen width and the 1080 by 1440 reference
        // size, so the intent's width and height extras are not used for sizing.
        mCurrImageHeight = DisplayUtil.getRadioHeightFromOrginalSize(mCurrImageWidth, mPhotoLayoutWidth, mPhotoLayoutHeight);
        GomsLog.d(TAG, "mCurrImageWidth : " + mCurrImageWidth);
        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);

        // Glide decodes the file on its own threads and delivers it through the listener; caching
        // on disk and in memory is turned off, so each visit decodes the file at mFilePath again.
        // submit() returns a future that is not read; the listener does the work.
        GlideApp.with(mScanFormActivity)
                .asBitmap()
                .load(mFilePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(mCurrImageWidth, mCurrImageHeight)
                .listener(new RequestListener<Bitmap>() {
                              @Override
                              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                  GomsLog.d(TAG, "onLoadFailed");
                                  return false;
                              }

                              @Override
                              public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                  GomsLog.d(TAG, "onResourceReady");
                                  mIvScan.setImageBitmap(resource);
                                  Bitmap bluePrintBitmap = BitmapUtil.removedBlackwihtBlue(resource);
                                  // The blueprint name is what FileUtil returns for the photo
                                  // path, plus the _blueprint suffix and a .png extension.
                                  String targetFileName = FileUtil.getFileNameExceptExt(mFilePath) + "_blueprint.png";
                                  // Built from the same folder and name as targetFile below; the
                                  // write uses one and the media scan, upload and deletion use the
                                  // other, so the two must stay in step.
                                  mFileBlueprintPath = AppConstant.FULL_SAVE_TEMP_FOLD_NAME + "/" + targetFileName;
                                  GomsLog.d(TAG, "mFilePath : " + mFilePath);
                                  GomsLog.d(TAG, "targetFileName : " + targetFileName);
                                  GomsLog.d(TAG, "targetFilePath : " + mFileBlueprintPath);
                                  File targetFile = new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, targetFileName);
                                  FileOutputStream out = null;
                                  try {
                                      // FileOutputStream truncates any file already at this path,
                                      // so a second load of the same photo replaces the earlier
                                      // blueprint.
                                      out = new FileOutputStream(targetFile);
                                      // PNG is lossless and ignores the quality argument, so the
                                      // 100 has no effect on the output.
                                      bluePrintBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                      out.close();
                                      // Asks the media scanner to index the new file; the callback
                                      // only logs the path and the content URI it was given.
                                      MediaScannerConnection.scanFile(mScanFormActivity,
                                              new String[]{mFileBlueprintPath}, null,
                                              new MediaScannerConnection.OnScanCompletedListener() {
                                                  @Override
                                                  public void onScanCompleted(String path, Uri uri) {
                                                      GomsLog.d(TAG, "Scanned " + path + ":");
                                                      GomsLog.d(TAG, "-> uri=" + uri);
                                                  }
                                              });
                                  } catch (IOException e) {
                                      // An I/O failure is only printed; the path field has already
                                      // been set, so a later upload still points at it.
                                      e.printStackTrace();
                                  }
                                  // Returning false lets Glide also deliver the bitmap to its
                                  // target as usual.
                                  return false;
                              }
                          }

                )
                        .submit();
    }

    /**
     * 스피너 아이템 셋팅
     */
    private void initDataSet(String type) {
        //TEST DATA SET

        GomsLog.d(TAG, "initDataSet()");

        // Runs on BackgroundThread and not on the main thread because it blocks on the class-list
        // request; the week list is built first so it is ready when the "start" message is
        // handled.
        mWeekList = new ArrayList<>();

        WeekBeanS weekBeanS = new WeekBeanS();
        weekBeanS.setWeekNum("1");
        weekBeanS.setWeekName("1 Week");
        mWeekList.add(weekBeanS);

        weekBeanS = new WeekBeanS();
        weekBeanS.setWeekNum("2");
        weekBeanS.setWeekName("2 Week");
        mWeekList.add(weekBeanS);

        weekBeanS = new WeekBeanS();
        weekBeanS.setWeekNum("3");
        weekBeanS.setWeekName("3 Week");
        mWeekList.add(weekBeanS);

        weekBeanS = new WeekBeanS();
        weekBeanS.setWeekNum("4");
        weekBeanS.setWeekName("4 Week");
        mWeekList.add(weekBeanS);

        weekBeanS = new WeekBeanS();
        weekBeanS.setWeekNum("5");
        weekBeanS.setWeekName("5 Week");
        mWeekList.add(weekBeanS);

        String requestUrl = getString(R.string.request_academy_class_all_url);
        RequestBasicOneParamTask task = new RequestBasicOneParamTask();
        // Runs the request on the serial executor with the URL followed by the name "acaIdx" and
        // the value "1".
        AsyncTask<String, Void, JSONObject> classListRequest = task.executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR, requestUrl, "acaIdx", "1");
        // get() blocks this thread until the request finishes. On interruption or execution
        // failure nothing is posted, so the spinners never get adapters and no unit or week is
        // ever selected.
        try {
            IJsonParser parser = new JsonParserFactory().create("common", "Academy_class_all_list");
            // The JSONObject from the task goes to the parser built for the Academy_class_all_list
            // request.
            parser.parserJson(classListRequest.get());
            CommonBean commonBean = (CommonBean) parser.getData();
            // Only a result code that matches StringUtil.intToString(200), compared without regard
            // to case, fills the lists; any other code leaves them unset and sends no message.
            if (StringUtil.intToString(200).equalsIgnoreCase(commonBean.getRes_result())) {
                mAcademyClassAllList = new AcademyClassAllJsonParser().parse(commonBean.getRes_array());

                mClassList = new ArrayList<>();
                // The order of mClassList follows the set's iteration order, not the order of the
                // server's response.
                Set<AcademyClassAllBeanS> classSet = new HashSet<AcademyClassAllBeanS>(mAcademyClassAllList);
                for (AcademyClassAllBeanS classBean : classSet) {
                    mClassList.add(classBean);
                }
                // Clearing the set leaves mClassList as it is, since the loop has already copied
                // the references into it.
                classSet.clear();
                // A short-lived thread sends the message; sendMessage may be called from any
                // thread, and handleMessage then runs on the handler's own looper.
                Thread handlerThread = new Thread() {
                    public void run() {
                        // Checked because the static handler is only assigned in initHandler.
                        if (mainUIHandler != null) {
                            Message msg = mainUIHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "start");
                            msg.setData(bundle);
                            mainUIHandler.sendMessage(msg);
                        }
                    }
                };
                handlerThread.start();

            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }

    }

    /**
     * Called on the main thread from the class spinner; it builds a new unit list on each call and
     * gives the unit spinner a new adapter.
     */
    private void changeUnitFormClassIdx(final String classIdx) {
        final ArrayList<AcademyClassAllBeanS> unitList = new ArrayList<>();

        for (AcademyClassAllBeanS classBean : mAcademyClassAllList) {
            // Both indexes go through StringUtil.stringToInt, so rows match on the converted
            // values and not on the exact string text.
            if (StringUtil.stringToInt(classBean.getClassIdx()) == StringUtil.stringToInt(classIdx)) {
                unitList.add(classBean);
            }
        }

        AcademyUnitListSpinnerAdapter adapter = new AcademyUnitListSpinnerAdapter(mScanFormActivity, R.layout.item_academy_spinner, unitList);
        mSpinnerUnit.setAdapter(adapter);
        mSpinnerUnit.setVisibility(View.VISIBLE);
        mPbLoadingUnit.setVisibility(View.GONE);
        // The listener captures this call's unitList, so a position always refers to the list the
        // spinner is showing now.
        mSpinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GomsLog.d(TAG, "mClassList idx : " + classIdx);
                GomsLog.d(TAG, "mUnitList idx : " + unitList.get(i).getUnitIdx());
                GomsLog.d(TAG, "mAcaClassIdx : " + unitList.get(i).getAcaClassIdx());
                // This row carries the class and unit fields that sendScanFileServer uploads.
                mCurrAcademyUnit = unitList.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Its View parameter matches the form of a click handler declared in a layout; it only opens
     * the confirm dialog.
     */
    public void sendScan(View view) {
        GomsLog.d(TAG, "sendScan()");
        createSaveDialog();
    }

    /**
     * Reached only after the confirm dialog, and on mobile data after the second prompt in
     * sendScanFile.
     */
    public void sendScanFileServer() {
        GomsLog.d(TAG, "sendScanFileServer()");
        String sendUrl = getString(R.string.request_scan_file_send_request_url);
        // No unit or week to file the scan under until the class list has come in.
        if (mCurrAcademyUnit == null || mCurrWeek == null) {
            ToastUtil.CreateDefaultToast(mScanFormActivity, getString(R.string.alert_send_error));
            return;
        }
        // Without a user index from the session nothing is sent and a login-required toast is
        // shown instead.
        if (StringUtil.isNotNull(mSession.getUserIdx())) {
            // A new task is built on each send because an AsyncTask instance can execute only
            // once.
            ProcessUploadTask task = new ProcessUploadTask();
            String memo = "";
            // The memo is sent as an empty string when StringUtil.isNotNull rejects the typed
            // text.
            if (StringUtil.isNotNull(mEtScanMemo.getText().toString()))
                memo = mEtScanMemo.getText().toString();
            GomsLog.d(TAG, "sendScanFileServer()");
            GomsLog.d(TAG, "sendScanFileServer() mSession.getUserIdx() : " + mSession.getUserIdx());
            GomsLog.d(TAG, "sendScanFileServer() mFilePath : " + mFilePath);
            GomsLog.d(TAG, "sendScanFileServer() memo : " + memo);
            GomsLog.d(TAG, "sendScanFileServer() mAcaIdx : " + mAcaIdx);
            GomsLog.d(TAG, "sendScanFileServer() mAcaName : " + mAcaName);
            GomsLog.d(TAG, "sendScanFileServer() getAcaClassIdx : " + mCurrAcademyUnit.getAcaClassIdx());
            GomsLog.d(TAG, "sendScanFileServer() getClassIdx : " + mCurrAcademyUnit.getClassIdx());
            GomsLog.d(TAG, "sendScanFileServer() getClassName : " + mCurrAcademyUnit.getClassName());
            GomsLog.d(TAG, "sendScanFileServer() getUnitIdx : " + mCurrAcademyUnit.getUnitIdx());
            GomsLog.d(TAG, "sendScanFileServer() getUnitName : " + mCurrAcademyUnit.getUnitName());
            // The thirteen arguments are read by position in ProcessUploadTask.doInBackground as
            // params[0] to params[12]. Adding, removing or reordering one here must be matched
            // there. mCurrAcademyUnit and mCurrWeek are set by the spinners (checked above).
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendUrl, mSession.getUserIdx(), mFilePath, mFileBlueprintPath, memo, mAcaIdx, mAcaName, mCurrAcademyUnit.getAcaClassIdx(), mCurrAcademyUnit.getClassIdx(), mCurrAcademyUnit.getClassName(), mCurrAcademyUnit.getUnitIdx(), mCurrAcademyUnit.getUnitName(), mCurrWeek.getWeekNum());
        } else
            ToastUtil.CreateDefaultToast(mScanFormActivity, getString(R.string.alert_login_require));
    }

    /**
     * Refreshed by checkWifi on each call to sendScanFile and read straight afterwards.
     */
    boolean isWifi = false;
    private void createSaveDialog() {
        // Any earlier confirm dialog is dismissed first, so a repeated press leaves only one
        // dialog showing.
        if (mBasicDialog != null) {
            mBasicDialog.dismiss();
        }

        // Skipped while the activity is finishing, when showing a dialog could fail.
        if (!isFinishing()) {
            mBasicDialog = new BasicDialog(mScanFormActivity, mIBasicDialogListener);
            // 10: 서버 저장 확인 다이얼로그
            mBasicDialog.setDialogType(10);
            mBasicDialog.setMiddleTitle(getString(R.string.alert_server_save));
            mBasicDialog.showMiddleLayout(true);
            mBasicDialog.setFooterTitle(getString(R.string.action_cancel), getString(R.string.action_yes));
            mBasicDialog.showFooterIcon(true);
            mBasicDialog.show();
        }

    }

    /**
     * 3G, WIFI 체크
     */
    private void checkWifi() {
        // Delegates to CommonUtil with this activity as the context.
        isWifi = CommonUtil.isWifiConnect(mScanFormActivity);
    }

    public void sendScanFile() {
        GomsLog.d(TAG, "sendScanFile()");
        checkWifi();
        // When not on Wi-Fi the user is asked first; the positive button sends and the negative
        // one only closes the prompt.
        if (!isWifi) {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mScanFormActivity);
                builder.setTitle(getString(R.string.internet_alert_3g));
                builder.setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendScanFileServer();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        } else {
            // On Wi-Fi the upload starts without a second prompt.
            sendScanFileServer();
        }
    }

    @Override
    public void onBasicDialogLeftOK(int dialogType) {
        // The left button only closes the type-10 dialog.
        if (dialogType == 10) {
            mBasicDialog.dismiss();
        }
    }

    @Override
    public void onBasicDialogRightOK(int dialogType) {
        // sendScanFile runs before the dismiss, so any mobile-data prompt or upload dialog is
        // opened while this dialog is still up.
        if (dialogType == 10) {
            sendScanFile();
            mBasicDialog.dismiss();
        }
    }

    /**
     * Runs the multipart upload. onPreExecute and onPostExecute run on the main thread and
     * doInBackground runs on the thread pool. doInBackground returns the response text, null, or
     * "Null Error", and onPostExecute chooses success or failure from that.
     */
    private class ProcessUploadTask extends AsyncTask<String, Integer, String> {
        private RequestBody requestBody;
        /**
         * Wraps the built body so that each write reports its byte count to onRequestProgress.
         */
        private CountingRequestBody countingRequestBody;
        private String responseBodyString;
        OkHttpClient okClient;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog cannot be cancelled, so it stays up until onPostExecute
            // dismisses it.
            if (!isFinishing()) {
                mUploadProcessingDialog = new UploadProcessingDialog(mScanFormActivity);
                mUploadProcessingDialog.setHeaderTitle(getString(R.string.dialog_upload_processing));
                mUploadProcessingDialog.setCancelable(false);
                mUploadProcessingDialog.show();
            }
            // Hiding the send area keeps it from being pressed again while this upload runs; a
            // failed send shows it again for another try.
            mLltSend.setVisibility(View.GONE);
            // Each upload uses its own OkHttpClient.
            okClient = new OkHttpClient();
        }

        @Override
        protected String doInBackground(String... params) {
            // Positions match the argument order in sendScanFileServer.
            String sendUrl = params[0];
            String userId = params[1];
            String pathToOurFile = params[2];
            String blueprintFilePath = params[3];
            String memo = params[4];
            String acaIdx = params[5];
            String acaName = params[6];
            String acaClassIdx = params[7];
            String classIdx = params[8];
            String className = params[9];
            String unitIdx = params[10];
            String unitName = params[11];
            String week = params[12];

            try {
                File sourceFile = new File(pathToOurFile);
                File blueprintFile = new File(blueprintFilePath);
                MultipartBody.Builder requestBodyBuilder;
                // FORM gives the multipart/form-data type, so the server receives ten text fields
                // and two file parts.
                requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // A NullPointerException while building, such as from a null form value or a null
                // blueprint path (the photo has not loaded), returns "Null Error" without sending.
                // The two file parts are read from disk when the body is written, so both paths
                // must still exist at that point.
                requestBody = requestBodyBuilder
                        .addFormDataPart("mbIdx", userId)
                        .addFormDataPart("scanMemo", memo)
                        .addFormDataPart("acaIdx", acaIdx)
                        .addFormDataPart("acaName", acaName)
                        .addFormDataPart("acaClassIdx", acaClassIdx)
                        .addFormDataPart("classIdx", classIdx)
                        .addFormDataPart("className", className)
                        .addFormDataPart("unitIdx", unitIdx)
                        .addFormDataPart("unitName", unitName)
                        .addFormDataPart("week", week)
                        .addFormDataPart("scanFile", sourceFile.getName(),
                                RequestBody.create(MultipartBody.FORM, sourceFile))
                        .addFormDataPart("blueprintFile", blueprintFile.getName(),
                                RequestBody.create(MultipartBody.FORM, blueprintFile))
                        .build();
            } catch (NullPointerException e) {
                // No request is sent in this case; this text goes to onPostExecute.
                return "Null Error";
            }

            countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                    // Float arithmetic, so for example 512000 of 1024000 bytes gives 50.0 and is
                    // published as 50, while 99.9 is cut down to 99.
                    float percentage = 100f * bytesWritten / contentLength;
                    // A negative contentLength gives a negative percentage, which is not
                    // published.
                    if (percentage >= 0) {
                        publishProgress((int) percentage);
                        GomsLog.d(TAG, "this : " + percentage);
                    }
                }
            });

            Request request = new Request.Builder()
                    .url(sendUrl)
                    .post(countingRequestBody)
                    .build();
            Response response = null;

            try {
                // execute() is synchronous, which is why this runs in doInBackground. string()
                // reads the whole body and closes it; if the call throws, responseBodyString stays
                // null and onPostExecute takes the error path.
                response = okClient.newCall(request).execute();
                responseBodyString = response.body().string();
            } catch (IOException e) {
            }
            GomsLog.d(TAG, "server return: " + responseBodyString);
            return responseBodyString;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread for each published percentage.
            mUploadProcessingDialog.setProgressBarItem(progress[0]);
            // At exactly 100 every byte has been written, so the header changes to tell the user
            // the server is now applying the upload.
            if (progress[0] == 100) {
                mUploadProcessingDialog.setHeaderTitle(getString(R.string.dialog_write_server_apply));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dismiss is wrapped because IllegalArgumentException can come from a dialog
                // whose window is no longer attached.
                if (mUploadProcessingDialog != null && mUploadProcessingDialog.isShowing()) {
                    mUploadProcessingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
            }
            // Only null or the exact text "Error" goes to the else branch. "Null Error" passes
            // this check, fails to parse as JSON, and ends in the JSONException branch, which also
            // shows the send area and the error toast.
            if (result != null && !result.equals("Error")) {
                GomsLog.d(TAG, "Success");
                JSONObject resJson;
                try {
                    // The response must be a JSON object; the Scan_file_send parser then pulls out
                    // the result code.
                    resJson = new JSONObject(result);
                    IJsonParser parser = new JsonParserFactory().create("common", "Scan_file_send");
                    parser.parserJson(resJson);
                    CommonBean commonBean = (CommonBean) parser.getData();
                    if (StringUtil.intToString(200).equalsIgnoreCase(commonBean.getRes_result())) {
                        // On a code matching 200 the done animation is brought in front of the
                        // form at full opacity and played once, since a repeat count of 0 means no
                        // repeats.
                        mLottieDoneView.setVisibility(View.VISIBLE);
                        mLottieDoneView.bringToFront();
                        mLottieDoneView.setAlpha(1f);
                        mLottieDoneView.setRepeatCount(0);
                        mLottieDoneView.playAnimation();
                        mLottieDoneView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // After the animation ends the view waits 1000 ms, fades out over
                                // 500 ms and is then hidden.
                                mLottieDoneView.animate().alpha(0f).setStartDelay(1000).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                                        mLottieDoneView.setVisibility(View.GONE);
                                    }
                                });
                                // The blueprint file is deleted and the screen closes as the
                                // animation ends, without waiting for the fade.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtil.deleteFile(mFileBlueprintPath);
                                        onBackPressed();
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    } else {
                        // A non-200 code shows the send area again so the user can retry.
                        mLltSend.setVisibility(View.VISIBLE);
                        ToastUtil.CreateDefaultToast(mScanFormActivity, getString(R.string.alert_send_error));
                    }
                } catch (JSONException e) {
                    mLltSend.setVisibility(View.VISIBLE);
                    ToastUtil.CreateDefaultToast(mScanFormActivity, getString(R.string.alert_send_error));
                    e.printStackTrace();
                }
            } else {
                GomsLog.d(TAG, "Error");
                mLltSend.setVisibility(View.VISIBLE);
                ToastUtil.CreateDefaultToast(mScanFormActivity, getString(R.string.alert_send_error));
            }
        }
    }

    /**
     * Worker thread that loads the spinner data off the main thread.
     */
    class BackgroundThread extends Thread {
        /**
         * The default is always replaced by the value passed to the constructor.
         */
        String type = "aaa";

        private BackgroundThread(String type) {
            this.type = type;
        }

        public void run() {
            // The thread takes the fully qualified class name as its name and runs at maximum
            // priority.
            setName(BackgroundThread.class.getName());
            setPriority(Thread.MAX_PRIORITY);
            // prepare() gives this thread its own Looper before initDataSet runs. The looper is
            // quit once the data is loaded, so loop() handles what is already queued and returns,
            // and the thread ends.
            Looper.prepare();
            initDataSet(type);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }
}
