/*
 * Mutable configuration model that groups one UI configuration into four nested parts and two
 * string maps: feature-display flags, account status, entrance entries, a UI customization map and
 * an enterprise map. The outer class only holds references to these parts, and each nested static
 * class holds its own fields. No method validates, copies or derives anything; every getter
 * returns the stored reference or value, and every setter overwrites it. Fields left unset stay
 * null for objects and maps, false for booleans and zero for numbers.
 */
package com.valvirex.android.model;

import java.util.List;
import java.util.Map;

public class UIConfigModel {

    /**
     * The field has the same name as its nested type; Java resolves the name by context, so in a
     * type position it means the class and in an expression it means this field.
     */
    private EOPCustomizedConfig EOPCustomizedConfig;

    /**
     * Null until set; the getter hands back this same map, so a caller that edits it changes this
     * model's state.
     */
    private Map<String, String> uicustomization;

    private AccountStatus accountStatus;

    /**
     * Shares the rules of the customization map: key and value are both strings, null until set,
     * and returned without a copy.
     */
    private Map<String, String> enterpriseConfig;

    private EntranceListBean entranceList;

    public EOPCustomizedConfig getEOPCustomizedConfig() {
        return EOPCustomizedConfig;
    }

    public void setEOPCustomizedConfig(com.valvirex.android.model.UIConfigModel.EOPCustomizedConfig EOPCustomizedConfig) {
        this.EOPCustomizedConfig = EOPCustomizedConfig;
    }

    public Map<String, String> getUicustomization() {
        return uicustomization;
    }

    public void setUicustomization(Map<String, String> uicustomization) {
        this.uicustomization = uicustomization;
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    public Map<String, String> getEnterpriseConfig() {
        return enterpriseConfig;
    }

    public void setEnterpriseConfig(Map<String, String> enterpriseConfig) {
        this.enterpriseConfig = enterpriseConfig;
    }

    public EntranceListBean getEntranceList() {
        return entranceList;
    }

    public void setEntranceList(EntranceListBean entranceList) {
        this.entranceList = entranceList;
    }

    /**
     * Four display flags start as true, so an instance whose setters are never called for them
     * reports each feature as shown; only the hide list starts unset.
     */
    public static class EOPCustomizedConfig {

        /**
         * Null by default rather than empty, so callers must check for null before iterating it.
         */
        private List<String> hideInviteTypeConfig;
        private boolean showOperateGuide = true;
        private boolean showNotificationBellIcon = true;
        private boolean showService188 = true;
        private boolean showShareScreenshotInMeeting = true;

        public List<String> getHideInviteTypeConfig() {
            return hideInviteTypeConfig;
        }

        public void setHideInviteTypeConfig(List<String> hideInviteTypeConfig) {
            this.hideInviteTypeConfig = hideInviteTypeConfig;
        }

        public boolean isShowOperateGuide() {
            return showOperateGuide;
        }

        public void setShowOperateGuide(boolean showOperateGuide) {
            this.showOperateGuide = showOperateGuide;
        }

        public boolean isShowNotificationBellIcon() {
            return showNotificationBellIcon;
        }

        public void setShowNotificationBellIcon(boolean showNotificationBellIcon) {
            this.showNotificationBellIcon = showNotificationBellIcon;
        }

        public boolean isShowService188() {
            return showService188;
        }

        public void setShowService188(boolean showService188) {
            this.showService188 = showService188;
        }

        public boolean isShowShareScreenshotInMeeting() {
            return showShareScreenshotInMeeting;
        }

        public void setShowShareScreenshotInMeeting(boolean showShareScreenshotInMeeting) {
            this.showShareScreenshotInMeeting = showShareScreenshotInMeeting;
        }

        @Override
        public String toString() {
            // Lists the hide list and all four flags, so a log line shows the full state of this
            // part.
            return "EOPCustomizedConfig{" +
                    "hideInviteTypeConfig=" + hideInviteTypeConfig +
                    ", showOperateGuide=" + showOperateGuide +
                    ", showNotificationBellIcon=" + showNotificationBellIcon +
                    ", showService188=" + showService188 +
                    ", showShareScreenshotInMeeting=" + showShareScreenshotInMeeting +
                    '}';
        }

    }

    /**
     * Has no toString override, so printing it yields the default Object form of class name and
     * hash. An errorCode of 0 and a retryLogin of false cannot be told apart from values that were
     * never set.
     */
    public static class AccountStatus {

        private String account;
        private boolean retryLogin;
        private int errorCode;
        private String userMessage;
        /**
         * Both times are plain long millisecond values; nothing here ties clientTimeMillis to
         * updateTimeMillis or checks their order.
         */
        private long clientTimeMillis;
        private long updateTimeMillis;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public boolean isRetryLogin() {
            return retryLogin;
        }

        public void setRetryLogin(boolean retryLogin) {
            this.retryLogin = retryLogin;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getUserMessage() {
            return userMessage;
        }

        public void setUserMessage(String userMessage) {
            this.userMessage = userMessage;
        }

        public long getClientTimeMillis() {
            return clientTimeMillis;
        }

        public void setClientTimeMillis(long clientTimeMillis) {
            this.clientTimeMillis = clientTimeMillis;
        }

        public long getUpdateTimeMillis() {
            return updateTimeMillis;
        }

        public void setUpdateTimeMillis(long updateTimeMillis) {
            this.updateTimeMillis = updateTimeMillis;
        }

    }

    /**
     * Holds only the entrance list, which stays null until setEntrance is called.
     */
    public static class EntranceListBean {


        private List<EntranceBean> entrance;

        public List<EntranceBean> getEntrance() {
            return entrance;
        }

        public void setEntrance(List<EntranceBean> entrance) {
            this.entrance = entrance;
        }

        /**
         * url is typed Object, so it can carry any value; callers must check its runtime type
         * before using it as a string or a structure.
         */
        public static class EntranceBean {

            private String flag;
            private String name;
            private Object url;
            private boolean display;
            private boolean voucherGiftPermission;

            public String getFlag() {
                return flag;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getUrl() {
                return url;
            }

            public void setUrl(Object url) {
                this.url = url;
            }

            public boolean isDisplay() {
                return display;
            }

            public void setDisplay(boolean display) {
                this.display = display;
            }

            /**
             * Uses a get prefix where isDisplay uses is, so code that looks this accessor up by
             * name must use getVoucherGiftPermission.
             */
            public boolean getVoucherGiftPermission() {
                return voucherGiftPermission;
            }

            public void setVoucherGiftPermission(boolean voucherGiftPermission) {
                this.voucherGiftPermission = voucherGiftPermission;
            }

            @Override
            public String toString() {
                // The url value is joined through string concatenation, so a null url prints as
                // null and any other object prints through its own toString.
                return "EntranceBean{" +
                        "flag='" + flag + '\'' +
                        ", name='" + name + '\'' +
                        ", url=" + url +
                        ", display=" + display +
                        ", voucherGiftPermission=" + voucherGiftPermission +
                        '}';
            }
        }
    }

}
