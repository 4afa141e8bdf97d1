/*
 * Mutable holder for an enterprise's name, short name and admin name, its verified, super-admin
 * and apply-to-join flags, and an integer audit status. Each field has a plain getter and setter,
 * and no method checks or derives a value, so strings default to null, flags to false and the
 * status to 0.
 */
package com.valvirex.android.bean;

public class EnterpriseInfo {
    private String enterpriseName;
    private boolean verified;
    /**
     * The field keeps the is prefix, but its accessors are isSuperAdmin and setSuperAdmin.
     */
    private boolean isSuperAdmin;
    private String adminName;
    private boolean applyToJoin;
    /**
     * Plain int with no constants or range check here. Any value passed to setAuditStatus is
     * stored as given.
     */
    private int auditStatus;
    private String shortName;

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        isSuperAdmin = superAdmin;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public boolean isApplyToJoin() {
        return applyToJoin;
    }

    public void setApplyToJoin(boolean applyToJoin) {
        this.applyToJoin = applyToJoin;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
