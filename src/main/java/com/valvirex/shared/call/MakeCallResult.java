package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of preparing a call: success with the call index, or a failure with its reason.
 */
public class MakeCallResult implements Parcelable {
    public enum FailureType {
        UN_KNOWN,
        NO_NETWORK,
        NO_CALL_CONFIG,
        PUSH_MODULE_NOT_ACTIVE
    }

    private final boolean succeed;
    private final FailureType reason;
    private int callIndex = -1;

    private MakeCallResult(boolean succeed, FailureType reason) {
        this.succeed = succeed;
        this.reason = reason;
    }

    public static MakeCallResult Succeed() {
        return new MakeCallResult(true, null);
    }

    public static MakeCallResult Failure(FailureType reason) {
        return new MakeCallResult(false, reason);
    }

    public boolean isSucceed() {
        return succeed;
    }

    public FailureType getReason() {
        return reason;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (succeed ? 1 : 0));
        dest.writeString(reason == null ? null : reason.name());
        dest.writeInt(callIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MakeCallResult> CREATOR = new Creator<MakeCallResult>() {
        @Override
        public MakeCallResult createFromParcel(Parcel in) {
            boolean succeed = in.readByte() != 0;
            String reason = in.readString();
            MakeCallResult result = new MakeCallResult(succeed, reason == null ? null : FailureType.valueOf(reason));
            result.setCallIndex(in.readInt());
            return result;
        }

        @Override
        public MakeCallResult[] newArray(int size) {
            return new MakeCallResult[size];
        }
    };

    @Override
    public String toString() {
        return "MakeCallResult{succeed=" + succeed + ", reason=" + reason + ", callIndex=" + callIndex + '}';
    }
}
