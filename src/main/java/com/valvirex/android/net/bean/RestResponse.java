/*
 * Gathers into one class many flags and counts that different requests may return. Any field the
 * source does not set stays at 0, false or null. Outcome is reported in parallel fields with their
 * own accessors: code and errorCode, message and msg, and status and success. Nothing here derives
 * any of these from another. A nested DataBean holds sharing and privilege flags, and every method
 * is a direct field read or write.
 */
package com.valvirex.android.net.bean;

public class RestResponse {

    private int code;
    private String message;
    /**
     * Independent of message; setting one leaves the other unchanged, so a reader must know which
     * one the source fills.
     */
    private String msg;
    /**
     * An int, unlike the boolean chatSetting; the two are stored separately.
     */
    private int chatAuthority;
    private DataBean data;
    private boolean valid;
    private boolean needPwd;
    private int manualCount;
    private int distributorDataCount;
    private boolean voucherUser;
    private boolean presetAdmin;
    /**
     * Its accessors are isInProtectList and setInProtectList, so bean introspection sees a
     * property named inProtectList. Field-based code sees the name isInProtectList instead.
     */
    private boolean isInProtectList;
    private boolean giftPermissions;

    private boolean status;
    private int errorCode;
    private boolean open;
    private boolean upgrade;
    private boolean success;

    public boolean isChatSetting() {
        return chatSetting;
    }

    public void setChatSetting(boolean chatSetting) {
        this.chatSetting = chatSetting;
    }

    /**
     * Declared after its accessors, which Java allows. Like the other boolean fields it starts
     * false.
     */
    private boolean chatSetting;

    public int getChatAuthority() {
        return chatAuthority;
    }

    public void setChatAuthority(int chatAuthority) {
        this.chatAuthority = chatAuthority;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isNeedPwd() {
        return needPwd;
    }

    public void setNeedPwd(boolean needPwd) {
        this.needPwd = needPwd;
    }

    public int getManualCount() {
        return manualCount;
    }

    public void setManualCount(int manualCount) {
        this.manualCount = manualCount;
    }

    public int getDistributorDataCount() {
        return distributorDataCount;
    }

    public void setDistributorDataCount(int distributorDataCount) {
        this.distributorDataCount = distributorDataCount;
    }

    public boolean isVoucherUser() {
        return voucherUser;
    }

    public void setVoucherUser(boolean voucherUser) {
        this.voucherUser = voucherUser;
    }

    public boolean isGiftPermissions() {
        return giftPermissions;
    }

    public void setGiftPermissions(boolean giftPermissions) {
        this.giftPermissions = giftPermissions;
    }

    public boolean isPresetAdmin() {
        return presetAdmin;
    }

    public void setPresetAdmin(boolean presetAdmin) {
        this.presetAdmin = presetAdmin;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Static nested, so it holds no reference to the enclosing response. getData() stays null
     * until setData is called, so callers need a null check before reading any flag.
     */
    public static class DataBean {
        private boolean downloadInShareCenter;
        private boolean publicShare;
        private boolean enterpriseShare;//是否可通讯录分享

        /**
         * The three flags from here down, like the ones above, read false when never set.
         */
        private boolean needRenew;
        private boolean mergePrivilege;
        private boolean distributorUser;

        public boolean isDistributorUser() {
            return distributorUser;
        }

        public void setDistributorUser(boolean distributorUser) {
            this.distributorUser = distributorUser;
        }

        public boolean isMergePrivilege() {
            return mergePrivilege;
        }

        public void setMergePrivilege(boolean mergePrivilege) {
            this.mergePrivilege = mergePrivilege;
        }

        public boolean isNeedRenew() {
            return needRenew;
        }

        public void setNeedRenew(boolean needRenew) {
            this.needRenew = needRenew;
        }

        public boolean isDownloadInShareCenter() {
            return downloadInShareCenter;
        }

        public void setDownloadInShareCenter(boolean downloadInShareCenter) {
            this.downloadInShareCenter = downloadInShareCenter;
        }

        public boolean isPublicShare() {
            return publicShare;
        }

        public void setPublicShare(boolean publicShare) {
            this.publicShare = publicShare;
        }

        public boolean isEnterpriseShare() {
            return enterpriseShare;
        }

        public void setEnterpriseShare(boolean enterpriseShare) {
            this.enterpriseShare = enterpriseShare;
        }
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * Separate from status, code and errorCode; none of them is set from the others.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isInProtectList() {
        return isInProtectList;
    }

    public void setInProtectList(boolean isInProtectList) {
        this.isInProtectList = isInProtectList;
    }
}
