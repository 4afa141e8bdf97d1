/*
 * Wraps a list of Ent objects so the whole list can travel between Android components as one
 * Parcelable. Parcelling uses Java serialization of the object itself, so the list and every
 * element in it must be serializable.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntArrays implements Parcelable,Serializable {
    //企业信息集合
    private List<Ent> enterprises;

    public List<Ent> getEnterprises() {
        return enterprises;
    }

    public void setEnterprises(ArrayList<Ent> enterprises) {
        this.enterprises = enterprises;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntArrays> CREATOR = new Creator<EntArrays>() {
        @Override
        public EntArrays createFromParcel(Parcel in) {
            // The cast throws ClassCastException if the serialized object at this parcel position
            // is of another class.
            EntArrays entArrays = (EntArrays) in.readSerializable();
            return entArrays;
        }

        @Override
        public EntArrays[] newArray(int i) {
            return new EntArrays[i];
        }
    };
}
