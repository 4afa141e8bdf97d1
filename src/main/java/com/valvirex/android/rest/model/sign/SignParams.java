package com.valvirex.android.rest.model.sign;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A meeting check-in (sign) sent as JSON to the questionnaire's own URL.
 */
public class SignParams implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String questionnaireId;
    private String userId;
    private int deviceType;
    private String answer;
    private int signType;
    private String extra;
    private String url;

    public SignParams(String questionnaireId, String userId, int deviceType, String answer, int signType,
                      String extra, String url) {
        this.questionnaireId = questionnaireId;
        this.userId = userId;
        this.deviceType = deviceType;
        this.answer = answer;
        this.signType = signType;
        this.extra = extra;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<SignParams> CREATOR = new Creator<SignParams>() {
        @Override
        public SignParams createFromParcel(Parcel in) {
            return (SignParams) in.readSerializable();
        }

        @Override
        public SignParams[] newArray(int size) {
            return new SignParams[size];
        }
    };
}
