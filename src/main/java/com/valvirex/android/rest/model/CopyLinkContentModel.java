package com.valvirex.android.rest.model;

import java.io.Serializable;

public class CopyLinkContentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;

    private String number;

    private String password;

    private String shareUrl;

    private String linkNumber;

    private String pstnNumber;

    private String voiceNumber;

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLinkNumber() {
        return linkNumber;
    }

    public String getPstnNumber() {
        return pstnNumber;
    }

    public String getVoiceNumber() {
        return voiceNumber;
    }
}
