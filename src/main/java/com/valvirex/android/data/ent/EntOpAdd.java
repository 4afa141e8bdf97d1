/*
 * Holds the add part of an operation, as lists of full user, nemo and group objects. Parcelling
 * uses Java serialization of the whole object, read back with a cast in CREATOR, so every element
 * type must be serializable.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作中的add
 */

public class EntOpAdd implements Parcelable,Serializable{

    //添加的user
    private List<EntUser> users;
    //添加的终端n list
    private List<EntNemo> nemos;
    /**
     * 添加的群
     */
    private List<EntGroup> groups;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntOpAdd> CREATOR = new Creator<EntOpAdd>() {
        @Override
        public EntOpAdd createFromParcel(Parcel in) {
            EntOpAdd entOpAdd = (EntOpAdd) in.readSerializable();
            return entOpAdd;
        }

        @Override
        public EntOpAdd[] newArray(int i) {
            return new EntOpAdd[i];
        }
    };

    public List<EntUser> getUsers() {
        return users;
    }

    public void setUsers(List<EntUser> users) {
        this.users = users;
    }

    public List<EntNemo> getNemos() {
        return nemos;
    }

    public void setNemos(List<EntNemo> nemos) {
        this.nemos = nemos;
    }

    public List<EntGroup> getGroups() {
        return groups;
    }

    /**
     * Both setGroups overloads store the same field. A caller whose argument is statically an
     * ArrayList binds to this one, and any other List binds to the next.
     */
    public void setGroups(ArrayList<EntGroup> groups) {
        this.groups = groups;
    }

    public void setGroups(List<EntGroup> groups) {
        this.groups = groups;
    }
}
