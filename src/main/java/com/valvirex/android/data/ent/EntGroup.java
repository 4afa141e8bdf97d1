/*
 * Describes one group: an id, a display name, a conference number, and three string lists of
 * members given as user names, nemo ids and h323 entries. It crosses Android components by writing
 * the entire object into the parcel with Java serialization and reading it back with a cast in
 * CREATOR. For that to work, the stored lists must be serializable List implementations. The
 * getters and setters pass the stored list references straight through, so a caller that changes a
 * list also changes the group.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class EntGroup implements Parcelable,Serializable{
    private String id;
    //群名称
    private String name;
    //群号
    private String conferenceNumber;
    //包含的usernames
    private List<String> users;
    //包含的终端n id
    private List<String> nemos;
    //包含的h323
    private List<String> h323s;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nothing else is written and the flags argument is ignored, so readSerializable in
        // CREATOR is the only matching read.
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntGroup> CREATOR = new Creator<EntGroup>() {
        @Override
        public EntGroup createFromParcel(Parcel in) {
            EntGroup entGroup = (EntGroup) in.readSerializable();
            return entGroup;
        }

        @Override
        public EntGroup[] newArray(int i) {
            return new EntGroup[i];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getNemos() {
        return nemos;
    }

    public void setNemos(List<String> nemos) {
        this.nemos = nemos;
    }

    public List<String> getH323s() {
        return h323s;
    }

    public void setH323s(List<String> h323s) {
        this.h323s = h323s;
    }

    @Override
    public String toString() {
        // Gives a debug string; null fields print as the text null and each list prints through
        // its own toString.
        return "EntGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", conferenceNumber='" + conferenceNumber + '\'' +
                ", users=" + users +
                ", nemos=" + nemos +
                ", h323s=" + h323s +
                '}';
    }
}
