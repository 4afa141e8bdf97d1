package com.valvirex.android.data;

/**
 * The head file of the enterprise contact zip: the contact and rule versions and the enterprise.
 */
public class Head {
    private int version;
    private int ruleVersion;
    private String enterpriseId;

    public int getVersion() {
        return version;
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }
}
