/*
 * Fills a spinner with class names read from a list of AcademyClassAllBeanS. The list is given
 * both to the ArrayAdapter superclass, which supplies the item count, and to mAcademyClassList,
 * from which each row's text is read. The closed spinner and its dropdown rows are built by the
 * same helper from the same layout resource.
 */
package com.syririo.scan.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syririo.scan.R;
import com.syririo.scan.model.AcademyClassAllBeanS;

import java.util.ArrayList;

/**
 *  아카데미 - 수업목록스피너 어댑터
 */
public class AcademyClassListSpinnerAdapter extends ArrayAdapter<String> {

    private static String LOG_TAG = AcademyClassListSpinnerAdapter.class.getSimpleName();

    private static Activity mActivity;

    /**
     *  전제 리스트
     */
    private ArrayList<AcademyClassAllBeanS> mAcademyClassList;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int mResource;
    /**
     *  컨스트럭터
     * @param context
     * @param resource
     * @param list
     */
    public AcademyClassListSpinnerAdapter(@NonNull Context context,
                                            @LayoutRes int resource,
                                            @NonNull ArrayList list) {
        // The raw list is passed to ArrayAdapter, so its size becomes the spinner's item count.
        // The text view id is 0 because rows are built by createItemView, not by the superclass.
        super(context, resource, 0, list);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        // This is the same list object the superclass holds, so any position the spinner asks for
        // indexes straight into it.
        mAcademyClassList = list;
    }

    /**
     *  드롭다운 항목 뷰
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     *  구현할 메소드 - getView
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     *  구현할 메소드 - createItemView
     */
    private View createItemView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call. attachToRoot is false because the spinner adds the
        // returned view to its parent itself.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView tv = (TextView) view.findViewById(R.id.tv_spinner_txt);
        // The resource must contain a TextView with id tv_spinner_txt, and position must fall
        // inside the list, or this line throws.
        tv.setText(mAcademyClassList.get(position).getClassName());

        return view;
    }

}
