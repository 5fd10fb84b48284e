/*
 * Shows a photo of a note, lets the user drag corner handles around it, straightens the page on
 * demand and saves the result as a JPEG. onCreate reads the intent extras, builds the toolbar and
 * an image container, then loads the image once write-storage permission is held, either right
 * away or from onRequestPermissionsResult. Each load runs the native white balance, keeps that
 * result in mOriginalBitmaap, and calls autoRect, which stacks three layers in the container:
 * RemoveBgView, the corner-detection picture and the DrawSkewView handles. goDone passes the
 * handle positions and mOriginalBitmaap to the native scanNote and replaces the stack with the
 * result. Only after that does the save menu item write the file, wait for the media scan and open
 * ScanFormActivity, and two OpenCV Mats are shared by every native call.
 */
package com.syririo.scan;

import android.Manifest;
import android.annotation.TargetApi;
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

/**
 * onClick has no cases, so no view id is handled through it; the Done step enters through the
 * public goDone(View) instead.
 */
public class LocalScanPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LocalScanPreviewActivity.class.getSimpleName();

    /**
     * Intent extra keys read in initExt and also written into the intent for ScanFormActivity in
     * goSave, so both ends depend on these exact strings.
     */
    public static final String EXT_PHOTO_PATH = "photo-path";
    public static final String EXT_PHOTO_FROM = "photo_from";
    public static final String EXT_PHOTO_WIDTH = "photo_width";
    public static final String EXT_PHOTO_HEIGHT = "photo_height";

    /**
     * Request code matched in onRequestPermissionsResult; results that arrive with any other code
     * are ignored.
     */
    static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Holds a single permission, which is why onRequestPermissionsResult looks at grantResults[0]
     * alone.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private FrameLayout.LayoutParams mImageLayoutParams;
    private FrameLayout mImageLayout;

    private int mScreenWidth = 0;

    /**
     * Reference page size: initImage derives the display height from it, autoRect hands it to
     * DrawSkewView.setMaxXY, and goSave passes it to ScanFormActivity as the photo size.
     */
    private int mPhotoLayoutWidth = 1080;
    private int mPhotoLayoutHeight = 1440;

    private enum MODE {FRAME, IMAGE, TEXT};

    private MODE mCurrMode = MODE.IMAGE;
    private int mCurrFrameWidth = 0;
    private int mCurrFrameHeight = 0;
    private int mCurrImageWidth = 300;
    private int mCurrImageHeight = 300;

    private FrameLayout mFlt;

    private LocalScanPreviewActivity mLocalScanPreviewActivity;

    /**
     * Straightened result of the last goDone; recycled before a new one is made and written to
     * disk by goSave.
     */
    private Bitmap mFinalScanBitmap;

    /**
     * White-balanced copy of the loaded photo, kept apart so goDone straightens from it rather
     * than from the corner-detection picture shown on screen.
     */
    private Bitmap mOriginalBitmaap;
    /**
     * First holds the white-balanced image, then autoRect recycles it and replaces it with the
     * findRectCorner output that is displayed.
     */
    private Bitmap mAutoBitmap;

    private String mFullFilePath;
    private String mPhotoFrom;

    private String mTargetFileName;



    private Toolbar mToolbar;


    /**
     * Set by goDone; the save menu item refuses to save until it is true, so mFinalScanBitmap
     * exists whenever goSave runs.
     */
    private boolean isDone = false;



    // RemoveBgView
    private RemoveBgView mBgView;

    private float mRatioScale = 1.0f;


    private String mFilePath;

    /**
     * Native buffers shared by autoWB, findRectCorner and scanNote; each bitmapToMat and native
     * call overwrites them, so a bitmap needed later must be copied out before the next call.
     */
    private Mat mMatInput;
    private Mat mMatOutput;

    private Context mContext;

    /**
     * Null until autoRect runs after a successful load; goDone returns early while it is null.
     */
    private DrawSkewView mDrawSkewView;

    static {
        // Loaded in the static initializer so the native code is present before onCreate
        // constructs the Mats and before any GomsJNI call.
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_preview);

        mLocalScanPreviewActivity = this;
        mContext = this;

        mMatInput = new Mat();
        mMatOutput = new Mat();

        mFlt = findViewById(R.id.flt_root);

        // initExt must run before initImage, which tests mFilePath to choose between the bundled
        // sample and the given file.
        initExt();
        initUI();

        // mImageLayout has to exist before initImage, because both load callbacks and autoRect add
        // their views to it.
        initLayout();

        // Without the permission no image is loaded here; onRequestPermissionsResult calls
        // initImage once the user grants it.
        if (!hasPermissions(PERMISSIONS)) {
            requestNecessaryPermissions(PERMISSIONS);
        } else {
            initImage();
        }


    }


    private void initExt() {
        mFilePath = getIntent().getStringExtra(EXT_PHOTO_PATH);
        mPhotoFrom = getIntent().getStringExtra(EXT_PHOTO_FROM);
        // Missing extras default to 0; initImage later replaces both values with sizes derived
        // from the screen width.
        mCurrImageWidth = getIntent().getIntExtra(EXT_PHOTO_WIDTH, 0);
        mCurrImageHeight = getIntent().getIntExtra(EXT_PHOTO_HEIGHT, 0);
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("NoteScan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The status bar colour call exists only from Lollipop on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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

        // Saving works only after goDone; before that the user gets a toast, and either way the
        // item falls through to the superclass.
        if (id == R.id.action_save) {
            if (isDone) {
                goSave();
            } else {
                ToastUtil.CreateDefaultToast(mContext, "Please! Click Done button");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Writes mFinalScanBitmap as a quality-100 JPEG named from the current date-time into the save
     * folder, then asks the media scanner to index it; only when the scan completes does it open
     * ScanFormActivity with the saved path and the 1080x1440 reference size and finish this
     * screen.
     */
    private void goSave() {
        String targetFileName = "learn_scan_"+DateUtil.getCurrentDateTime()+".jpg";

        // Full path of the same file, needed by the media scanner and passed on to
        // ScanFormActivity.
        final String targetFilePath = AppConstant.FULL_SAVE_PHOTO_FOLD_NAME + "/" + targetFileName;

        GomsLog.d(TAG, "targetFileName : " + targetFileName);
        GomsLog.d(TAG, "targetFileName : " + targetFileName);

        File file = new File(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, targetFileName);

        try {
            FileOutputStream fout = new FileOutputStream(file);
            mFinalScanBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(mLocalScanPreviewActivity, new String[]{targetFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            GomsLog.d(TAG, "Scanned " + path + ":");
                            GomsLog.d(TAG, "-> uri=" + uri);

                            Intent intent = new Intent(mLocalScanPreviewActivity, ScanFormActivity.class);
                            intent.putExtra(EXT_PHOTO_FROM, "CAMERA");
                            intent.putExtra(EXT_PHOTO_PATH, targetFilePath);
                            intent.putExtra(EXT_PHOTO_WIDTH, mPhotoLayoutWidth);
                            intent.putExtra(EXT_PHOTO_HEIGHT, mPhotoLayoutHeight);
                            mLocalScanPreviewActivity.startActivity(intent);
                            finish();

                        }
                    });
        } catch (IOException e) {
            // On a write failure the stack trace is printed and the screen stays open with isDone
            // still true, so saving can be tried again.
            e.printStackTrace();
        }
    }

    /**
     * Collects the handle positions, straightens mOriginalBitmaap with them in native code, shows
     * the result in place of the editing layers and unlocks saving.
     */
    public void goDone(View view) {
        GomsLog.d(TAG, "goDone()");
        // Nothing to straighten before the photo and its corners are in (still loading, load
        // failed or permission pending).
        if (mDrawSkewView == null) return;

        ArrayList<SkewColorBall> ballList = mDrawSkewView.getBallList();

        int margin = mDrawSkewView.getMargin();

        ArrayList<BallPointBean> pointList = new ArrayList<>();

        // Each handle position is shifted by the view margin on both axes; with a margin of 20, a
        // ball at (100, 200) becomes the point (120, 220).
        for (SkewColorBall ball : ballList) {
            BallPointBean point = new BallPointBean();
            point.setX(ball.getX()+margin);
            point.setY(ball.getY()+margin);
            pointList.add(point);
            GomsLog.d(TAG, "point.x : " + point.getX());
            GomsLog.d(TAG, "point.y : " + point.getY());
            GomsLog.d(TAG, "---------------------------------");
        }

        // Releasing first frees the earlier native data before bitmapToMat and scanNote refill
        // both Mats.
        mMatInput.release();
        mMatOutput.release();

        GomsLog.d(TAG, "mOriginalBitmaap.getWidth() : " + mOriginalBitmaap.getWidth());
        GomsLog.d(TAG, "mOriginalBitmaap.getHeight() : " + mOriginalBitmaap.getHeight());

        // Straightening reads mOriginalBitmaap, so the handle coordinates are taken as pixel
        // positions in this bitmap, together with its width and height.
        Utils.bitmapToMat(mOriginalBitmaap, mMatInput);

        GomsJNI.scanNote(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr(), pointList, mOriginalBitmaap.getWidth(), mOriginalBitmaap.getHeight());


        // Frees the result of an earlier call, if there was one.
        if (mFinalScanBitmap != null) {
            mFinalScanBitmap.recycle();
        }
        // Sized from mMatOutput, so the bitmap takes whatever dimensions scanNote produced.
        mFinalScanBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mMatOutput, mFinalScanBitmap);


        ImageView imageView = new ImageView(mLocalScanPreviewActivity);
        imageView.setImageBitmap(mFinalScanBitmap);
        imageView.setAdjustViewBounds(true);

        // Removing all children drops RemoveBgView, the detection picture and the handles, leaving
        // only the straightened image.
        mImageLayout.removeAllViews();
        mImageLayout.addView(imageView);

        // Hiding the clicked control keeps this to one run per load; isDone then unlocks the save
        // item.
        view.setVisibility(View.GONE);
        isDone = true;
    }


    /**
     * Returns the live handle list; calling it before autoRect has created the view throws a
     * NullPointerException.
     */
    public ArrayList<SkewColorBall> getBallList() {
        return mDrawSkewView.getBallList();
    }


    /**
     * Builds the container that holds every image layer: full parent width, height wrapping its
     * content, pinned top-centre inside flt_root.
     */
    private void initLayout() {
        GomsLog.d(TAG, "initLayout()");

        mImageLayout = new FrameLayout(mLocalScanPreviewActivity, null);
        mImageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mImageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mImageLayout.setLayoutParams(mImageLayoutParams);

        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);

        mFlt.addView(mImageLayout);
    }

    private void initImage() {
        // The photo is fitted to the full screen width, and DisplayUtil derives its height from
        // that width and the 1080x1440 reference size.
        mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        mCurrImageWidth = mScreenWidth;
        mCurrImageHeight = DisplayUtil.getRadioHeightFromOrginalSize(mCurrImageWidth, mPhotoLayoutWidth, mPhotoLayoutHeight);

        GomsLog.d(TAG, "mCurrImageWidth : " + mCurrImageWidth);
        GomsLog.d(TAG, "currImageHeight : " + mCurrImageHeight);


        // A missing path falls back to the sample note image bundled in the assets folder.
        if (StringUtil.isNull(mFilePath)) {
            // Both Glide caches are skipped so each load decodes afresh, override asks for the
            // screen-derived size, and submit runs the request with no view target, so results
            // arrive only through the listener.
            GlideApp.with(mLocalScanPreviewActivity)
                    .asBitmap().load(Uri.parse("file:///android_asset/note_sample_20190404.png"))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(mCurrImageWidth, mCurrImageHeight)
                    .listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            GomsLog.d(TAG, "onLoadFailed");
                            // Returning false leaves Glide's default failure handling; nothing is
                            // drawn and mDrawSkewView stays null, so goDone does nothing.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            GomsLog.d(TAG, "onResourceReady");

                            GomsLog.d(TAG, "getWidth : " + resource.getWidth());
                            GomsLog.d(TAG, "getHeight : " + resource.getHeight());
                            Utils.bitmapToMat(resource, mMatInput);



                            // autoWB writes into mMatOutput; both bitmaps are copied from it now
                            // because autoRect next overwrites mMatOutput with the
                            // corner-detection picture.
                            GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());
                            mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                            mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                            Utils.matToBitmap(mMatOutput, mAutoBitmap);
                            Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                            FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            mBgView = new RemoveBgView(mLocalScanPreviewActivity, null);
                            mBgView.setLayoutParams(removeBgViewParams);
                            // Added at index 0 as the bottom layer; autoRect's addView at indices
                            // 1 and 2 depends on this child being present, since ViewGroup rejects
                            // an index beyond its child count.
                            mImageLayout.addView(mBgView, 0);

                            autoRect();

                            // false lets Glide go on delivering the resource to its target as
                            // usual.
                            return false;
                        }
                    }).submit();

        } else {

            GlideApp.with(mLocalScanPreviewActivity)
                    .asBitmap().load(mFilePath)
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

                            // Landscape images are rotated to portrait and resized first
                            if (resource.getWidth() > resource.getHeight()) {
                                Bitmap bitmap = resource;
                                Matrix matrix = new Matrix();
                                // A quarter turn swaps the sides, so a 4000x3000 bitmap comes out
                                // 3000x4000 before resizing.
                                float degrees = 90;
                                matrix.postRotate(degrees);

                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                // Brings the rotated bitmap to the mCurrImageWidth by
                                // mCurrImageHeight target, since the rotation changed its size.
                                bitmap = BitmapUtil.resizeBitmap(bitmap, mCurrImageWidth, mCurrImageHeight);
                                Utils.bitmapToMat(bitmap, mMatInput);

                                GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());
                                mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                                mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                                Utils.matToBitmap(mMatOutput, mAutoBitmap);
                                Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                                FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                mBgView = new RemoveBgView(mLocalScanPreviewActivity, null);
                                mBgView.setLayoutParams(removeBgViewParams);
                                mImageLayout.addView(mBgView, 0);

                                autoRect();
                            } else {

                                // Portrait images take the same steps without rotation and without
                                // the extra resize.
                                Utils.bitmapToMat(resource, mMatInput);
                                GomsJNI.autoWB(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());
                                mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                                mOriginalBitmaap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
                                Utils.matToBitmap(mMatOutput, mAutoBitmap);
                                Utils.matToBitmap(mMatOutput, mOriginalBitmaap);

                                FrameLayout.LayoutParams removeBgViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                mBgView = new RemoveBgView(mLocalScanPreviewActivity, null);
                                mBgView.setLayoutParams(removeBgViewParams);
                                mImageLayout.addView(mBgView, 0);

                                autoRect();
                            }

                            return false;
                        }
                    }).submit();


        }

    }


    /**
     * Runs corner detection on the white-balanced image, shows the detection picture above
     * RemoveBgView and places draggable handles on the detected corners.
     */
    private void autoRect() {
        GomsLog.d(TAG, "autoRect()");

        Utils.bitmapToMat(mAutoBitmap, mMatInput);
        // findRectCorner returns the detected corners and writes a picture into mMatOutput; the
        // corners seed the handles.
        ArrayList<Point> pointList = GomsJNI.findRectCorner(mMatInput.getNativeObjAddr(), mMatOutput.getNativeObjAddr());

        GomsLog.d(TAG, "pointList : " + pointList.size());


        // Recycling is allowed here because mOriginalBitmaap is a separate bitmap, so goDone's
        // source survives.
        if (mAutoBitmap != null) {
            mAutoBitmap.recycle();
        }
        mAutoBitmap = Bitmap.createBitmap(mMatOutput.cols(), mMatOutput.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mMatOutput, mAutoBitmap);

        ImageView imageView = new ImageView(mLocalScanPreviewActivity);
        imageView.setImageBitmap(mAutoBitmap);
        // At the handles' origin and scale: one bitmap pixel per view pixel.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Index 1 puts the picture above RemoveBgView and below the handles added next.
        mImageLayout.addView(imageView, 1);


        for (Point point : pointList){
            GomsLog.d(TAG, "point.x : " + point.x);
            GomsLog.d(TAG, "point.y : " + point.y);
        }

        mDrawSkewView = new DrawSkewView(mContext, pointList);

        mDrawSkewView.setMaxXY(mPhotoLayoutWidth, mPhotoLayoutHeight);
        mDrawSkewView.setVisibility(View.VISIBLE);
        // Index 2 keeps the handles on top, so they draw last and get first chance at touches.
        mImageLayout.addView(mDrawSkewView, 2);
    }



    /**
     * Returns false at the first permission not granted; an empty array counts as fully granted.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Below Marshmallow nothing is requested, since permissions are granted at install there and
     * hasPermissions already returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestNecessaryPermissions(String[] permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: the positive button asks for the
     * permission again, the negative one closes the activity.
     */
    private void showDialogforPermission(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage(msg);

        builder.setCancelable(false);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
                }
            }
        });

        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, delivered when the request is interrupted, is ignored and leaves
        // the screen without an image.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (writeAccepted) {
                    // Granting loads the image now, the same path onCreate takes when the
                    // permission is already held.
                    initImage();
                } else {
                    showDialogforPermission("앱을 실행하려면 퍼미션을 허가하셔야합니다.");
                }
            }
        }
    }
}
