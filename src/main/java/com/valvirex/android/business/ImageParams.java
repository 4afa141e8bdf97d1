/*
 * Carries the size, path, orientation and type of an image as final fields and passes it between
 * components as a Parcelable. Parceling writes and reads the whole object as a single serialized
 * value rather than field by field.
 */
package com.valvirex.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.rest.model.Resource;

/**
 * @title 图像参数
 */
public class ImageParams implements Parcelable, Resource {

    public final int w;

    public final int h;

    public final String path;

    public final int orientation;

    public final String type;


    @Override
    public long getId() {
        return 0;
    }

    public ImageParams(int w, int h, String path, int orientation, String type) {
        this.w = w;
        this.h = h;
        this.path = path;
        this.orientation = orientation;
        this.type = type;
    }

    public static final Parcelable.Creator<ImageParams> CREATOR = new Parcelable.Creator<ImageParams>() {
        // Reverses writeToParcel by reading the one serialized value and casting it back.
        public ImageParams createFromParcel(Parcel in) {
            return (ImageParams) in.readSerializable();
        }

        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Ignores flags and writes this object whole, matching the single readSerializable in
        // CREATOR.
        parcel.writeSerializable(this);
    }


    @Override
    public String toString() {
        return "ImageParams{" +
                "w=" + w +
                ", h=" + h +
                ", path='" + path + '\'' +
                ", orientation=" + orientation +
                ", type='" + type + '\'' +
                '}';
    }


}
