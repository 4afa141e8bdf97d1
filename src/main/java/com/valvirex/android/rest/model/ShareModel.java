/*
 * Describes a shareable media item (a file, an album or an uploaded file, as picked by the
 * storage-type enum) together with who shared it and when. Plain getters and setters hold its
 * state. Its Parcelable side does not write fields one by one. Instead it hands the whole object
 * to Java serialization, so parcelling and Serializable use one format. Every non-transient field
 * therefore travels in a parcel.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareModel implements Parcelable, Serializable {

    /**
     * Fixed so serialized bytes stay readable after the class changes. Changing the value makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4860744737042772562L;
    private long fileId;
    private String id;
    private String vodThumbnail;
    private String displayName;
    private long duration;
    /**
     * Java serialization stores enum constants by name, so reordering SotrageType constants is
     * harmless but renaming one breaks reading older data.
     */
    private SotrageType sotrageType;
    private String vodCryptoKey;
    private boolean openToCircle;
    private long type;
    private int state;
    private int count;
    private long operatorId;

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    private boolean shared;

    public SotrageType getSotrageType() {
        return sotrageType;
    }

    public void setSotrageType(SotrageType sotrageType) {
        this.sotrageType = sotrageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVodThumbnail() {
        return vodThumbnail;
    }

    public void setVodThumbnail(String vodThumbnail) {
        this.vodThumbnail = vodThumbnail;
    }

    public String getVodCryptoKey() {
        return vodCryptoKey;
    }

    public void setVodCryptoKey(String vodCryptoKey) {
        this.vodCryptoKey = vodCryptoKey;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public long getType() {
        return type;
    }


    public void setType(long type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorPicture() {
        return operatorPicture;
    }

    public void setOperatorPicture(String operatorPicture) {
        this.operatorPicture = operatorPicture;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ForeignCollection<AlbumItem> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public void setUploadFiles(ArrayList<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public ArrayList<String> getUploadFiles() {
        return uploadFiles;
    }

    private String operatorName;
    private String operatorPicture;
    private long nemoId;
    private long timestamp;
    /**
     * Not transient, so it is part of the serialized form; whatever collection object is set here
     * must itself be serializable when the model is parcelled.
     */
    private ForeignCollection<AlbumItem> items;
    private String recordid;
    /**
     * Declared as ArrayList rather than List, which guarantees a concrete serializable list type
     * in the serialized form.
     */
    private ArrayList<String> uploadFiles;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public static enum SotrageType {
        VODFILE, ALBUM, UPLOADFILE
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object graph, including items and uploadFiles, goes through Java
        // serialization. Adding a field whose type is not Serializable makes this call throw
        // unless that field is marked transient.
        dest.writeSerializable(this);
    }

    public static final Creator<ShareModel> CREATOR = new Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel in) {
            // The cast must match what writeToParcel wrote; reading a parcel produced by another
            // type's writeSerializable fails here with ClassCastException.
            return (ShareModel) in.readSerializable();
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };
}
