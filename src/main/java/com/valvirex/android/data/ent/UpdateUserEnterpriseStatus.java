package com.valvirex.android.data.ent;

/**
 * The body of a push that adds the user to or removes the user from an enterprise.
 */
public class UpdateUserEnterpriseStatus {

    private String enterpriseId;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public String toString() {
        return "UpdateUserEnterpriseStatus{enterpriseId='" + enterpriseId + "'}";
    }
}
