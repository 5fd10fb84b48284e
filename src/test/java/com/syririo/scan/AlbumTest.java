/*
 * Robolectric tests of the album grid and its gallery pager, working on real files. Each test
 * writes photos with save(), which also hands them to the media scanner, then opens AlbumActivity
 * through openAlbum(). openAlbum() passes the built activity back through a one-element array and
 * returns the grid once it is loaded. tap() clicks a grid cell and reads the activity that the
 * click started for a result. path() takes the photo's file path out of that result's "item"
 * extra.
 */
package com.syririo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririo.scan.adapter.GalleryPagerAdapter;
import com.syririo.scan.album.GalleryPagerActivity;
import com.syririo.scan.dialog.PhotoInfoDialog;
import com.syririo.scan.fragment.AlbumFragment;
import com.syririo.scan.model.GalleryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The album (AlbumActivity, AlbumFragment) and its gallery pager. */
public class AlbumTest extends PhoneTestCase {
    /**
     * The current time cut to whole seconds, for example 1554348506789 becomes 1554348506000. Some
     * file systems keep modification times only to the second, so a whole-second value read back
     * from a file still equals the time the test set, and the dialog's date check compares equal.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    /** A photo saved into the folder and handed to the media scanner, as the scan screens do. */
    private static File save(String folder, String name, int width, int height, long modified) throws IOException {
        File file = new File(folder, name);
        // Creates the folder on first use so that the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format: ".png" is written as PNG and anything else as JPEG
            // at quality 90. PNG ignores the quality value.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the stream closes, because writing the file would update its modification time
        // again.
        file.setLastModified(modified);
        // Registers the file with the media store, so a lookup by path can find the photo.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{file.getPath()}, null, null);
        return file;
    }

    /** MainActivity's album button. */
    private static RecyclerView openAlbum(AlbumActivity[] activity) {
        // The same flags as MainActivity's album button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setup() runs the activity through create, start and resume.
        activity[0] = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        return albumList(activity[0]);
    }

    private static RecyclerView albumList(AlbumActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_album);
        // The list counts as loaded only when its adapter is set and the list is visible.
        waitFor("the album list", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static IntentForResult tap(AlbumActivity activity, RecyclerView list, int position) {
        // A cell has a view holder only after it is laid out, so the click waits for it.
        waitFor("photo " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Reading the started activity consumes it, so each tap sees only the intent its own click
        // started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String path(IntentForResult started) {
        return ((GalleryBean) started.intent.getParcelableExtra("item")).getFilePath();
    }

    @Test
    public void albumShowsItsPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        // Four files: an older and a newer photo, a third that is scanned and then deleted, and a
        // fourth in the temp folder. Only the first two are expected in the grid.
        File older = save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "album_older.jpg", 40, 10, now - 60000);
        File newer = save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "album_newer.png", 30, 20, now - 30000);
        save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "album_gone.jpg", 10, 10, now).delete();
        save(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, "album_other.jpg", 10, 10, now);
        AlbumActivity[] activity = new AlbumActivity[1];

        RecyclerView list = openAlbum(activity);

        // The grid has four columns.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor("the thumbnail", () -> list.getChildCount() > 0 && shows(list.getChildAt(0)));
        IntentForResult first = tap(activity[0], list, 0);
        assertEquals(GalleryPagerActivity.class.getName(), first.intent.getComponent().getClassName());
        // 502 is the request code the album uses to open the pager.
        assertEquals(502, first.requestCode);
        // Position 0 holds the newer file (30 s old), so the list is sorted newest first by
        // modification time.
        assertEquals(newer.getPath(), path(first));
        // The tapped thumbnail is shared with the pager under the transition name "tnGallery".
        assertEquals("[tnGallery]", ActivityOptions.fromBundle(first.options).getSceneTransitionInfo().getSharedElementNames().toString());
        assertEquals(older.getPath(), path(tap(activity[0], list, 1)));
    }

    @Test
    public void emptyAlbumShowsAnEmptyList() {
        // No photos are saved, so the adapter is expected to hold no items.
        RecyclerView list = openAlbum(new AlbumActivity[1]);

        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void albumEndsItsLoadingThreadAndShowsItsPhotosAgainBackFromTheBackStack() throws Exception {
        save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "album_back.jpg", 20, 20, now);
        AlbumActivity[] activity = new AlbumActivity[1];
        openAlbum(activity);
        // The fragment's loading thread has to finish before the fragment is taken off the screen.
        waitForLoadThreadToEnd(AlbumFragment.class);

        FragmentManager fragments = activity[0].getSupportFragmentManager();
        // Putting a blank fragment over AlbumFragment on the back stack and popping it makes the
        // album fragment build its views again. The grid must then reload its one photo and hide
        // the progress bar.
        fragments.beginTransaction().replace(R.id.flt_root, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();

        RecyclerView list = albumList(activity[0]);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity[0].findViewById(R.id.pb_loader).getVisibility());
    }

    @Test
    public void galleryPagesFromTheTappedPhotoShowsItsInfoAndEditsIt() throws Exception {
        File older = save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "gallery_older.jpg", 40, 10, now - 60000);
        File newer = save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "gallery_newer.png", 30, 20, now - 30000);
        save(AppConstant.FULL_SAVE_PHOTO_FOLD_NAME, "gallery_gone.jpg", 10, 10, now).delete();
        AlbumActivity[] album = new AlbumActivity[1];
        RecyclerView list = openAlbum(album);
        // Position 1 is the older photo, so the pager is expected to open on its second page.
        Intent tapped = tap(album[0], list, 1).intent;

        GalleryPagerActivity activity = Robolectric.buildActivity(GalleryPagerActivity.class, tapped).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_gallery);
        assertTrue(pager.getAdapter() instanceof GalleryPagerAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The check passes only when both pages exist and each one's image view has a drawable.
        waitFor("the photos on the pages", () -> pager.getChildCount() == 2
                && shows(pager.getChildAt(0)) && shows(pager.getChildAt(1)));
        activity.findViewById(R.id.tv_info).performClick();
        PhotoInfoDialog dialog = (PhotoInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The info dialog describes the current page's photo: its path, its MIME type, its size as
        // Formatter shows it, its pixel size as "40 x 10", and its modification time.
        assertEquals(older.getPath(), text(dialog, R.id.tv_dialog_photo_info_path));
        assertEquals("image/jpeg", text(dialog, R.id.tv_dialog_photo_info_type));
        assertEquals(Formatter.formatFileSize(activity, older.length()), text(dialog, R.id.tv_dialog_photo_info_size));
        assertEquals("40 x 10", text(dialog, R.id.tv_dialog_photo_info_display));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now - 60000)),
                text(dialog, R.id.tv_dialog_photo_info_date));
        long t = SystemClock.uptimeMillis();
        // The confirm button gets a raw ACTION_UP touch at (1, 1) instead of performClick(). The
        // dialog is then expected to close.
        dialog.findViewById(R.id.llt_custom_dialog_confirm)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(dialog.isShowing());

        // Page 0 is the newer photo, so Edit must pass the newer photo's path to
        // LocalScanPreviewActivity.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalScanPreviewActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getPath(), edit.getStringExtra(LocalScanPreviewActivity.EXT_PHOTO_PATH));
    }

    private static boolean shows(View photo) {
        // A photo counts as shown once its iv_gallery image view holds a drawable.
        return ((ImageView) photo.findViewById(R.id.iv_gallery)).getDrawable() != null;
    }

    private static String text(PhotoInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
