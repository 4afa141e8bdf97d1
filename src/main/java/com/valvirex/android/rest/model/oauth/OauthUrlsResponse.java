package com.valvirex.android.rest.model.oauth;

import java.util.List;

/**
 * The reply of thirdAuth/authorizationUrl: the third-party platforms a user can log in with.
 */
public class OauthUrlsResponse {

    private int status;

    private List<ThirdOauthInfo> data;

    public List<ThirdOauthInfo> getData() {
        return data;
    }

    public static class ThirdOauthInfo {
        private String platformName;
        private String authorizationUrl;

        public String getPlatformName() {
            return platformName;
        }

        public String getUrl() {
            return authorizationUrl;
        }
    }
}
