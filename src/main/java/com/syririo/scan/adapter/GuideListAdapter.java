/*
 * Lists guide posts in a RecyclerView, one item_guide card per BbsBeanS. Each card shows an image
 * loaded by Glide, a progress bar that is hidden once loading succeeds or fails, and a title cut
 * to 12 by StringUtil.omit. Tapping the image passes that post's bean to the registered
 * BbsListClickListener. Holders are marked not recyclable, and every position uses the same view
 * type.
 */
package com.syririo.scan.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syririo.scan.GlideApp;
import com.syririo.scan.R;
import com.syririo.scan.model.BbsBeanS;
import com.syririo.scan.util.StringUtil;

import java.util.ArrayList;

public class GuideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = GuideListAdapter.class.getSimpleName();

    /**
     * Each adapter keeps its own listener. It must be set before the first click.
     */
    private BbsListClickListener mBbsListClickListener;

    private Activity mActivity;
    private ArrayList<BbsBeanS> mGuideList;
    /**
     * This is the only view type getItemViewType returns, so onCreateViewHolder always builds a
     * GuiderHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;

    private int iColumn = 1;

    public GuideListAdapter(Activity activity, ArrayList<BbsBeanS> list) {
        mActivity = activity;
        mGuideList = list;
    }

    public void setOnItemClickListener(BbsListClickListener listener) {
        this.mBbsListClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        try {
            // LayoutInflater.from(mActivity) is used, so rows inflate with the activity's theme.
            // The catch only rethrows, so inflation errors still reach the RecyclerView.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_guide, viewGroup, false);
            return new GuiderHolder(view);

        } catch (InflateException e) {

            throw e;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final BbsBeanS bbsBeanS = mGuideList.get(position);

        // This cast holds because onCreateViewHolder only ever creates GuiderHolder instances.
        final GuiderHolder guiderHolder = (GuiderHolder) holder;

        Glide.with(mActivity)
                .load(bbsBeanS.getRes_photo_path())
                .into(guiderHolder.ivGuide);

        try {

            // The listener hides the progress bar on both failure and success. Both return false,
            // so Glide still goes on to set the resource or handle the error on the target itself.
            GlideApp.with(mActivity)
                    .load(bbsBeanS.getRes_photo_path())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                @Nullable GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {

                            guiderHolder.pbGuide.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {

                            guiderHolder.pbGuide.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(guiderHolder.ivGuide);

        } catch (IllegalArgumentException e) {

            // Glide.with throws IllegalArgumentException when the activity is already destroyed.
            // The spinner is hidden here too, so it does not keep running.
            guiderHolder.pbGuide.setVisibility(View.GONE);

        }

        // The title is passed through StringUtil.omit with a limit of 12.
        guiderHolder.tvGuideTitle.setText(StringUtil.omit(bbsBeanS.getRes_title(), 12));


        guiderHolder.ivGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bbsBeanS is the final bean captured at bind time, so the tap reports the post
                // this card was bound to.
                mBbsListClickListener.onItemClick(bbsBeanS);

            }
        });
    }


    /**
     * 아이템 클릭 리스너
     */
    public interface BbsListClickListener {
        void onItemClick(BbsBeanS bean);
    }

    public static class GuiderHolder extends RecyclerView.ViewHolder {
        final ImageView ivGuide;
        final ProgressBar pbGuide;
        final TextView tvGuideTitle;

        public GuiderHolder(View view) {

            super(view);
            // With recycling turned off, the RecyclerView does not put this holder back into its
            // pool for reuse, so each card keeps its own image and listener.
            setIsRecyclable(false);

            ivGuide = (ImageView) view.findViewById(R.id.iv_guide);
            pbGuide = (ProgressBar) view.findViewById(R.id.pb_guide);
            tvGuideTitle = (TextView) view.findViewById(R.id.tv_guide);

        }
    }

    @Override
    public int getItemCount() {

        try {
            // A null list is reported as an empty list of 0 items instead of crashing the layout
            // pass.
            return mGuideList.size();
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
        // Every row uses the same layout, so position is ignored.
        return VIEW_TYPE_ITEM;
    }

}
