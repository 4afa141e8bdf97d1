package com.valvirex.android.rest.model.oauth;

/**
 * The reply of thirdAuth/ldap/returnUrl: status 10200 with the company's domain and return URL.
 */
public class SSOUrlsResponse {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String domain;
        private String returnUrl;

        public String getDomain() {
            return domain;
        }

        public String getReturnUrl() {
            return returnUrl;
        }
    }
}
