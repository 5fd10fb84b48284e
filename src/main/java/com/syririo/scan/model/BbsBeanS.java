/*
 * Holds eight string fields and carries them across an Android Parcel. writeToParcel writes the
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is the hook the framework calls to rebuild an instance. Every field stays null until a setter or
 * the Parcel constructor fills it, and a null string written with writeString comes back as null
 * from readString.
 */
package com.syririo.scan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BbsBeanS implements Parcelable {
    private String res_bbs_idx;
    private String res_bbs_type;
    private String res_title;
    private String res_contents;
    private String res_link;
    private String res_photo_path;
    private String res_writer;
    private String res_regdate;

    /**
     * Framework entry for unparceling: createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BbsBeanS createFromParcel(Parcel parcel) {
            return new BbsBeanS(parcel);
        }

        @Override
        public BbsBeanS[] newArray(int size) {
            return new BbsBeanS[size];
        }
    };

    /**
     * Leaves every field null; callers fill them through the setters before use or before
     * parceling.
     */
    public BbsBeanS(){

    }

    // Reads the fields in the order writeToParcel writes them
    public BbsBeanS(Parcel in) {
        res_bbs_idx = in.readString();
        res_bbs_type = in.readString();
        res_title = in.readString();
        res_contents = in.readString();
        res_link = in.readString();
        res_photo_path = in.readString();
        res_writer = in.readString();
        res_regdate = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag this
     * method reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(res_bbs_idx);
        dest.writeString(res_bbs_type);
        dest.writeString(res_title);
        dest.writeString(res_contents);
        dest.writeString(res_link);
        dest.writeString(res_photo_path);
        dest.writeString(res_writer);
        dest.writeString(res_regdate);
    }

    public String getRes_bbs_idx() {
        return res_bbs_idx;
    }

    public void setRes_bbs_idx(String res_bbs_idx) {
        this.res_bbs_idx = res_bbs_idx;
    }

    public String getRes_bbs_type() {
        return res_bbs_type;
    }

    public void setRes_bbs_type(String res_bbs_type) {
        this.res_bbs_type = res_bbs_type;
    }

    public String getRes_title() {
        return res_title;
    }

    public void setRes_title(String res_title) {
        this.res_title = res_title;
    }

    public String getRes_contents() {
        return res_contents;
    }

    public void setRes_contents(String res_contents) {
        this.res_contents = res_contents;
    }

    public String getRes_link() {
        return res_link;
    }

    public void setRes_link(String res_link) {
        this.res_link = res_link;
    }

    public String getRes_photo_path() {
        return res_photo_path;
    }

    public void setRes_photo_path(String res_photo_path) {
        this.res_photo_path = res_photo_path;
    }

    public String getRes_writer() {
        return res_writer;
    }

    public void setRes_writer(String res_writer) {
        this.res_writer = res_writer;
    }

    public String getRes_regdate() {
        return res_regdate;
    }

    public void setRes_regdate(String res_regdate) {
        this.res_regdate = res_regdate;
    }
}
