package com.valvirex.android.activity.call;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;

import java.io.Serializable;

/**
 * A call that reached the app while it ran in the background, saved by CallStatePreference (as JSON,
 * by field name) so the call screen can pick it up when it opens.
 */
public class CallBean implements Serializable {
    private CallInfo callInfo;
    private CallMode callMode;
    private boolean runningBackGround;
    private String remoteUri;
    private String action;
    private boolean svcOrHard;
    private UserDevice device;
    private int callIndex;
    private boolean audioMute;
    private boolean videoMute;
    private UserProfile comingUser;
    private UserDevice comingDevice;

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public boolean isRunningBackGround() {
        return runningBackGround;
    }

    public void setRunningBackGround(boolean runningBackGround) {
        this.runningBackGround = runningBackGround;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSvcOrHard(boolean svcOrHard) {
        this.svcOrHard = svcOrHard;
    }

    public UserDevice getDevice() {
        return device;
    }

    public void setDevice(UserDevice device) {
        this.device = device;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public UserProfile getComingUser() {
        return comingUser;
    }

    public void setComingUser(UserProfile comingUser) {
        this.comingUser = comingUser;
    }

    public UserDevice getComingDevice() {
        return comingDevice;
    }

    public void setComingDevice(UserDevice comingDevice) {
        this.comingDevice = comingDevice;
    }
}
