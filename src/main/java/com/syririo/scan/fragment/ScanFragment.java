/*
 * Holds a RecyclerView laid out as a two-column vertical staggered grid. onCreate calls
 * initDataSet, which only logs. onViewCreated finds the list and gives it the staggered grid
 * manager. setRecyclerViewLayoutManager can later swap that manager for a two-column grid or a
 * single-column linear list.
 */
package com.syririo.scan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syririo.scan.R;
import com.syririo.scan.util.GomsLog;

import java.util.ArrayList;

public class ScanFragment extends Fragment {
    private static final String TAG = ScanFragment.class.getSimpleName();
    /**
     * Both the staggered manager and the grid manager use this count, so either one shows two
     * columns.
     */
    private static final int SPAN_COUNT = 2;
    private static final int LAYOUT_XML = R.layout.fragment_scan;

    private enum LayoutManagerType {
        STAGGER_LAYOUT_MANAGER,
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private View mRootView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private ArrayList allList;

    public boolean isChoiceMode = false;

    /**
     * Returns a new fragment with no arguments bundle.
     */
    public static ScanFragment newInstance(Activity activity) {
        return new ScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so nothing done here may use mRecyclerView.
        initDataSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(LAYOUT_XML, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.rv_scan);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
        // so it can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        // The manager is set directly, not through setRecyclerViewLayoutManager, so
        // mCurrentLayoutManagerType stays null.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL));
    }

    private void initDataSet(){
        GomsLog.d(TAG, "initDataSet()");

    }

    /**
     * Keeps the first fully visible position when switching from a LinearLayoutManager or a
     * subclass; from the staggered grid the new manager starts at the top.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Example: with the grid showing items 4 onward fully, switching to LINEAR_LAYOUT_MANAGER
        // scrolls the linear list to item 4. The method reads mRecyclerView, so onViewCreated must
        // have run first.
        int scrollPosition = 0;

        // If a linear or grid layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Each case also records the choice in mCurrentLayoutManagerType; this is the only place
        // that field is set.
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
}
