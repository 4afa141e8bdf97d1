package com.valvirex.android.rest.model.oauth;

import java.io.Serializable;

public class WechatUserInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logo;

    private String nickname;

    private String uuid;

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUuid() {
        return uuid;
    }
}
