/*
 * Carries a list of encoder group parameters, serialized as one object when it is passed across
 * processes.
 */
package com.valvirex.shared.apshare;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.business.apsharescreen.data.media.EncoderGroupParams;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateMediaResponse implements Parcelable, Serializable {

  /**
   * Null until setStreams is called. Every element must be Serializable, or writeToParcel fails.
   */
  private ArrayList<EncoderGroupParams> streams;

  public static final Creator<UpdateMediaResponse> CREATOR = new Creator<UpdateMediaResponse>() {
    @Override
    public UpdateMediaResponse createFromParcel(Parcel parcel) {
      // Rebuilds the list together with its elements from the serialized form.
      return (UpdateMediaResponse) parcel.readSerializable();
    }

    @Override
    public UpdateMediaResponse[] newArray(int size) {
      return new UpdateMediaResponse[size];
    }
  };

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeSerializable(this);
  }

  public ArrayList<EncoderGroupParams> getStreams() {
    return streams;
  }

  /**
   * Keeps the caller's list without copying it.
   */
  public void setStreams(ArrayList<EncoderGroupParams> streams) {
    this.streams = streams;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
