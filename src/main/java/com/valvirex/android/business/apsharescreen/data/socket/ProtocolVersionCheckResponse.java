/*
 * Response object carrying a dock version string, built with fixed defaults and moved through
 * Android Parcels by writing the whole object as one Serializable value.
 */
package com.valvirex.android.business.apsharescreen.data.socket;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.business.apsharescreen.data.BaseResponse;

public class ProtocolVersionCheckResponse extends BaseResponse {
    private String dockVersion;


    /**
     * Fills the inherited type and errorCode fields along with a default version of 1.0.0, so a
     * new instance is complete without any setter call.
     */
    public ProtocolVersionCheckResponse() {
        type = 11;
        dockVersion = "1.0.0";
        errorCode = 0;
    }

    public String getDockVersion() {
        return dockVersion;
    }

    public void setDockVersion(String dockVersion) {
        this.dockVersion = dockVersion;
    }


    public static final Parcelable.Creator<ProtocolVersionCheckResponse> CREATOR = new Parcelable.Creator<ProtocolVersionCheckResponse>() {
        @Override
        public ProtocolVersionCheckResponse createFromParcel(Parcel source) {
            // Reads back the object that writeToParcel wrote as a Serializable, so both the
            // writing and the reading side must use this same class.
            return (ProtocolVersionCheckResponse) source.readSerializable();
        }

        @Override
        public ProtocolVersionCheckResponse[] newArray(int size) {
            return new ProtocolVersionCheckResponse[size];
        }
    };
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
