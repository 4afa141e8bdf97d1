package com.valvirex.android.net.bean;

import com.valvirex.json.JsonHelper;

/**
 * Who a face image belongs to: the "metadata" part of the face upload.
 */
public class FaceImageInfo {

    private String userId;
    private String userName;
    private String enterpriseId;
    private String enterpriseName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String toJSON() {
        return JsonHelper.toJson(this);
    }
}
