/*
 * Supplies ad banner pages to a ViewPager. Each page is a full-size ImageView, built in code and
 * loaded from the ad bean's path. The page count is kept in mSize, separate from the list: it
 * starts at the list size, or at 0 for a null list, and addItem and removeItem change it without
 * touching the list. instantiateItem indexes the list by position, so mSize must not go above the
 * list size. A tap on a page passes that page's bean to the PagerClickListener given to the
 * constructor.
 */
package com.syririo.scan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syririo.scan.GlideApp;
import com.syririo.scan.model.MainAdBeanS;

import java.util.ArrayList;

public class MainAdPagerAdapter extends PagerAdapter {

    private int mSize;
    private ArrayList<MainAdBeanS> mainAdBeanSArrayList;
    private PagerClickListener mPagerClickListener;

    private MainAdClickListener mMainAdClickListener;


    public MainAdPagerAdapter(ArrayList<MainAdBeanS> arrayList, PagerClickListener pagerListener) {

        this.mainAdBeanSArrayList = arrayList;
        this.mPagerClickListener = pagerListener;

        if (this.mainAdBeanSArrayList != null) {
            // The count is fixed here. Items added to the list later are not counted until addItem
            // raises mSize.
            mSize = this.mainAdBeanSArrayList.size();
        } else {
            mSize = 0;
        }

    }

    @Override
    public int getCount() {
        return this.mSize;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Each page object is the ImageView itself, so identity is enough to match them.
        return v == obj;
    }

    // 주어진 위치(position)에 만들어진 페이지를 컨테이너에서 없애는 메소드로, 이 메소드가 없으면 실행 에러가 발생한다.
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MainAdBeanS mainAdBeanS = mainAdBeanSArrayList.get(position);

        ImageView imageView = new ImageView(container.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // FIT_XY stretches the ad to fill the whole page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Both the disk and memory caches are skipped and images are decoded in ARGB_8888, so each
        // page shown fetches and decodes its image again at full colour depth.
        GlideApp.with(container.getContext())
                .load(mainAdBeanS.getRes_ma_path())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from the constructor is called with no null check, so the
                // constructor must be given one.
                mPagerClickListener.onPagerClick(mainAdBeanS);
            }
        });


        // FILL_PARENT has the same value as MATCH_PARENT, so the page fills the pager in both
        // directions.
        container.addView(imageView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        return imageView;
    }


    public void addItem() {
        // Only the counter changes, and notifyDataSetChanged makes the ViewPager read the new
        // count.
        mSize++;
        notifyDataSetChanged();
    }

    public void removeItem() {
        mSize--;
        // Clamps the count at zero: with mSize 0, the decrement gives -1 and this line brings it
        // back to 0.
        mSize = mSize < 0 ? 0 : mSize;
        notifyDataSetChanged();
    }

    /**
     * 아이템 클릭 리스너 등록
     *
     * @param mainAdClickListener
     */
    public void setOnItemClickListener(MainAdClickListener mainAdClickListener) {
        this.mMainAdClickListener = mainAdClickListener;
    }

    /**
     * 아이템 클릭 리스너
     */
    public interface MainAdClickListener {
        public void onItemClick(int position, View v);
    }

    public interface PagerClickListener {
        public void onPagerClick(MainAdBeanS mainAdBeanS);
    }

}
