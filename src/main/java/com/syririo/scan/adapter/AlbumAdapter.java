/*
 * Shows a RecyclerView of photo thumbnails, one per GalleryBean, each loaded from its file path
 * with Glide. setArray swaps in a new list and redraws everything. A tap on a thumbnail passes the
 * tapped view and its bean to the registered PhotoClickListener.
 */
package com.syririo.scan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syririo.scan.GlideApp;
import com.syririo.scan.R;
import com.syririo.scan.model.GalleryBean;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.PhotoHolder> {

    private static String TAG = AlbumAdapter.class.getSimpleName();

    /**
     * Each adapter keeps its own listener. It must be set before the first click.
     */
    private PhotoClickListener mPhotoClickListener;
    private Context mContext;

    private ArrayList<GalleryBean> mFolderList;

    /**
     * The list is kept as given, so getItemCount and binding read whatever it holds at that
     * moment.
     */
    public AlbumAdapter(Context context, ArrayList<GalleryBean> folderList) {
        mContext = context;
        mFolderList = folderList;
    }

    public void setOnItemClickListener(PhotoClickListener listener) {
        this.mPhotoClickListener = listener;
    }

    /**
     * Caches the thumbnail ImageView so binding does not search the item layout again.
     */
    public static class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView photo_image;

        public PhotoHolder(View itemView) {
            super(itemView);
            photo_image = (ImageView) itemView.findViewById(R.id.iv_gallery);
        }
    }

    @Override
    public AlbumAdapter.PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_album, viewGroup, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumAdapter.PhotoHolder holder, final int position) {
        // Each image is decoded at 340 by 340 pixels with the disk cache turned off, so every bind
        // reads the file again instead of a cached copy.
        GlideApp.with(mContext)
                .load(mFolderList.get(position).getFilePath())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .centerCrop()
                .override(340, 340)
                .into(holder.photo_image);


        holder.photo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound, so the bean passed on is
                // the one at that index in the current list when the tap happens.
                mPhotoClickListener.onItemClick(v, mFolderList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list would throw here, so the constructor and setArray must get a non-null list.
        return mFolderList.size();
    }

    public interface PhotoClickListener {
        public void onItemClick(View v,  GalleryBean item);
    }

    /**
     * 어댑터 안의 리스트 갱신
     *
     * @param arrayList
     */
    public void setArray(ArrayList arrayList) {
        // notifyDataSetChanged makes the RecyclerView rebind every row, because no per-item change
        // is reported.
        mFolderList = arrayList;

        this.notifyDataSetChanged();
    }



}
