package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A check-in by scanning a code.
 */
public class ScanningSignParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String userName;

    private String userPhone;

    private String userAvatar;

    private String enterpriseId;

    private String enterpriseName;

    private String checkInType;

    private int checkInScenes;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public void setCheckInScenes(int checkInScenes) {
        this.checkInScenes = checkInScenes;
    }
}
