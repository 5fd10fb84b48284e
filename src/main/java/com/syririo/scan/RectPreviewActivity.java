/*
 * Lets the user straighten a note photo: a photo is loaded at screen width and passed through
 * native processing, then shown with draggable corner handles; Done warps the photo to the handle
 * positions, and Save writes the result as a JPEG. Control runs onCreate → initImage (directly, or
 * after the permission grant) → the Glide listener → autoRect → goDone → goSave. Two OpenCV Mats
 * are shared as the input and output of each native call, so every step overwrites what the
 * previous one left. The isDone flag makes Save wait for Done, because only goDone creates
 * mFinalScanBitmap.
 */
package com.syririo.scan;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syririo.scan.jni.GomsJNI;
import com.syririo.scan.model.BallPointBean;
import com.syririo.scan.util.DateUtil;
import com.syririo.scan.util.DisplayUtil;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;
import com.syririo.scan.util.ToastUtil;
import com.syririo.scan.view.DrawSkewView;
import com.syririo.scan.view.RemoveBgView;
import com.syririo.scan.view.SkewColorBall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class RectPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RectPreviewActivity";

    static {
        // Both libraries load once, when the class is first loaded; if either is missing, an
        // UnsatisfiedLinkError is thrown before any activity code runs, and the GomsJNI calls
        // below depend on them.
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }

    /**
     * Lets onRequestPermissionsResult recognise replies to this activity's own storage request.
     */
    static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Intent extra keys read by initExt and written again in goSave for ScanFormActivity, so the
     * two screens share one key set.
     */
    public static final String EXT_PHOTO_PATH = "photo-path";
    public static final String EXT_PHOTO_FROM = "photo_from";
    public static final String EXT_PHOTO_WIDTH = "photo_width";
    public static final String EXT_PHOTO_HEIGHT = "photo_height";

    /**
     * Holds a single permission, which is why onRequestPermissionsResult reads only
     * grantResults[0].
     */
    String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private Context mContext;


    private Toolbar mToolbar;
    private RectPreviewActivity mRectPreviewActivity;
    private FrameLayout mFlt;
    private DrawSkewView mDrawSkewView;
    private Bitmap mFinalScanBitmap;

    private int mScreenWidth = 0;
    /**
     * Reference photo size; it sets the image height ratio in initImage, the handle bounds in
     * autoRect and the size extras sent on save.
     */
    private int mPhotoLayoutWidth = 1080;
    private int mPhotoLayoutHeight = 1440;

    private FrameLayout mImageLayout;
    private FrameLayout.LayoutParams mImageLayoutParams;
    private String mTargetFileName;
    private String mFullFilePath;

    private RemoveBgView mBgView;
    /**
     * Reused by every native call, which reads the input Mat and fills the output Mat; results
     * must be copied out before the next call overwrites them.
     */
    private Mat mMatInput;
    private Mat mMatOutput;

    /**
     * Processed bitmap used by autoRect; autoRect recycles and replaces it with the corner-marked
     * preview.
     */
    private Bitmap mAutoBitmap;
    /**
     * Copy of the same processed pixels, kept untouched so goDone can warp it after the preview
     * bitmap has been replaced.
     */
    private Bitmap mOriginalBitmaap;

    private MODE mCurrMode = MODE.IMAGE;
    private int mCurrFrameWidth = 0;
    private int mCurrFrameHeight = 0;
    private int mCurrImageWidth = 300;
    private int mCurrImageHeight = 300;

    private String mFilePath;
    private String mPhotoFrom;


    /**
     * Set only at the end of goDone; the Save menu item checks it before calling goSave.
     */
    private boolean isDone = false;

    private float mRatioScale = 1.0f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_preview);
        mRectPreviewActivity = this;
        mContext = this;
        // The Mats are created before any load starts, because the Glide listener and autoRect
        // write into them.
        mMatInput = new Mat();
        mMatOutput = new Mat();
        mFlt = (FrameLayout) findViewById(R.id.flt_root);
        initExt();
        initUI();
        // initLayout must run before initImage, because the load callbacks and autoRect add their
        // views to mImageLayout.
        initLayout();
        if(!hasPermissions(PERMISSIONS)){
            // Without the permission, the image load waits until onRequestPermissionsResult
            // reports a grant.
            requestNecessaryPermissions(PERMISSIONS);
        }else{
            initImage();
        }
    }


    private void initExt() {
        mFilePath = getIntent().getStringExtra(EXT_PHOTO_PATH);
        mPhotoFrom = getIntent().getStringExtra(EXT_PHOTO_FROM);
        // Both sizes default to 0 when the extras are missing; initImage overwrites them before
        // they are used.
        mCurrImageWidth = getIntent().getIntExtra(EXT_PHOTO_WIDTH, 0);
        mCurrImageHeight = getIntent().getIntExtra(EXT_PHOTO_HEIGHT, 0);
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("NoteScan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 스테이트 바 색상 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Save is refused with a toast until Done has produced the straightened bitmap.
        if(id == R.id.action_save){
            if(isDone){
                goSave();
            }else{
                ToastUtil.CreateDefaultToast(mContext,"Please! Click Done button");
            }

        }


        // Save also falls through to the superclass, which returns false for items it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void goSave() {
        // A timestamped name keeps successive saves from overwriting each other in the photo
        // folder.
        String targetFileName = "learn_scan_" + DateUtil.getCurrentDateTime() + ".jpg";
        final String targetFilePath = AppConstant.FULL_SAVE_PHOTO_FOLD_NAME + "/" + targetFileName;
        GomsLog.d(TAG, "targetFileName : " + targetFileName);
        GomsLog.d(TAG, "targetFileName : " + targetFileName);
        File targetFile = new File(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, targetFileName);


        try {
            // The bitmap is written at JPEG quality 100; on IOException only a stack trace is
            // printed and no next screen opens.
            FileOutputStream out = new FileOutputStream(targetFile);
            mFinalScanBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The next screen is opened only from the scan-completed callback, once the media
            // scanner has processed the new file.
            MediaScannerConnection.scanFile(this.mRectPreviewActivity,
                    new String[] { targetFilePath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            GomsLog.d(TAG, "Scanned " + path + ":");
                            GomsLog.d(TAG, "-> uri=" + uri);

                            Intent i = new Intent(mRectPreviewActivity, ScanFormActivity.class);
                            i.putExtra(EXT_PHOTO_FROM, "CAMERA");
                            i.putExtra(EXT_PHOTO_PATH, targetFilePath);
                            // The fixed layout size of 1080×1440 is passed on, not the pixel size
                            // of the saved bitmap.
                            i.putExtra(EXT_PHOTO_WIDTH, mPhotoLayoutWidth);
                            i.putExtra(EXT_PHOTO_HEIGHT, mPhotoLayoutHeight);
                            mRectPreviewActivity.startActivity(i);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void goDone(View view) {
        GomsLog.d(TAG, "goDone()");
        // Nothing to straighten before the photo and its corners are in (still loading, load
        // failed or permission pending).
        if (mDrawSkewView == null) return;
        ArrayList<SkewColorBall> skewColorBalls = mDrawSkewView.getBallList();
        int margin = mDrawSkewView.getMargin();
        ArrayList<BallPointBean> ballPointBeans = new ArrayList<>();
        for (SkewColorBall ball : skewColorBalls) {
            BallPointBean resultBallPointBean = new BallPointBean();
            // The stored ball coordinates lack the view margin, so it is added back to give bitmap
            // coordinates; for example, a ball at (100, 200) with margin 30 is sent as (130, 230).
            resultBallPointBean.setX(ball.getX()+margin);
            resultBallPointBean.setY(ball.getY()+margin);
            ballPointBeans.add(resultBallPointBean);

            GomsLog.d(TAG, "point.x : " + resultBallPointBean.getX());
            GomsLog.d(TAG, "point.y : " + resultBallPointBean.getY());
            GomsLog.d(TAG, "---------------------------------");

        }
        // The old native buffers are released before bitmapToMat fills mMatInput again and
        // scanNote writes mMatOutput.
        mMatInput.release();
        mMatOutput.release();
        GomsLog.d(TAG, "mOriginalBitmaap.getWidth() : " + mOriginalBitmaap.getWidth());
        GomsLog.d(TAG, "mOriginalBitmaap.getHeight() : " + mOriginalBitmaap.getHeight());
        Utils.bitmapToMat(mOriginalBitmaap, mMatInput);
        // The straightening always starts from mOriginalBitmaap, never from the corner-marked
        // preview, so the marks do not reach the output.
        GomsJNI.scanNote(mMatInput.getNativeObjAddr(),mMatOutput.getNativeObjAddr(),ballPointBeans,mOriginalBitmaap.getWidth(), mOriginalBitmaap.getHeight());

        // This frees the previous result's pixels if Done runs more than once.
        if (null != mFinalScanBitmap) {
            mFinalScanBitmap.recycle();
        }
        // The output bitmap takes its size from the warped Mat, which may differ from the source
        // photo's size.
        mFinalScanBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mMatOutput, mFinalScanBitmap);
        ImageView iv = new ImageView(mRectPreviewActivity);
        iv.setImageBitmap(mFinalScanBitmap);
        iv.setAdjustViewBounds(true);
        // All three layers are replaced by the result, yet mDrawSkewView stays referenced, so
        // getBallList still works afterwards.
        mImageLayout.removeAllViews();
        mImageLayout.addView(iv);
        // Hiding the tapped Done control and setting isDone together make Save the next step.
        view.setVisibility(View.GONE);
        isDone = true;

    }

    /**
     * This only works after autoRect has run; until then mDrawSkewView is null.
     */
    public ArrayList<SkewColorBall> getBallList(){
        return mDrawSkewView.getBallList();
    }

    private void initLayout() {
        GomsLog.d(TAG, "initLayout()");
        mImageLayout = new FrameLayout(mRectPreviewActivity, null);
        // The container spans the full width, gets its height from its content and sits at the top
        // centre; each later image layer goes inside it.
        mImageLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mImageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL| Gravity.TOP;
        mImageLayout.setLayoutParams(mImageLayoutParams);
        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);
        mFlt.addView(mImageLayout);

    }


    private void initImage(){
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The target width is the full screen width; the height is derived by DisplayUtil from
        // that width and the 1080×1440 layout size.
        mCurrImageWidth = mScreenWidth;
        mCurrImageHeight = DisplayUtil.getRadioHeightFromOrginalSize(mCurrImageWidth,mPhotoLayoutWidth,mPhotoLayoutHeight);
        GomsLog.d(TAG,"mCurrImageWidth : " + mCurrImageWidth);
        GomsLog.d(TAG,"currImageHeight : " + mCurrImageHeight);
        // When no path came in the intent, the bundled asset photo is used instead.
        if(StringUtil.isNull(mFilePath)){


            // Caching is turned off in both memory and disk, so each load decodes the source again
            // at the override size.
            GlideApp.with(mRectPreviewActivity)
                    .asBitmap()
                    .load(Uri.parse("file:///android_asset/note_20190216113826.jpg"))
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
                            GomsLog.d(TAG, "getWidth : " + resource.getWidth());
                            GomsLog.d(TAG, "getHeight : " + resource.getHeight());
                            Utils.bitmapToMat(resource, mMatInput);
                            // The bitmap was just converted into mMatInput; the processed result
                            // in mMatOutput is copied into two separate bitmaps.
                            GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

                            mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                            mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                            Utils.matToBitmap(mMatOutput, mAutoBitmap);
                            Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                            FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            mBgView = new RemoveBgView(mRectPreviewActivity, null);
                            mBgView.setLayoutParams(removeBgViewParams);
                            // Index 0 puts the background view at the bottom; autoRect adds the
                            // preview at index 1 and the handles at index 2. That order matters,
                            // because addView with an index past the current child count throws.
                            mImageLayout.addView(mBgView, 0);

                            autoRect();
                            // Returning false lets Glide go on delivering the resource to the
                            // submitted target.
                            return false;
                        }
                    })
                    .submit();

        }else{

            // This branch's listener only logs the delivered size and returns false, so it adds no
            // layers and creates no handles.
            GlideApp.with(mRectPreviewActivity)
                    .asBitmap()
                    .load(mFilePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(mCurrImageWidth, mCurrImageHeight)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            GomsLog.d(TAG,"onLoadFailed");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            GomsLog.d(TAG,"onResourceReady");
                            GomsLog.d(TAG,"getWidth : " + resource.getWidth());
                            GomsLog.d(TAG,"getHeight : " + resource.getHeight());
                            return false;
                        }
                    })
                    .submit();

        }

    }


    private void autoRect() {
        GomsLog.d(TAG, "autoRect()");
        // mAutoBitmap's pixels are copied into mMatInput first, which is why it can be recycled
        // further down.
        Utils.bitmapToMat(mAutoBitmap, mMatInput);
        // The corners seed the draggable balls that goDone reads back.
        ArrayList<Point> pointList = GomsJNI.findRectCorner(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());
        // The preview shown below is built from mMatOutput as it stands after this second call.
        GomsJNI.findRectCornerNoteScan(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

        if (null != mAutoBitmap) {
            mAutoBitmap.recycle();
        }
        mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mMatOutput, mAutoBitmap);
        ImageView iv = new ImageView(mRectPreviewActivity);
        iv.setImageBitmap(mAutoBitmap);
        // At the handles' origin and scale: one bitmap pixel per view pixel.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        mImageLayout.addView(iv, 1);
        mDrawSkewView = new DrawSkewView(mContext, pointList);
        // The handles are bounded by the 1080×1440 layout size, not by the preview bitmap's size.
        mDrawSkewView.setMaxXY(mPhotoLayoutWidth, mPhotoLayoutHeight);
        mImageLayout.addView(mDrawSkewView, 2);
    }

    private boolean hasPermissions(String[] permissions) {
        int result;

        // The loop returns false at the first permission not granted; an empty array counts as all
        // granted.
        for (String permission : permissions) {
            result = checkCallingOrSelfPermission(permission);
            if(result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void requestNecessaryPermissions(String[] permissions){
        // Below API 23 no request is made, and initImage is not called from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    private void showDialogforPermission(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage(msg);
        // The dialog cannot be dismissed: Yes asks again and No closes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result, such as from an interrupted request, does nothing; a denial
                // shows the dialog, which may repeat the request, and a grant starts the image
                // load.
                if (grantResults.length > 0) {
                    boolean permissionWriteExternal = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!permissionWriteExternal) {
                            showDialogforPermission("앱을 실행하려면 퍼미션을 허가하셔야합니다.");
                            return;
                        }else{
                            initImage();
                        }
                    }
                }

                break;
        }
    }


    private enum MODE {
        FRAME, IMAGE, TEXT
    }

}
