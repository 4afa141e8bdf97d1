package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The body of PUT email/bind: the account and the e-mail address to bind to it.
 */
public class BindEmailParam implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private final String account;

    private final String email;

    public BindEmailParam(String account, String email) {
        this.account = account;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<BindEmailParam> CREATOR = new Creator<BindEmailParam>() {
        @Override
        public BindEmailParam createFromParcel(Parcel in) {
            return (BindEmailParam) in.readSerializable();
        }

        @Override
        public BindEmailParam[] newArray(int size) {
            return new BindEmailParam[size];
        }
    };
}
