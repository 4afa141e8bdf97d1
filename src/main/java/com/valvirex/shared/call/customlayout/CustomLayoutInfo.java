package com.valvirex.shared.call.customlayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout the app asks the engine to use (sent as JSON): mode (e.g. "1+N"), the cells, and whether it
 * applies at once and even when unchanged.
 */
public class CustomLayoutInfo implements Parcelable {
    private String layoutMode;
    private boolean immediate;
    private boolean forceUpdate;
    private List<CustomLayoutElement> layoutInfos = new ArrayList<>();

    public CustomLayoutInfo() {
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setLayoutInfos(List<CustomLayoutElement> layoutInfos) {
        this.layoutInfos = new ArrayList<>(layoutInfos);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutMode);
        dest.writeByte((byte) (immediate ? 1 : 0));
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeTypedList(layoutInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomLayoutInfo> CREATOR = new Creator<CustomLayoutInfo>() {
        @Override
        public CustomLayoutInfo createFromParcel(Parcel in) {
            CustomLayoutInfo info = new CustomLayoutInfo();
            info.layoutMode = in.readString();
            info.immediate = in.readByte() != 0;
            info.forceUpdate = in.readByte() != 0;
            info.layoutInfos = in.createTypedArrayList(CustomLayoutElement.CREATOR);
            return info;
        }

        @Override
        public CustomLayoutInfo[] newArray(int size) {
            return new CustomLayoutInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CustomLayoutInfo{layoutMode=" + layoutMode + ", immediate=" + immediate + ", forceUpdate="
                + forceUpdate + ", layoutInfos=" + layoutInfos + '}';
    }
}
