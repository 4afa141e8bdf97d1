package com.valvirex.android.rest.model;

import com.valvirex.android.business.CallRecord;

/**
 * One recent call as the H5 pages get it (JSON): who was called, how, and when.
 */
public class WebRecentCallModel {

    private String displayName;

    private String dialNumber;

    private String remoteUrl;

    private String userPictureUrl;

    private int callStatus;

    private int callType;

    private int deviceType;

    private long startTime;

    private long endTime;

    public void copyFromCallRecord(CallRecord callRecord) {
        displayName = callRecord.getDisplayName();
        dialNumber = callRecord.getDailNumber();
        remoteUrl = callRecord.getRemoteUrl();
        userPictureUrl = callRecord.getUserPictureUrl();
        callStatus = callRecord.getCallStatus();
        callType = callRecord.getCallType();
        deviceType = callRecord.getDeviceType();
        startTime = callRecord.getStartTime();
        endTime = callRecord.getEndTime();
    }
}
