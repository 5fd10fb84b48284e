/*
 * Shows the JPEG and PNG images of one MediaStore bucket in a four-column grid, newest modified
 * first, and opens GalleryPagerActivity for a tapped image. onCreate starts BackgroundThread,
 * which launches MainRequestTask. Its background step queries MediaStore and fills mAlbumList with
 * the rows whose files exist on disk. onPostExecute wraps that list in an AlbumAdapter, and a
 * short thread sends an empty message to mainUIHandler, which attaches the adapter and hides the
 * progress bar on the main thread. That handler uses mRecyclerView and mPbLoading, so
 * onViewCreated must have run before the message is handled.
 */
package com.syririo.scan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syririo.scan.R;
import com.syririo.scan.adapter.AlbumAdapter;
import com.syririo.scan.album.GalleryPagerActivity;
import com.syririo.scan.model.GalleryBean;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumFragment extends Fragment implements AlbumAdapter.PhotoClickListener {
    private static final String TAG = AlbumFragment.class.getSimpleName();
    /**
     * Four columns. The same four sets which adapter positions, 0 to 3, get a top margin in
     * SpacesItemDecoration.
     */
    private static final int SPAN_COUNT = 4;
    private static final int LAYOUT_XML = R.layout.fragment_album;

    private enum LayoutManagerType {
        STAGGER_LAYOUT_MANAGER,
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * mTargetAlbumName is matched against the bucket display name in the MediaStore query.
     */
    private String mTargetAlbumName, mStickerTag;
    private View mRootView;
    private ProgressBar mPbLoading;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private AlbumAdapter.PhotoClickListener mPhotoClickListener;

    /**
     * MainRequestTask writes this list on a background thread, and the adapter gets the same list
     * by reference. onPreExecute replaces it with a new empty list on each run.
     */
    private ArrayList<GalleryBean> mAlbumList;
    private Handler bgThreadHandler, mainUIHandler;

    public boolean isChoiceMode = false;

    /**
     * Only the album name goes into the arguments bundle, so the name comes back when the system
     * recreates the fragment.
     */
    public static AlbumFragment newInstance(Activity activity, String albumName) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString("albumName", albumName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTargetAlbumName = getArguments().getString("albumName");
        // When StringUtil.isNull reports the album name as null, the fragment falls back to the
        // "LearnScanPhoto" bucket.
        if(StringUtil.isNull(mTargetAlbumName)){
            mTargetAlbumName = "LearnScanPhoto";
        }

        // setAlbumList hands this listener to the adapter, so taps on a photo reach onItemClick.
        mPhotoClickListener = this;

         // A Handler built with no Looper binds to the thread that creates it, here the main
         // thread in onCreate, so handleMessage may touch views. It reads nothing from the
         // message, so any message shows the list.
         mainUIHandler = new Handler(){
            public void handleMessage(final Message msg) {
                GomsLog.d(TAG, "mainUIHandler");
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.GONE);
            }
        };

        // Loading begins at creation, before any view exists, so the results may be ready by the
        // time the view is shown.
        BackgroundThread thread = new BackgroundThread();
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(LAYOUT_XML, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPbLoading = (ProgressBar)mRootView.findViewById(R.id.pb_loader);
        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.rv_album);
        mRecyclerView.setHasFixedSize(true);

        // On this first call the RecyclerView has no layout manager yet, so the scroll position
        // stays 0.
        setRecyclerViewLayoutManager( LayoutManagerType.GRID_LAYOUT_MANAGER );

        // With 1 px on the left, right and bottom, two neighbouring cells sit 2 px apart across
        // and each row sits 1 px below the one above.
        SpacesItemDecoration decoration = new SpacesItemDecoration(1);
        mRecyclerView.addItemDecoration(decoration);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // The add, remove, change and move animations each last 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        itemAnimator.setChangeDuration(1000);
        itemAnimator.setMoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);
        // A view made again (e.g. back from the back stack) gets the list already loaded.
        if (mAdapter != null) mainUIHandler.sendEmptyMessage(0);
    }

    private void initDataSet(){
        GomsLog.d(TAG, "initDataSet()");
        // The task gets the activity as the context for its ContentResolver query. It is executed
        // from BackgroundThread, not from the main thread.
        new MainRequestTask(getActivity()).execute();
    }

    private void setAlbumList(){
        // The adapter wraps mAlbumList itself, so it shows what the last completed task put there.
        mAdapter = new AlbumAdapter(getActivity(),mAlbumList);
        ((AlbumAdapter)mAdapter).setOnItemClickListener(mPhotoClickListener);
        // This thread only sends the message; handleMessage still runs on the main looper that
        // mainUIHandler is bound to.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (mainUIHandler != null) {
                    Message msg = mainUIHandler.obtainMessage();
                    mainUIHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * doInBackground returns null. The rows reach the fragment through mAlbumList, not through the
     * task's result.
     */
    class MainRequestTask extends AsyncTask<Void,Void,ArrayList> {
        Context mContext;

        public MainRequestTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            GomsLog.d(TAG, "onPreExecute()");
            super.onPreExecute();
            mAlbumList = new ArrayList<GalleryBean>();
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            GomsLog.d(TAG, "doInBackground()");
            Cursor cursor = null;
            try {
                // Order matters, because the loop below reads columns by index: 0 id, 1 file path,
                // 2 display name, 3 modified, 4 taken, 5 bucket name.
                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                };

                String [] args = {
                        mTargetAlbumName,
                        "image/jpeg",
                        "image/png"
                };
                // Example: for the album "LearnScanPhoto" the query selects rows whose bucket is
                // exactly that name and whose MIME type is image/jpeg or image/png. The sort puts
                // the latest DATE_MODIFIED first.
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? "+
                "AND (" + MediaStore.Images.Media.MIME_TYPE + "=?" +" OR " +
                                MediaStore.Images.Media.MIME_TYPE + "=?) ";

                cursor = mContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        args,
                        " " + MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                );

            } catch (Exception e) {
            }

            // Query failed or returned no cursor: leave the album list empty
            if (cursor == null) {
                // onPostExecute still runs after this return, so the adapter is set on the empty
                // list and the progress bar is hidden.
                return null;
            }

            while (cursor.moveToNext()) {
                // A row with no file path has no file to show; skipped, as a file gone from disk is.
                if (cursor.getString(1) == null) continue;
                // File.length() returns 0 for a file that does not exist, so reading the size here
                // does not fail before the existence check below.
                File fileCheck = new File(cursor.getString(1));
                GomsLog.d(TAG, "setFileSize : " + fileCheck.length());
                GalleryBean galleryBean = new GalleryBean();

                galleryBean.setFileId(cursor.getLong(0));
                galleryBean.setFilePath(cursor.getString(1));
                galleryBean.setFileName(cursor.getString(2));
                galleryBean.setFileSize(fileCheck.length());
                galleryBean.setModified(cursor.getLong(3));
                galleryBean.setCreated(cursor.getLong(4));
                galleryBean.setBucketName(cursor.getString(5));

                // Only rows whose file is still on disk enter the list, and they keep the
                // newest-first order of the query.
                if(fileCheck.exists()){
                    mAlbumList.add(galleryBean);
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            super.onPostExecute(arrayList);
            // The adapter is created only after the whole cursor has been read; no rows appear
            // before that.
            setAlbumList();
        }
    }

    /**
     * A looper thread at maximum priority. It starts the loading, then quits its looper, so
     * bgThreadHandler takes no message after that and the thread ends.
     */
    class BackgroundThread extends Thread {
        /**
         * Looper.prepare must come before the no-argument Handler below, which binds to this
         * thread's looper.
         */
        public void run() {
            this.setName(BackgroundThread.class.getName());
            this.setPriority(Thread.MAX_PRIORITY);
            Looper.prepare();
            // The AsyncTask is created and executed here, on this thread, before bgThreadHandler
            // exists.
            initDataSet();

            bgThreadHandler = new Handler() {
                public void handleMessage(final Message msg) {
                    if (mainUIHandler != null) {
                        Message uiMsg = mainUIHandler.obtainMessage();
                        mainUIHandler.sendMessage(uiMsg);
                    }
                }
            };
            // The work is done: loop() handles what is already queued, then returns.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * Gives every cell mSpace pixels on the left, right and bottom, and also on top for adapter
     * positions 0 to 3.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;

            // Add top margin only for the first row to avoid double space between items
            if ((parent.getChildAdapterPosition(view) == 0) ||
                    (parent.getChildAdapterPosition(view) == 1) ||
                    (parent.getChildAdapterPosition(view) == 2) ||
                    (parent.getChildAdapterPosition(view) == 3)
                    )
                outRect.top = mSpace;
        }
    }

    /**
     * Keeps the first fully visible position across a layout manager swap from a
     * LinearLayoutManager or a subclass such as GridLayoutManager; from a staggered grid the new
     * manager starts at the top.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Example: if grid items 8 onward are fully visible, switching to LINEAR_LAYOUT_MANAGER
        // scrolls the new manager to item 8.
        int scrollPosition = 0;
        // If a linear or grid layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case STAGGER_LAYOUT_MANAGER:
                mLayoutManager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
                mCurrentLayoutManagerType = LayoutManagerType.STAGGER_LAYOUT_MANAGER;
                break;
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(View view, GalleryBean data) {
        GomsLog.d(TAG,"onItemClick()");

        Intent i = new Intent(getActivity(), GalleryPagerActivity.class);
        // The pager receives the app name under "ext-from-album" and the tapped GalleryBean under
        // "item".
        i.putExtra("ext-from-album",getString(R.string.app_name));
        i.putExtra("item", data);
        // The clicked view must be an ImageView. It is the shared element of the transition, under
        // the name "tnGallery".
        ImageView imageView = (ImageView) view;
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(getActivity(), imageView, "tnGallery");
        // The activity starts the pager with request code 502, so the result arrives in the
        // activity's onActivityResult, not in this fragment.
        ActivityCompat.startActivityForResult(getActivity(),i, 502,options.toBundle());
    }
}
