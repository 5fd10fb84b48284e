/*
 * Pages through full-size gallery images in a ViewPager, one page per GalleryBean. Each page is
 * inflated from item_gallery_view, its file path is turned into a Uri by ImageUtil, and Glide
 * loads it. The page root must be a RelativeLayout, because isViewFromObject and destroyItem cast
 * the page object to that type. An IPagerListener can be stored, but nothing here calls it.
 */
package com.syririo.scan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.syririo.scan.R;
import com.syririo.scan.model.GalleryBean;
import com.syririo.scan.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryPagerAdapter extends PagerAdapter {

    private final String TAG = GalleryPagerAdapter.class.getSimpleName();

    private Context mContext;
    private ViewPager mViewPager;

    private IPagerListener mIPagerListener;

    // 인플레이터 생성을 위한 변수
    private LayoutInflater mInflater;

    /**
     * 데이터를 담을 어레이
     */
    private ArrayList<GalleryBean> mData;

    /** 사진 크기 측정 용 */
    private HashMap<String, Integer> mDisplaySize;


    /**
     * This constructor leaves mData and mDisplaySize null, so getCount throws unless pages come
     * from the three-argument constructor.
     */
    public GalleryPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public GalleryPagerAdapter(Context context, ArrayList<GalleryBean> arrayList, HashMap<String, Integer> displaySize) {

        // 레이아웃 인플레이터 생성
        mInflater = LayoutInflater.from(context);
        mContext = context;


        mData = arrayList;

        mDisplaySize = displaySize;

    }

    public void setPagerListener(IPagerListener iPagerListener) {
        mIPagerListener = iPagerListener;

    }

    @Override
    public int getCount() {
        // The page count equals the data list size, and the list must not be null.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // The page object is the inflated view itself, so the check is a reference comparison. The
        // cast requires a RelativeLayout root.
        return view == (RelativeLayout) object;
    }
    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mViewPager = (ViewPager) container;

        GalleryBean item = mData.get(position);

        // Inflate view
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false here, and the view is added to the container explicitly further
        // down.
        View view = mInflater.inflate(R.layout.item_gallery_view, container, false);

        // Image View
        ImageView ivImg = (ImageView) view.findViewById(R.id.iv_gallery);

        try {
            // If the path cannot be resolved and a NullPointerException or
            // CursorIndexOutOfBoundsException is thrown, the catches below leave the page on
            // screen with an empty image.
            Uri uri = ImageUtil.getUriFromPath(mContext, item.getFilePath());
            // thumbnail(0.1f) shows a copy at one tenth of the size first, then the full image
            // replaces it.
            Glide.with(mContext)
                    .load(uri)
                    .thumbnail(0.1f)
                    .into(ivImg);
        } catch (NullPointerException e) {
        } catch (CursorIndexOutOfBoundsException e) {
        }

        // The page must be added to the container here, and the same view is returned so
        // isViewFromObject can match it.
        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove page view
        container.removeView((RelativeLayout) object);
    }

    /**
     * Callbacks for editing a page's image or showing its info. They are stored by
     * setPagerListener.
     */
    public interface IPagerListener {
        void onEdit(GalleryBean item, ImageView iv);

        void onInfo(GalleryBean item);
    }
}
