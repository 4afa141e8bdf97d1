package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The body of creating an enterprise (externalEnterprise).
 */
public class EnterpriseParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private long adminUserProfileId;

    private String adminName;

    private String phone;

    private String phoneCountryCode;

    private String mailbox;

    private String source;

    private boolean nameRegistered;

    public void setName(String name) {
        this.name = name;
    }

    public void setAdminUserProfileId(long adminUserProfileId) {
        this.adminUserProfileId = adminUserProfileId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNameRegistered(boolean nameRegistered) {
        this.nameRegistered = nameRegistered;
    }
}
