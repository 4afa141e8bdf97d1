/*
 * Maps one row of an ORMLite table holding a named data item with its data URL, preview URL, day,
 * duration and version. The COLUMNNAME constants give the column names used by the field
 * annotations, so the same names can be used to query those columns. Unlike the Ent types, it
 * parcels field by field. writeToParcel writes six strings followed by one int, and the Parcel
 * constructor reads them back in exactly that order.
 */
package com.valvirex.android.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ExtentionDistributor implements Parcelable,Serializable
{
    /**
     * id：对应ExtentionDistributor类id字段
     */
    public static final String COLUMNNAME_ID = "id";

    /**
     * 数据名称：对应ExtentionDistributor类dataName字段
     */
    public static final String COLUMNNAME_NAME = "dataName";
    /**
     * 数据链接：对应ExtentionDistributor类dataUrl字段
     */
    public static final String COLUMNNAME_URL = "dataUrl";

    /**
     * 预览图链接：对应ExtentionDistributor类previewUrl字段
     */
    public static final String COLUMNNAME_PREVIEWURL = "previewUrl";
    /**
     * 日期：对应ExtentionDistributor类day字段
     */
    public static final String COLUMNNAME_DAY = "day";

    /**
     * 时长：对应ExtentionDistributor类duration字段
     */
    public static final String COLUMNNAME_DURATION = "duration";

    /**
     * 版本：对应ExtentionDistributor类version字段
     */
    public static final String COLUMNNAME_VERSION = "version";


    /**
     * id is the primary key. Because useGetSet is true on every field, ORMLite goes through the
     * getters and setters instead of touching the fields directly, so those accessors must keep
     * their names and types.
     */
    @DatabaseField(columnName = COLUMNNAME_ID, useGetSet = true, id = true)
    private String id;

    @DatabaseField(columnName = COLUMNNAME_NAME, useGetSet = true)
    private String dataName;

    @DatabaseField(columnName = COLUMNNAME_URL, useGetSet = true)
    private String dataUrl;

    @DatabaseField(columnName = COLUMNNAME_PREVIEWURL, useGetSet = true)
    private String previewUrl;

    @DatabaseField(columnName = COLUMNNAME_DAY, useGetSet = true)
    private String day;

    @DatabaseField(columnName = COLUMNNAME_DURATION, useGetSet = true)
    private String duration;

    @DatabaseField(columnName = COLUMNNAME_VERSION, useGetSet = true)
    private int version;

    /**
     * ORMLite creates row objects through a no-argument constructor, so this constructor has to
     * remain even though it is empty.
     */
    public ExtentionDistributor()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDataName()
    {
        return dataName;
    }

    public void setDataName(String dataName)
    {
        this.dataName = dataName;
    }

    public String getDataUrl()
    {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl)
    {
        this.dataUrl = dataUrl;
    }

    public String getPreviewUrl()
    {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl)
    {
        this.previewUrl = previewUrl;
    }

    public String getDay()
    {
        return day;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the contract with the Parcel constructor. A field added or moved here
        // must be read at the same position there, or every later value shifts.
        dest.writeString(this.id);
        dest.writeString(this.dataName);
        dest.writeString(this.dataUrl);
        dest.writeString(this.previewUrl);
        dest.writeString(this.day);
        dest.writeString(this.duration);
        dest.writeInt(this.version);
    }

    /**
     * Reads in the same order as writeToParcel. Parcel's writeString and readString carry null
     * strings as null.
     */
    protected ExtentionDistributor(Parcel in){
        this.id = in.readString();
        this.dataName = in.readString();
        this.dataUrl = in.readString();
        this.previewUrl = in.readString();
        this.day = in.readString();
        this.duration = in.readString();
        this.version = in.readInt();
    }

    /**
     * The platform rebuilds instances and arrays from parcels through this creator, and
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ExtentionDistributor> CREATOR = new Parcelable.Creator<ExtentionDistributor>(){
        @Override public ExtentionDistributor createFromParcel(Parcel source)
        {
            return new ExtentionDistributor(source);
        }

        @Override public ExtentionDistributor[] newArray(int size)
        {
            return new ExtentionDistributor[size];
        }
    };
}
