/*
 * Holds thirteen string fields, all null until set, and carries them across a Parcel.
 * writeToParcel writes them in declaration order, and the Parcel constructor reads them back in
 * that same order; position is the only thing tying a value to its field. CREATOR is the hook the
 * framework calls to rebuild an instance. Width, height and order-by values are kept as strings,
 * so any numeric use needs the caller to parse them.
 */
package com.syririo.scan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MainAdBeanS implements Parcelable {
    private String res_ma_idx;
    private String res_ma_title;
    private String res_ma_msg;
    private String res_ma_path;
    private String res_ma_link_type;
    private String res_ma_link;
    private String res_ma_orderby;
    private String res_card_bg_idx;
    private String res_card_bg_path;
    private String res_card_bg_width;
    private String res_card_bg_height;
    private String res_card_bg_tag;
    private String res_card_bg_category;

    /**
     * Framework entry for unparceling: createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of the requested size with every slot null.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MainAdBeanS createFromParcel(Parcel parcel) {
            return new MainAdBeanS(parcel);
        }

        @Override
        public MainAdBeanS[] newArray(int size) {
            return new MainAdBeanS[size];
        }
    };

    /**
     * Leaves all thirteen fields null; callers fill them through the setters.
     */
    public MainAdBeanS(){

    }

    /**
     * Each readString takes the next value in the order writeToParcel wrote it. For example, the
     * eighth read lands in res_card_bg_idx because that field is the eighth one written. A field
     * written as null comes back null.
     */
    public MainAdBeanS(Parcel in) {
        res_ma_idx = in.readString();
        res_ma_title = in.readString();
        res_ma_msg = in.readString();
        res_ma_path = in.readString();
        res_ma_link_type = in.readString();
        res_ma_link = in.readString();
        res_ma_orderby = in.readString();
        res_card_bg_idx = in.readString();
        res_card_bg_path = in.readString();
        res_card_bg_width = in.readString();
        res_card_bg_height = in.readString();
        res_card_bg_tag = in.readString();
        res_card_bg_category = in.readString();

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(res_ma_idx);
        dest.writeString(res_ma_title);
        dest.writeString(res_ma_msg);
        dest.writeString(res_ma_path);
        dest.writeString(res_ma_link_type);
        dest.writeString(res_ma_link);
        dest.writeString(res_ma_orderby);
        dest.writeString(res_card_bg_idx);
        dest.writeString(res_card_bg_path);
        dest.writeString(res_card_bg_width);
        dest.writeString(res_card_bg_height);
        dest.writeString(res_card_bg_tag);
        dest.writeString(res_card_bg_category);
    }

    public String getRes_ma_idx() {
        return res_ma_idx;
    }

    public void setRes_ma_idx(String res_ma_idx) {
        this.res_ma_idx = res_ma_idx;
    }

    public String getRes_ma_title() {
        return res_ma_title;
    }

    public void setRes_ma_title(String res_ma_title) {
        this.res_ma_title = res_ma_title;
    }

    public String getRes_ma_msg() {
        return res_ma_msg;
    }

    public void setRes_ma_msg(String res_ma_msg) {
        this.res_ma_msg = res_ma_msg;
    }

    public String getRes_ma_path() {
        return res_ma_path;
    }

    public void setRes_ma_path(String res_ma_path) {
        this.res_ma_path = res_ma_path;
    }

    public String getRes_ma_link_type() {
        return res_ma_link_type;
    }

    public void setRes_ma_link_type(String res_ma_link_type) {
        this.res_ma_link_type = res_ma_link_type;
    }

    public String getRes_ma_link() {
        return res_ma_link;
    }

    public void setRes_ma_link(String res_ma_link) {
        this.res_ma_link = res_ma_link;
    }

    /**
     * Kept as text exactly as set; nothing here parses or checks that it holds a number.
     */
    public String getRes_ma_orderby() {
        return res_ma_orderby;
    }

    public void setRes_ma_orderby(String res_ma_orderby) {
        this.res_ma_orderby = res_ma_orderby;
    }

    public String getRes_card_bg_idx() {
        return res_card_bg_idx;
    }

    public void setRes_card_bg_idx(String res_card_bg_idx) {
        this.res_card_bg_idx = res_card_bg_idx;
    }

    public String getRes_card_bg_path() {
        return res_card_bg_path;
    }

    public void setRes_card_bg_path(String res_card_bg_path) {
        this.res_card_bg_path = res_card_bg_path;
    }

    /**
     * Width is stored as a string with no parsing or range check; the same holds for the height
     * field below.
     */
    public String getRes_card_bg_width() {
        return res_card_bg_width;
    }

    public void setRes_card_bg_width(String res_card_bg_width) {
        this.res_card_bg_width = res_card_bg_width;
    }

    public String getRes_card_bg_height() {
        return res_card_bg_height;
    }

    public void setRes_card_bg_height(String res_card_bg_height) {
        this.res_card_bg_height = res_card_bg_height;
    }

    public String getRes_card_bg_tag() {
        return res_card_bg_tag;
    }

    public void setRes_card_bg_tag(String res_card_bg_tag) {
        this.res_card_bg_tag = res_card_bg_tag;
    }

    /**
     * Last field written and read in the Parcel layout, so a new field appended after it is the
     * least disruptive change to that order.
     */
    public String getRes_card_bg_category() {
        return res_card_bg_category;
    }

    public void setRes_card_bg_category(String res_card_bg_category) {
        this.res_card_bg_category = res_card_bg_category;
    }
}
