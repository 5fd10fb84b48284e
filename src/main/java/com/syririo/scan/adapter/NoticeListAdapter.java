/*
 * Lists notice posts in a RecyclerView, one item_notice row per BbsBeanS. Each row shows the post
 * title cut to 24 by StringUtil.omit. Tapping anywhere on the row layout passes that post's bean
 * to the registered BbsListClickListener. Holders are marked not recyclable, and the list reports
 * 0 items while it is null.
 */
package com.syririo.scan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.scan.R;
import com.syririo.scan.model.BbsBeanS;
import com.syririo.scan.util.StringUtil;

import java.util.ArrayList;

public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = NoticeListAdapter.class.getSimpleName();

    /**
     * Each adapter keeps its own listener. It must be set before the first click.
     */
    private BbsListClickListener mBbsListClickListener;

    private Activity mActivity;
    private ArrayList<BbsBeanS> mNoticeList;
    /**
     * This is the single view type, so every holder is a BbsHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;

    private int iColumn = 1;

    public NoticeListAdapter(Activity activity, ArrayList<BbsBeanS> list) {
        mActivity = activity;
        mNoticeList = list;
    }

    public void setOnItemClickListener(BbsListClickListener listener) {
        this.mBbsListClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        try {
            // The catch below only rethrows, so a failed inflation still surfaces to the
            // RecyclerView.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_notice, viewGroup, false);
            return new BbsHolder(view);

        } catch (InflateException e) {

            throw e;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final BbsBeanS bbsBeanS = mNoticeList.get(position);
        // This cast is safe to rely on because onCreateViewHolder never returns any other holder
        // type.
        BbsHolder bbsHolder = (BbsHolder) holder;

        // The title limit here is 24, against 12 in the guide list, because these rows show text
        // only.
        bbsHolder.tvBbsTitle.setText(StringUtil.omit(bbsBeanS.getRes_title(), 24));


        // The listener is on the whole row layout, not just the title, so a tap anywhere in the
        // row counts.
        bbsHolder.lltBbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean captured at bind time is passed on, so the tap reports the notice this
                // row shows.
                mBbsListClickListener.onItemClick(bbsBeanS);

            }
        });
    }

    /**
     * 아이템 클릭 리스너
     */
    public interface BbsListClickListener {
        public void onItemClick(BbsBeanS bean);
    }

    public static class BbsHolder extends RecyclerView.ViewHolder {
        final TextView tvBbsTitle;
        final LinearLayout lltBbs;


        public BbsHolder(View view) {

            super(view);
            // Recycling is turned off, so the RecyclerView creates holders instead of reusing
            // pooled ones.
            setIsRecyclable(false);

            tvBbsTitle = (TextView) view.findViewById(R.id.tv_bbs_title);
            lltBbs = (LinearLayout) view.findViewById(R.id.llt_bbs);

        }
    }



    @Override
    public int getItemCount() {

        try {
            // Returns 0 while the list is null, so the RecyclerView simply draws nothing.
            return mNoticeList.size();
        } catch (NullPointerException e) {

            return 0;
        }

    }

    /**
     * 뷰타입 - 항상 VIEW_TYPE_ITEM
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so position does not matter.
        return VIEW_TYPE_ITEM;
    }

}
