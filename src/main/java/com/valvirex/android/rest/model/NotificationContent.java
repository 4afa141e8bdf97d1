package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The JSON content of a persistent push notification; which fields are set depends on its type.
 */
public class NotificationContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;

    private String requester;

    private String friendid;

    private long userId;

    private long deviceId;

    private long nemoId;

    private long nemoid;

    private String nemoName;

    private String displayName;

    private String avatar;

    private String profilepicture;

    private String presence;

    private String recordid;

    private long timestamp;

    private List<AlbumItem> items;

    private long circleid;

    private long circleofnemo;

    private long memberId;

    private String memberType;

    private ArrayList<CommunityRules> authorityRules;

    private List<ReqNemo> sourcenemos;

    private List<NemoCircleAuthUser> addedUsers;

    private List<NemoCircleAuthUser> removedUsers;

    private List<NemoCircleAuthDevice> addedNemos;

    private List<NemoCircleAuthDevice> removedNemos;

    private List<ChangeNemoConfigData.KVConfig> config;

    private String adviceId;

    private int adviceType;

    private String audioConfig;

    private Map<String,String> audioConfigs;

    private String mediaConfig;

    private String remoteSDKConfig;

    private String flowControl;

    private String enableFaceDetect;

    private boolean enableOpus;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRequester() {
        return requester;
    }

    public String getFriendid() {
        return friendid;
    }

    public long getUserId() {
        return userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getNemoId() {
        return nemoId;
    }

    public long getNemoid() {
        return nemoid;
    }

    public String getNemoName() {
        return nemoName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public String getPresence() {
        return presence;
    }

    public String getRecordid() {
        return recordid;
    }

    public List<AlbumItem> getItems() {
        return items;
    }

    public long getCircleid() {
        return circleid;
    }

    public long getCircleofnemo() {
        return circleofnemo;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public ArrayList<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }

    public List<ReqNemo> getSourcenemos() {
        return sourcenemos;
    }

    public List<NemoCircleAuthUser> getAddedUsers() {
        return addedUsers;
    }

    public List<NemoCircleAuthUser> getRemovedUsers() {
        return removedUsers;
    }

    public List<NemoCircleAuthDevice> getAddedNemos() {
        return addedNemos;
    }

    public List<NemoCircleAuthDevice> getRemovedNemos() {
        return removedNemos;
    }

    public List<ChangeNemoConfigData.KVConfig> getConfig() {
        return config;
    }

    public String getAdviceId() {
        return adviceId;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public String getAudioConfig() {
        return audioConfig;
    }

    public Map<String,String> getAudioConfigs() {
        return audioConfigs;
    }

    public String getMediaConfig() {
        return mediaConfig;
    }

    public String getRemoteSDKConfig() {
        return remoteSDKConfig;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public String getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public boolean isEnableOpus() {
        return enableOpus;
    }
}
