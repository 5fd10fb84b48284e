/*
 * Holds a set of file fields plus a selection flag, a selection number, an angle and a MIME type,
 * and can travel through a Parcel. writeToParcel and the Parcel constructor move the same twelve
 * fields in the same order. The selection flag and selection number are not among them, so they
 * exist only on the instance where they were set. A rebuilt copy gets false and 0 for them
 * instead.
 */
package com.syririo.scan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryBean implements Parcelable {
    /**
     * Framework entry for unparceling: createFromParcel delegates to the Parcel constructor, and
     * newArray returns a null-filled array of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GalleryBean createFromParcel(Parcel parcel) {
            return new GalleryBean(parcel);
        }

        @Override
        public GalleryBean[] newArray(int size) {
            return new GalleryBean[size];
        }
    };
    /**
     * String fields start as empty strings and numeric fields as zero, so a bean built with the
     * no-arg constructor returns no null from these getters unless a setter passes one in.
     */
    private long fileId = 0;
    private String filePath = "";
    private String fileName = "";
    private String fileTitle = "";
    private String fileDescription = "";
    private long fileSize = 0;
    private long modified = 0;
    private long created = 0;
    private String bucketName = "";
    private int bucketSize = 0;
    private boolean bSeleted = false;

    /**
     * No initializer here; the no-arg constructor sets it to -1, while the Parcel constructor
     * leaves it at the int default of 0 because it is never parceled.
     */
    private int iSelectNo;

    private int angle = 0;
    private String mimeType = "";

    public GalleryBean(){
        iSelectNo = -1;
    }

    /**
     * Reads the twelve parceled fields in exactly writeToParcel's order. For example, fileSize is
     * the first readLong after the four strings. bSeleted and iSelectNo are not read, so they keep
     * false and 0.
     */
    public GalleryBean(Parcel in) {
        fileId = in.readLong();
        filePath = in.readString();
        fileName = in.readString();
        fileTitle = in.readString();
        fileDescription = in.readString();
        fileSize = in.readLong();
        modified = in.readLong();
        created = in.readLong();

        bucketName = in.readString();
        bucketSize = in.readInt();
        angle = in.readInt();
        mimeType = in.readString();
    }


    public String getBucketName() {
        return bucketName;
    }

    public int getBucketSize() {
        return bucketSize;
    }

    public long getCreated() {
        return created;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getModified() {
        return modified;
    }

    public int getiSelectNo() {
        return iSelectNo;
    }

    public boolean isbSeleted() {
        return bSeleted;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setBucketSize(int bucketSize) {
        this.bucketSize = bucketSize;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setbSeleted(boolean bSeleted) {
        this.bSeleted = bSeleted;
    }

    public void setiSelectNo(int iSelectNo) {
        this.iSelectNo = iSelectNo;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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
        dest.writeLong(fileId);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(fileTitle);
        dest.writeString(fileDescription);
        dest.writeLong(fileSize);
        dest.writeLong(modified);
        dest.writeLong(created);
        dest.writeString(bucketName);
        dest.writeInt(bucketSize);
        dest.writeInt(angle);
        dest.writeString(mimeType);
    }
}
