/*
 * Shows one photo, lets the user straighten it, then saves the result and hands off to
 * ScanFormActivity. Once storage permission is granted, the photo is loaded through Glide and
 * turned upright if landscape. It is then colour-balanced by GomsJNI.autoWB, and
 * GomsJNI.findRectCorner proposes four corners, shown as draggable handles in a DrawSkewView.
 * goDone sends the handle positions to GomsJNI.scanNote and replaces the stacked views with the
 * straightened image. The save menu item writes that image only after goDone has run. Two shared
 * OpenCV Mats carry every native call's input and output, so each result is copied into a Bitmap
 * before the next call reuses them.
 */
package com.syririo.scan;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.syririo.scan.util.BitmapUtil;
import com.syririo.scan.util.DateUtil;
import com.syririo.scan.util.DisplayUtil;
import com.syririo.scan.util.GomsLog;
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

public class ScanPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ScanPreviewActivity.class.getSimpleName();

    /**
     * Source photo path from the launching intent; it is what initImage hands to Glide.
     */
    private String mFilePath;
    private String mFullFilePath;
    private String mTargetFileName;
    private Context mContext;
    private ScanPreviewActivity mScanPreviewActivity;

    private String mPhotoFrom;

    // for native
    static {
        // Loaded in a static block so the native code behind GomsJNI and OpenCV's Mat is present
        // before onCreate constructs the first Mat.
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }

    private FrameLayout mFlt;
    private FrameLayout mImageLayout;
    private FrameLayout.LayoutParams mImageLayoutParams;

    public static final String EXT_PHOTO_PATH = "photo-path";
    public static final String EXT_PHOTO_FROM = "photo_from";
    public static final String EXT_PHOTO_WIDTH = "photo_width";
    public static final String EXT_PHOTO_HEIGHT = "photo_height";

    private int mScreenWidth = 0;
    /**
     * Reference page size, 1080 by 1440; it sets the image height for the screen width, bounds the
     * corner handles and is passed on to ScanFormActivity.
     */
    private int mPhotoLayoutWidth  = 1080;
    private int mPhotoLayoutHeight = 1440;

    private Toolbar mToolbar;

    /**
     * Scratch pair reused by autoWB, findRectCorner and scanNote; each call overwrites mMatOutput,
     * so it must be copied out before the next call.
     */
    private Mat mMatInput;
    private Mat mMatOutput;

    private RemoveBgView mBgView;
    private DrawSkewView mDrawSkewView;

    /**
     * White-balanced photo without the corner overlay; goDone straightens this copy, not the
     * displayed one.
     */
    private Bitmap mOriginalBitmaap;
    /**
     * First holds the same white-balanced pixels, then autoRect replaces it with findRectCorner's
     * output, which is what the user sees.
     */
    private Bitmap mAutoBitmap;
    /**
     * Straightened result from scanNote; goSave compresses it, so it must exist before saving.
     */
    private Bitmap mFinalScanBitmap;

    // 모드 설정.
    private enum MODE {FRAME, IMAGE, TEXT}
    private MODE mCurrMode = MODE.IMAGE;

    // Current Size;
    private int mCurrFrameWidth = 0;
    private int mCurrFrameHeight = 0;
    private int mCurrImageWidth = 300;
    private int mCurrImageHeight = 300;

    // Permission
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Set only by goDone; until then the save menu item shows a toast instead of writing.
     */
    private boolean isDone = false;

    private float mRatioScale = 1.0f;

    /**
     * Runs the setup steps in a fixed order: initLayout must add mImageLayout before initImage's
     * Glide callback adds views into it. When permission is missing, loading waits for
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_preview);

        mScanPreviewActivity  = this;
        mContext = this;

        mMatInput  = new Mat();
        mMatOutput = new Mat();

        // Root container in activity_scan_preview; initLayout adds the image layer to it.
        mFlt = findViewById(R.id.flt_root);

        initExt();

        initUI();

        initLayout();

        // check permission
        if (hasPermissions(PERMISSIONS)) {
            initImage();

        } else {
            requestNecessaryPermissions(PERMISSIONS);
        }
    }

    // 기본 셋팅 //
    private void initExt() {
        // A missing width or height extra gives 0, and initImage later recomputes both from the
        // screen width anyway.
        mFilePath   = getIntent().getStringExtra(EXT_PHOTO_PATH);
        mPhotoFrom  = getIntent().getStringExtra(EXT_PHOTO_FROM);
        mCurrImageWidth   = getIntent().getIntExtra(EXT_PHOTO_WIDTH, 0);
        mCurrImageHeight  = getIntent().getIntExtra(EXT_PHOTO_HEIGHT, 0);
    }

    /**
     * The status bar colour is set only on Lollipop and newer, where Window.setStatusBarColor
     * exists.
     */
    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        getSupportActionBar().setTitle("NoteScan");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * 툴바 이미지 버튼 이벤트
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * The Up arrow behaves like Back; the save item either saves or asks for the Done step first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        // 백버튼
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // 저장하기.
        if (id == R.id.action_save) {

            // Saving needs mFinalScanBitmap, which only goDone creates.
            if(isDone) {
                goSave();
            }
            else {
                ToastUtil.CreateDefaultToast(mContext, "Please! Click Done button");
            }

        }

        // The save branch does not return, so the superclass result is returned for it as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Writes the final bitmap into the app's photo folder, registers the file with the media
     * scanner, and opens the form screen only from the scan callback.
     */
    private void goSave() {
        // A timestamped name, so repeated saves do not overwrite each other as long as the
        // timestamps differ.
        String targetFileName = "learn_scan_" + DateUtil.getCurrentDateTime() + ".jpg";
        String targetFullFileName = AppConstant.FULL_SAVE_PHOTO_FOLD_NAME + "/" + targetFileName;

        GomsLog.d(TAG, "targetFileName : " + targetFileName);
        GomsLog.d(TAG, "targetFileName : " + targetFileName);
        File f = new File(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, targetFileName);

        try {
            // Save File
            FileOutputStream out = new FileOutputStream(f);
            // Quality 100 keeps JPEG loss as low as the encoder allows.
            mFinalScanBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            // The scan makes the new file visible to other apps; moving on only after it completes
            // means the form screen gets a path that is already indexed.
            MediaScannerConnection.scanFile(mScanPreviewActivity, new String[]{targetFullFileName},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String filePath, Uri uri) {
                    GomsLog.d(TAG, "Scanned " + filePath + ":");
                    GomsLog.d(TAG, "-> uri=" + uri);

                    // The forwarded width and height are the fixed 1080 by 1440 page size, not the
                    // bitmap's own size.
                    Intent scanFormIntent = new Intent(mScanPreviewActivity, ScanFormActivity.class);
                    scanFormIntent.putExtra(EXT_PHOTO_FROM, "CAMERA");
                    scanFormIntent.putExtra(EXT_PHOTO_PATH, targetFullFileName);
                    scanFormIntent.putExtra(EXT_PHOTO_WIDTH, mPhotoLayoutWidth);
                    scanFormIntent.putExtra(EXT_PHOTO_HEIGHT, mPhotoLayoutHeight);

                    mScanPreviewActivity.startActivity(scanFormIntent);

                    // Finishes this screen, so Back from the form does not return to the corner
                    // editor.
                    finish();
                }
            });
        }
        catch (IOException e) {
            // On a write failure the error is only printed; no scan runs and the user stays here.
            e.printStackTrace();
        }
    }

    /**
     * Turns the four handle positions into the points scanNote straightens between, then shows the
     * result and hides the clicked view so the step cannot be repeated.
     */
    public void goDone(View view) {
        GomsLog.d(TAG, "goDone()");
        // Nothing to straighten before the photo and its corners are in (still loading, load
        // failed or permission pending).
        if (mDrawSkewView == null) return;

        // 위치 정하기.
        final ArrayList<SkewColorBall> ballList = mDrawSkewView.getBallList();

        // Handle coordinates are offset by this margin before being sent to native code.
        final int margin = mDrawSkewView.getMargin();

        // 위치 정하기.
        final ArrayList<BallPointBean> pointList = new ArrayList<BallPointBean>();

        for (SkewColorBall ball : ballList) {
            BallPointBean point = new BallPointBean();
            // Example: a ball at (100, 200) with margin 20 gives the point (120, 220).
            point.setX(ball.getX() + margin);
            point.setY(ball.getY() + margin);

            pointList.add(point);

            GomsLog.d(TAG, "point.x : " + point.getX());
            GomsLog.d(TAG, "point.y : " + point.getY());
            GomsLog.d(TAG, "---------------------------------");
        }

        // Frees the Mats' earlier native buffers before they are refilled with the original photo.
        mMatInput.release();
        mMatOutput.release();

        GomsLog.d(TAG, "mOriginalBitmaap.getWidth() : " + mOriginalBitmaap.getWidth());
        GomsLog.d(TAG, "mOriginalBitmaap.getHeight() : " + mOriginalBitmaap.getHeight());

        // Uses the unmarked white-balanced photo so the corner overlay drawn by findRectCorner
        // does not end up in the scan.
        Utils.bitmapToMat(mOriginalBitmaap, mMatInput);

        // The original's width and height go along with the points; the output size is whatever
        // scanNote leaves in mMatOutput.
        GomsJNI.scanNote(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr(), pointList,
            mOriginalBitmaap.getWidth(), mOriginalBitmaap.getHeight());

        // Frees an earlier result's pixel memory before the field is replaced.
        if(mFinalScanBitmap != null) {
            mFinalScanBitmap.recycle();
        }

        mFinalScanBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
            Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(mMatOutput, mFinalScanBitmap);

        // Draw
        final ImageView imgv = new ImageView(mScanPreviewActivity);
        imgv.setImageBitmap(mFinalScanBitmap);
        imgv.setAdjustViewBounds(true);

        // Drops the background, the marked image and the handle view, leaving only the
        // straightened image.
        mImageLayout.removeAllViews();
        mImageLayout.addView(imgv); // 마지막 View

        view.setVisibility(View.GONE);

        this.isDone = true;
    }

    /**
     * Only valid after autoRect has created the handle view.
     */
    public ArrayList<SkewColorBall> getBallList() {
        return mDrawSkewView.getBallList();
    }

    /**
     * Builds the full-width, top-centred layer that later holds the background, the photo and the
     * handles, in that order.
     */
    private void initLayout() {
        GomsLog.d(TAG, "initLayout()");

        mImageLayout = new FrameLayout(mScanPreviewActivity, null);
        mImageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mImageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        mImageLayout.setLayoutParams(mImageLayoutParams);

        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);

        // Added during onCreate, so the layer is in place before any image callback adds children
        // to it.
        mFlt.addView(mImageLayout);
    }


    /**
     * Sizes the image to the screen width, loads it without caching, then white-balances it and
     * starts corner detection once the bitmap arrives.
     */
    private void initImage() {
        // Image size
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

        mCurrImageWidth   = mScreenWidth;
        // The height follows from the screen width and the 1080 by 1440 page size.
        mCurrImageHeight  = DisplayUtil.getRadioHeightFromOrginalSize(mCurrImageWidth, mPhotoLayoutWidth, mPhotoLayoutHeight);

        GomsLog.d(TAG, "mCurrImageWidth : " + mCurrImageWidth);
        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);

        // Image Load
        GlideApp.with(mScanPreviewActivity)
            .asBitmap()
            .load(mFilePath)
            // 캐시 전략 정의
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            // 이미지 리사이징
            .override(mCurrImageWidth, mCurrImageHeight)
            // 리스너 설정
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // 이미지 로드 실패시 호출..
                    GomsLog.d(TAG, "onLoadFailed");

                    // Returning false lets Glide go on with its own failure handling; no views are
                    // added, so goDone later returns early.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // 이미지 로딩시 호출.
                    GomsLog.d(TAG, "onResourceReady");

                    GomsLog.d(TAG, "getWidth : " + resource.getWidth());
                    GomsLog.d(TAG, "getHeight : " + resource.getHeight());

                    // Bitmap Resize를 위한 부분...
                    if (resource.getWidth() > resource.getHeight()) {

                        // Landscape photos are turned a quarter turn so the page is portrait: a
                        // 4000 by 3000 bitmap comes out 3000 by 4000.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);

                        Bitmap bmp = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);

                        // Only the rotated branch resizes again, to the current image size, since
                        // the rotation swaps Glide's width and height.
                        Utils.bitmapToMat(BitmapUtil.resizeBitmap(bmp, mCurrImageWidth, mCurrImageHeight), mMatInput);

                        // autoWB writes into mMatOutput, which both bitmaps below copy, so they
                        // start with identical pixels.
                        GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

                        mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
                                Bitmap.Config.ARGB_8888);

                        mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
                                Bitmap.Config.ARGB_8888);

                        Utils.matToBitmap(mMatOutput, mAutoBitmap);
                        Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                        FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        mBgView = new RemoveBgView(mScanPreviewActivity, null);
                        mBgView.setLayoutParams(removeBgViewParams);

                        // Index 0 puts the background at the bottom; autoRect then adds at 1 and
                        // 2, so this add must come first.
                        mImageLayout.addView(mBgView, 0);

                        autoRect();
                    }
                    else {
                        // Portrait photos use Glide's bitmap as is.
                        Utils.bitmapToMat(resource, mMatInput);

                        GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

                        mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
                                Bitmap.Config.ARGB_8888);

                        mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
                                Bitmap.Config.ARGB_8888);

                        Utils.matToBitmap(mMatOutput, mAutoBitmap);
                        Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                        FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        mBgView = new RemoveBgView(mScanPreviewActivity, null);
                        mBgView.setLayoutParams(removeBgViewParams);

                        mImageLayout.addView(mBgView, 0);

                        autoRect();
                    }

                    // False lets Glide also deliver the bitmap to its target as usual.
                    return false;
                }
            })
            .submit();
    }

    /**
     * Finds the page corners in the white-balanced image, shows the marked image, and puts
     * draggable handles for those corners on top.
     */
    private void autoRect() {
        GomsLog.d(TAG, "autoRect()");

        // Reads mAutoBitmap before it is recycled a few lines down.
        Utils.bitmapToMat(mAutoBitmap, mMatInput);

        // Returns the corner points and leaves a marked copy of the image in mMatOutput.
        ArrayList<Point> pointList = GomsJNI.findRectCorner(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

        GomsLog.d(TAG, "pointList : " + pointList.size());

        // The input was already copied into mMatInput, so the old bitmap can be freed here.
        if(mAutoBitmap != null) {
            mAutoBitmap.recycle();
        }

        mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(),
                Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(mMatOutput, mAutoBitmap);

        // Draw
        final ImageView imgv = new ImageView(mScanPreviewActivity);
        imgv.setImageBitmap(mAutoBitmap);
        // At the handles' origin and scale: one bitmap pixel per view pixel.
        imgv.setScaleType(ImageView.ScaleType.MATRIX);

        // Index 1 needs the background already at index 0, or addView would fail.
        mImageLayout.addView(imgv, 1); // 두 번째 View

        for(Point point : pointList) {
            GomsLog.d(TAG, "point.x : " + point.x);
            GomsLog.d(TAG, "point.y : " + point.y);
        }

        mDrawSkewView = new DrawSkewView(mContext, pointList);
        // Handles are limited to the 1080 by 1440 page size.
        mDrawSkewView.setMaxXY(mPhotoLayoutWidth, mPhotoLayoutHeight);
        mDrawSkewView.setVisibility(View.VISIBLE);

        // Added last, so the handles sit above the image and receive touches first.
        mImageLayout.addView(mDrawSkewView, 2); // 세번째 View
    }


    /*
     * Permission
     */
    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted; an empty array counts as all granted.
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestNecessaryPermissions(String[] permissions) {
        // Below API 23 nothing is requested, so initImage is not reached through this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    private void showDialogforPermission(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage(msg);
        // Not cancelable, so the user must either retry the request or leave the screen.
        builder.setCancelable(false);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Asks again with the same request code, so the answer comes back through
                    // onRequestPermissionsResult.
                    requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
                }
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the screen, since nothing can be shown without the permission.
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result, as when the request is interrupted, does nothing, and the image
                // stays unloaded.
                if (grantResults.length > 0) {
                    // Only the first result is read; PERMISSIONS holds a single entry.
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!writeAccepted) {
                            // A denial brings up the retry dialog instead of loading.
                            showDialogforPermission("앱을 실행하려면 퍼미션을 허가하셔야합니다.");
                            return;
                        }
                        else {
                            // Loading starts here once the user grants the permission.
                            initImage();
                        }
                    }
                }
                break;
        }
    }
}
