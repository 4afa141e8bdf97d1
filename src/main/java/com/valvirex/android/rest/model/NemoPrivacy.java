package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * The privacy rules of a friend request, per device id (sent as authorityRules).
 */
public class NemoPrivacy extends HashMap<Long, List<CommunityRules>> implements Parcelable {

    private static final long serialVersionUID = 1L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NemoPrivacy> CREATOR = new Creator<NemoPrivacy>() {
        @Override
        public NemoPrivacy createFromParcel(Parcel in) {
            return (NemoPrivacy) in.readSerializable();
        }

        @Override
        public NemoPrivacy[] newArray(int size) {
            return new NemoPrivacy[size];
        }
    };
}
