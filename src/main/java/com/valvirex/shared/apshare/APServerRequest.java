/*
 * Bundles a local IP, an APServerParam and an audio-enable flag into one request. It travels
 * across processes as a single serialized object, which means the nested APServerParam is
 * serialized along with it.
 */
package com.valvirex.shared.apshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class APServerRequest implements Parcelable, Serializable {

  private String localIP;

  private APServerParam apServerParam;

  private boolean isAudioEnable;

  /**
   * Stores the given references as they are. A later change to serverParam through its setters is
   * therefore visible through this request.
   */
  public APServerRequest(String localIP, APServerParam serverParam, boolean audioEnable) {
    this.localIP = localIP;
    this.apServerParam = serverParam;
    this.isAudioEnable = audioEnable;
  }

  public static final Creator<APServerRequest> CREATOR = new Creator<APServerRequest>() {
    @Override
    public APServerRequest createFromParcel(Parcel parcel) {
      // Reads the whole object, including the nested APServerParam, in one call.
      return (APServerRequest) parcel.readSerializable();
    }

    @Override
    public APServerRequest[] newArray(int size) {
      return new APServerRequest[size];
    }
  };

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeSerializable(this);
  }

  public String getLocalIP() {
    return localIP;
  }

  public void setLocalIP(String localIP) {
    this.localIP = localIP;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Returns the apServerParam field; the accessor name differs from the field name.
   */
  public APServerParam getServerParam() {
    return apServerParam;
  }

  public void setServerParam(APServerParam serverParam) {
    this.apServerParam = serverParam;
  }

  public boolean isAudioEnable() {
    return isAudioEnable;
  }

  public void setAudioEnable(boolean audioEnable) {
    isAudioEnable = audioEnable;
  }
}
