/*
 * Holds the remove part of an operation, naming what to delete only by string keys: nemo ids, user
 * names and group ids. The add part carries whole objects instead. Like the other Ent types, it
 * parcels itself through Java serialization of the entire object.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 操作中的remove
 */

public class EntOpRemove implements Parcelable,Serializable {

    //删除的终端n list
    private List<String> nemos;
    //删除的user name usernames
    private List<String> users;
    //删除的群 id
    private List<String> groups;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntOpRemove> CREATOR = new Creator<EntOpRemove>() {
        @Override
        public EntOpRemove createFromParcel(Parcel in) {
            // A ClassCastException results if the serialized object at this parcel position
            // belongs to another class.
            EntOpRemove entOpRemove = (EntOpRemove) in.readSerializable();
            return entOpRemove;
        }

        @Override
        public EntOpRemove[] newArray(int i) {
            return new EntOpRemove[i];
        }
    };

    public List<String> getNemos() {
        return nemos;
    }

    public void setNemos(List<String> nemos) {
        this.nemos = nemos;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, and null lists print as null.
        return "EntOpRemove{" +
                "nemos=" + nemos +
                ", users=" + users +
                ", groups=" + groups +
                '}';
    }
}
