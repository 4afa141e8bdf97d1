/*
 * Describes one guide item (name, data link, preview link, day, duration and version) as an
 * ORMLite table row keyed by id that can also be passed between Android components as a Parcelable
 * or as a Serializable. The column-name constants feed the field annotations, and useGetSet makes
 * ORMLite read and write through the getters and setters rather than the fields. writeToParcel and
 * the Parcel constructor flatten and rebuild all seven fields in one fixed order. CREATOR is the
 * entry point the platform uses to reach that constructor.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 操作指引
 */
@DatabaseTable()
public class OperationGuide implements Parcelable, Serializable {

    /**
     * Column names used by the field annotations below; changing a value changes which column
     * ORMLite reads and writes for that field.
     */
    public final static String COLUMNNAME_ID = "id";

    public final static String COLUMNNAME_NAME = "dataName";

    public final static String COLUMNNAME_URL = "dataUrl";

    public final static String COLUMNNAME_PREVIEWURL = "previewUrl";

    public final static String COLUMNNAME_DAY = "day";

    public final static String COLUMNNAME_DURATION = "duration";

    public final static String COLUMNNAME_VERSION = "version";


    /**
     * 主键
     */
    @DatabaseField(id = true,columnName = COLUMNNAME_ID, useGetSet = true)
    private String id;

    /**
     * 数据名称
     */
    @DatabaseField(columnName = COLUMNNAME_NAME, useGetSet = true)
    private String dataName;

    /**
     * 数据链接
     */
    @DatabaseField(columnName = COLUMNNAME_URL, useGetSet = true)
    private String dataUrl;

    /**
     * preview url
     */
    @DatabaseField(columnName = COLUMNNAME_PREVIEWURL, useGetSet = true)
    private String previewUrl;

    /**
     * day
     */

    @DatabaseField(columnName = COLUMNNAME_DAY, useGetSet = true)
    private String day;


    /**
     * duration
     */

    @DatabaseField(columnName = COLUMNNAME_DURATION, useGetSet = true)
    private String duration;


    /**
     * version
     */

    @DatabaseField(columnName = COLUMNNAME_VERSION, useGetSet = true)
    private int version;


    /**
     * Each field is mapped with useGetSet, so ORMLite locates these accessors from the field name.
     * Renaming a getter or setter breaks the mapping even if the field itself keeps its name.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    /**
     * Explicit no-argument constructor, needed because declaring the Parcel constructor removes
     * the implicit default one, and ORMLite needs a no-arg constructor to build the objects it
     * loads.
     */
    public OperationGuide() {

    }
    /**
     * Writes six strings and then the int version. The Parcel constructor must read them back in
     * exactly this order and with the same types, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dataName);
        dest.writeString(this.dataUrl);
        dest.writeString(this.previewUrl);
        dest.writeString(this.day);
        dest.writeString(this.duration);
        dest.writeInt(this.version);
    }

    /**
     * Mirror of writeToParcel: a new field has to be added at the same position in both methods.
     */
    protected OperationGuide(Parcel in) {
        this.id = in.readString();
        this.dataName = in.readString();
        this.dataUrl = in.readString();
        this.previewUrl = in.readString();
        this.day = in.readString();
        this.duration = in.readString();
        this.version = in.readInt();
    }

    /**
     * Platform hook for unparcelling. createFromParcel delegates to the protected constructor, and
     * newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<OperationGuide> CREATOR = new Parcelable.Creator<OperationGuide>() {
        @Override
        public OperationGuide createFromParcel(Parcel source) {
            return new OperationGuide(source);
        }

        @Override
        public OperationGuide[] newArray(int size) {
            return new OperationGuide[size];
        }
    };

    /**
     * No file descriptors are written into the Parcel, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }



}
