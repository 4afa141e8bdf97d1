package com.jalrovik.net.bean;

import java.io.Serializable;

/**
 * The user's server config (getUserServerConfig): where the access, log, VOD and web servers are.
 */
public class NetServerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessServer;

    private String albumServerClearPrefix;

    private String appCombinationUrl;

    private String appCrmUrl;

    private String appDownload;

    private String appFactoryUrl;

    private String appInviteMeetingUrl;

    private String appResourcePayUrl;

    private String appResourceUrl;

    private String appShareCenterUrl;

    private String appVoucherUrl;

    private String bbs;

    private String cloudMeetingRoom;

    private String createEntpAuth;

    private String createEntpIndex;

    private String imageUpload;

    private String liveCustomerService;

    private String liveEntryUrl;

    private String logServer;

    private String matrixApplicationServer;

    private String monitorIndex;

    private String nemoConfigHelpPageUrl;

    private String nemoConfigPageUrl;

    private String netTestServer;

    private String newFetaure;

    private String officialSite;

    private String opennemos;

    private String privacyPolicyUrl;

    private String pstnOutNumbers;

    private String serviceLine;

    private String tos;

    private String vodBroker;

    private String vodPub;

    private String webServerUrl;

    private String whiteBoard;

    private ErrorcodeBean errorcode;

    public static class ErrorcodeBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String version;
        private String link;
    
        public String getVersion() {
            return version;
        }
    
        public String getLink() {
            return link;
        }
    }

    public String getAccessServer() {
        return accessServer;
    }

    public String getAlbumServerClearPrefix() {
        return albumServerClearPrefix;
    }

    public String getAppCombinationUrl() {
        return appCombinationUrl;
    }

    public String getAppCrmUrl() {
        return appCrmUrl;
    }

    public String getAppDownload() {
        return appDownload;
    }

    public String getAppFactoryUrl() {
        return appFactoryUrl;
    }

    public String getAppInviteMeetingUrl() {
        return appInviteMeetingUrl;
    }

    public String getAppResourcePayUrl() {
        return appResourcePayUrl;
    }

    public String getAppResourceUrl() {
        return appResourceUrl;
    }

    public String getAppShareCenterUrl() {
        return appShareCenterUrl;
    }

    public String getAppVoucherUrl() {
        return appVoucherUrl;
    }

    public String getBbs() {
        return bbs;
    }

    public String getCloudMeetingRoom() {
        return cloudMeetingRoom;
    }

    public String getCreateEntpAuth() {
        return createEntpAuth;
    }

    public String getCreateEntpIndex() {
        return createEntpIndex;
    }

    public String getImageUpload() {
        return imageUpload;
    }

    public String getLiveCustomerService() {
        return liveCustomerService;
    }

    public String getLiveEntryUrl() {
        return liveEntryUrl;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public String getMonitorIndex() {
        return monitorIndex;
    }

    public String getNemoConfigHelpPageUrl() {
        return nemoConfigHelpPageUrl;
    }

    public String getNemoConfigPageUrl() {
        return nemoConfigPageUrl;
    }

    public String getNetTestServer() {
        return netTestServer;
    }

    public String getNewFetaure() {
        return newFetaure;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public String getOpennemos() {
        return opennemos;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getPstnOutNumbers() {
        return pstnOutNumbers;
    }

    public String getServiceLine() {
        return serviceLine;
    }

    public String getTos() {
        return tos;
    }

    public String getVodBroker() {
        return vodBroker;
    }

    public String getVodPub() {
        return vodPub;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public String getWhiteBoard() {
        return whiteBoard;
    }

    public ErrorcodeBean getErrorcode() {
        return errorcode;
    }
}
