package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call the engine runs: its index, mode, direction, whether it was accepted, its state and meeting
 * number (kept by the call module's session list, handed to the UI through the service).
 */
public class CallSession implements Parcelable {
    private int callIndex = -1;
    private CallMode callMode;
    private boolean dialOut;
    private boolean accepted;
    private CallState callState = CallState.CALL_STATE_IDLE;
    private String meetingNumber;

    public CallSession() {
    }

    public CallSession(int callIndex, CallMode callMode, boolean dialOut) {
        this.callIndex = callIndex;
        this.callMode = callMode;
        this.dialOut = dialOut;
    }

    protected CallSession(Parcel in) {
        callIndex = in.readInt();
        callMode = in.readParcelable(CallMode.class.getClassLoader());
        dialOut = in.readByte() != 0;
        accepted = in.readByte() != 0;
        callState = in.readParcelable(CallState.class.getClassLoader());
        meetingNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callIndex);
        dest.writeParcelable(callMode, flags);
        dest.writeByte((byte) (dialOut ? 1 : 0));
        dest.writeByte((byte) (accepted ? 1 : 0));
        dest.writeParcelable(callState, flags);
        dest.writeString(meetingNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallSession> CREATOR = new Creator<CallSession>() {
        @Override
        public CallSession createFromParcel(Parcel in) {
            return new CallSession(in);
        }

        @Override
        public CallSession[] newArray(int size) {
            return new CallSession[size];
        }
    };

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public boolean isDialOut() {
        return dialOut;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    @Override
    public String toString() {
        return "CallSession{callIndex=" + callIndex + ", callMode=" + callMode + ", dialOut=" + dialOut
                + ", accepted=" + accepted + ", callState=" + callState + ", meetingNumber=" + meetingNumber + '}';
    }
}
