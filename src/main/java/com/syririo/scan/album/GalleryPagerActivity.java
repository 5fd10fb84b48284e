/*
 * Opens on the photo passed as the "item" extra. Its bucket name selects the media-store rows that
 * fill mPhotoList, the pager adapter shows that list, and the pager jumps without animation to the
 * entry with the matching file id. The info and edit buttons act on the current page, and as the
 * adapter's listener the activity also gets onEdit and onInfo from the adapter. onInfo reads the
 * image size without decoding pixels and fills a PhotoInfoDialog. The dialog's right button,
 * reported back through its listener, dismisses it.
 */
package com.syririo.scan.album;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.syririo.scan.LocalScanPreviewActivity;
import com.syririo.scan.R;
import com.syririo.scan.adapter.GalleryPagerAdapter;
import com.syririo.scan.dialog.PhotoInfoDialog;
import com.syririo.scan.model.GalleryBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pages through the photos of the album that the tapped photo ("item") belongs to, newest first as
 * in AlbumFragment, starting at that photo. Info shows the photo's details, edit opens it in
 * LocalScanPreviewActivity.
 */
public class GalleryPagerActivity extends AppCompatActivity implements GalleryPagerAdapter.IPagerListener, PhotoInfoDialog.IPhotoInfoDialogListener {
    /**
     * Filled once in initDataSet and passed to the adapter. Pager positions index into this list.
     */
    private final ArrayList<GalleryBean> mPhotoList = new ArrayList<>();
    private ViewPager mViewPager;
    private PhotoInfoDialog mInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.album));

        // The extra must be present, because its bucket name and file id drive the rest of setup.
        GalleryBean item = getIntent().getParcelableExtra("item");
        initDataSet(item.getBucketName());

        mViewPager = (ViewPager) findViewById(R.id.vp_gallery);
        // The shared element name given by AlbumFragment.
        ViewCompat.setTransitionName(mViewPager, "tnGallery");
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, mPhotoList, null);
        adapter.setPagerListener(this);
        mViewPager.setAdapter(adapter);
        // Scans every entry. If the tapped photo's file has been deleted from disk, initDataSet
        // left it out, nothing matches, and the pager stays on the first page.
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (mPhotoList.get(i).getFileId() == item.getFileId()) {
                mViewPager.setCurrentItem(i, false);
            }
        }

        findViewById(R.id.tv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfo(mPhotoList.get(mViewPager.getCurrentItem()));
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdit(mPhotoList.get(mViewPager.getCurrentItem()), null);
            }
        });
    }

    /**
     * The album's JPEG and PNG rows of the media store, newest modified first; rows whose file is
     * gone from disk are left out.
     */
    private void initDataSet(String bucketName) {
        // The column order fixes the cursor indexes used below: 0 is the id, 1 the path, 2 the
        // name, 3 the modified time, 4 the MIME type.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE
        };
        // The parentheses group the two MIME tests so the bucket condition applies to both. The
        // three ? take the bucket name, "image/jpeg" and "image/png", in that order.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? AND ("
                + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?)";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, new String[]{bucketName, "image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // query returns null when the provider cannot run it, and the list then stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(1));
            if (file.exists()) {
                GalleryBean bean = new GalleryBean();
                bean.setFileId(cursor.getLong(0));
                bean.setFilePath(cursor.getString(1));
                bean.setFileName(cursor.getString(2));
                bean.setModified(cursor.getLong(3));
                bean.setMimeType(cursor.getString(4));
                // The size comes from the file on disk, not from the media store.
                bean.setFileSize(file.length());
                bean.setBucketName(bucketName);
                mPhotoList.add(bean);
            }
        }
        cursor.close();
    }

    @Override
    public void onEdit(GalleryBean item, ImageView iv) {
        Intent intent = new Intent(this, LocalScanPreviewActivity.class);
        intent.putExtra(LocalScanPreviewActivity.EXT_PHOTO_PATH, item.getFilePath());
        startActivity(intent);
    }

    @Override
    public void onInfo(GalleryBean item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: the decode returns no bitmap and just fills outWidth and outHeight, giving
        // for example "3024 x 4032". If the file cannot be decoded, both are set to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getFilePath(), options);

        // A new dialog is built on each tap. The field keeps the latest one so that
        // onBasicDialogRightOK can dismiss it.
        mInfoDialog = new PhotoInfoDialog(this, this);
        mInfoDialog.setHeaderTitle(getString(R.string.photo_info));
        mInfoDialog.setFooterTitle(getString(R.string.action_yes));
        mInfoDialog.setPhotoPath(item.getFilePath());
        mInfoDialog.setPhotoType(item.getMimeType());
        mInfoDialog.setPhotoSize(Formatter.formatFileSize(this, item.getFileSize()));
        mInfoDialog.setPhotoDisplay(options.outWidth + " x " + options.outHeight);
        // DATE_MODIFIED is in seconds.
        mInfoDialog.setPhotoDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(item.getModified() * 1000)));
        mInfoDialog.show();
    }

    @Override
    public void onBasicDialogLeftOK(int type) {
    }

    /**
     * Only the right button does anything for the info dialog, and it closes the dialog.
     */
    @Override
    public void onBasicDialogRightOK(int type) {
        mInfoDialog.dismiss();
    }
}
