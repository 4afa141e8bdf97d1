/*
 * Groups the string and int constants used to build service URLs and request headers, plus two
 * enums that pair a name with a value. HeaderKey joins a header name, ":" and a HostName or
 * RestVersionName value into one string. XyHost and XyRest map those same names to a base URL or a
 * REST path. Every field of the nested interfaces is implicitly public static final, and each
 * String one is a compile-time constant, so it can appear in annotation values.
 */
package com.jalrovik.net.manager;

public interface UrlConstants {

    interface SecurityConstants {
        String SECURITY_KEY = "securityKey";
        String PLATFORM = "platform";
        String CUSTOMIZED_KEY = "customizedkey";
    }

    interface OsName {
        String OS_ANDROID = "android";
    }

    String SCHEME_SEPARATOR = "://";

    interface Port {
        /**
         * The standard default ports for the http and https schemes declared below.
         */
        int HTTP_PORT = 80;
        int HTTPS_PORT = 443;
    }

    interface WebSocketScheme {
        String WS_SCHEME = "ws";
        String WSS_SCHEME = "wss";
    }

    interface HttpScheme {
        String HTTP_SCHEME = "http";
        String HTTPS_SCHEME = "https";
    }

    /**
     * Each combined constant is the header name, ":" and a value with no space between. For
     * example, HOST_NAME_CLOUD_HEADER is "HostName:CLOUD" and REST_VERSION_V3_HEADER is
     * "RestVersion:V3". HostName and RestVersionName are declared further down; that order is
     * allowed because they are separate interfaces with constant fields.
     */
    interface HeaderKey {
        String SIGN_KEY_HEADER = "SignKey";
        String HEADER_SEPARATOR = ":";
        String HOST_NAME_HEADER = "HostName";
        String HOST_NAME_CLOUD_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_CLOUD;
        String HOST_NAME_PRIVATE_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_PRIVATE;
        String HOST_NAME_DEV_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_DEV;
        String HOST_NAME_VOD_BROKER_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_VOD_BROKER;
        String HOST_NAME_EMPTY_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_EMPTY;
        String HOST_NAME_LOG_HEADER = HOST_NAME_HEADER + HEADER_SEPARATOR + HostName.HOST_LOG;
        String REST_VERSION_HEADER = "RestVersion";

        /**
         * Each RestVersion header carries one RestVersionName value, the same string that XyRest
         * stores as its version for that name.
         */
        String REST_VERSION_EMPTY_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.EMPTY_VERSION;
        String REST_VERSION_V3_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V3;
        String REST_VERSION_V2_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V2;
        String REST_VERSION_V1_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V1;
        String REST_VERSION_V3_EN_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V3_EN;
        String REST_VERSION_V4_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V4;
        String REST_VERSION_V4_EN_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V4_EN;
        String REST_VERSION_V5_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.V5;
        String REST_VERSION_VOD_V3_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.VOD_V3;
        String REST_VERSION_CONSOLE_V1_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.CONSOLE_V1;
        String REST_VERSION_EXTERNAL_V1_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.EXTERNAL_V1;
        String REST_VERSION_INTERNAL_V1_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.INTERNAL_V1;
        String REST_VERSION_NO_VERSION_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.NO_VERSION;
        String REST_VERSION_CLIENT_CONFIG_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.CLIENT_CONFIG;

        String REST_VERSION_OVER_MEETING_V2_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.OVER_MEETING_V2;
        String REST_VERSION_AGGREGATION_CLIENT_V1_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.AGGREGATION_CLIENT_V1;
        String IM_REST_VERSION_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.IM_REST;
        String IAUTH_V5_EN_VERSION_HEADER = REST_VERSION_HEADER + HEADER_SEPARATOR + RestVersionName.IAUTH_V5_EN;
    }

    /**
     * Shared by the RestVersion headers and XyRest, so a header built from a name matches that
     * XyRest constant's getVersion(). For example, "RestVersion:V3" and XyRest.V3.getVersion()
     * both use "V3".
     */
    interface RestVersionName {
        String EMPTY_VERSION = "EMPTY";
        String V1 = "V1";
        String V2 = "V2";
        String V3 = "V3";
        String V3_EN = "V3_EN";
        String V4 = "V4";
        String V4_EN = "V4_EN";
        String V5 = "V5";
        String VOD_V3 = "VOD_V#3";
        String CONSOLE_V1 = "CONSOLE_V1";
        String EXTERNAL_V1 = "EXTERNAL_V1";
        String INTERNAL_V1 = "INTERNAL_V1";
        String NO_VERSION = "NO_VERSION";
        String CLIENT_CONFIG = "CLIENT_CONFIG";
        String OVER_MEETING_V2 = "OVER_MEETING_V2";
        String AGGREGATION_CLIENT_V1 = "AGGREGATION_CLIENT_V1";
        String IM_REST = "IM_REST";
        String IAUTH_V5_EN = "IAUTH_V5_EN";
    }

    /**
     * Paths hold no leading or trailing slash. BLANK is a single space, not an empty string.
     */
    interface RestPath {
        String BLANK = " ";
        String REST_V1 = "api/rest/v1";
        String REST_V2 = "api/rest/v2";
        String REST_V3 = "api/rest/v3";
        String REST_V4 = "api/rest/v4";
        String REST_V5 = "api/rest/v5";
        String REST_V3_EN = "api/rest/v3/en";
        String REST_V4_EN = "api/rest/v4/en";
        String VOD_V3_PATH = "vod/v3";
        String EXTERNAL_V1_EN_PATH = "api/rest/external/v1/en";
        String EXTERNAL_V1_PATH = "api/rest/external/v1";
        String REST_V1_EN = "api/rest/v1/en";
        String REST_ROOT = "api/rest";
        String CLIENT_CONFIG_PATH = "api/rest/clientConfg/v3";
        String OVER_MEETING_V2_PATH = "page/api/rest/v2";
        String AGGREGATION_CLIENT_V1_PATH = "api/rest/css/v1";
        String IM_REST_PATH = "im/api/rest";
        String IAUTH_V5_EN_PATH = "api/rest/iauth/v5/en";
    }


    /**
     * 内部host域名
     */
    interface HostUrl {
        /**
         * Base URLs include the scheme and have no trailing slash; EMPTY_URL and LOG_URL are empty
         * strings.
         */
        String CLOUD_URL = "https://cloud.vendor.example";
        String PRIVATE_URL = "https://private.vendor.example";
        String DEV_URL = "https://dev.vendor.example";
        String EMPTY_URL = "";
        String LOG_URL = "";
        String MATRIX_URL = "https://matrix.vendor.example";
    }

    /**
     * 内部host域名
     */
    enum XyHost {
        /**
         * Each constant pairs a HostName with a base URL. For example, CLOUD.getName() is "CLOUD"
         * and CLOUD.getValue() is CLOUD_URL. EMPTY, LOG and VOD_BROKER all have an empty URL, so
         * code that picks a host must expect "" for them.
         */
        CLOUD(HostName.HOST_CLOUD, HostUrl.CLOUD_URL),
        PRIVATE(HostName.HOST_PRIVATE, HostUrl.PRIVATE_URL),
        DEV(HostName.HOST_DEV, HostUrl.DEV_URL),
        EMPTY(HostName.HOST_EMPTY, HostUrl.EMPTY_URL),
        LOG(HostName.HOST_LOG, HostUrl.LOG_URL),
        VOD_BROKER(HostName.HOST_VOD_BROKER, "");


        /**
         * getName returns this field, not Enum.name(), though for every constant here the two
         * strings are equal, such as "VOD_BROKER".
         */
        private String name;
        private String value;

        XyHost(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * host域名名称
     */
    interface HostName {
        /**
         * Used after "HostName:" in HeaderKey and as the names stored in XyHost.
         */
        String HOST_CLOUD = "CLOUD";
        String HOST_PRIVATE = "PRIVATE";
        String HOST_DEV = "DEV";
        String HOST_VOD_BROKER = "VOD_BROKER";
        String HOST_EMPTY = "EMPTY";
        String HOST_LOG = "LOG";
        String HOST_MATRIX = "MATRIX";
    }

    /**
     * 内部 rest 版本信息
     */
    enum XyRest {
        /**
         * Each constant pairs a version name with a REST path, and EMPTY maps to BLANK, a single
         * space. Paths are not derived from the names. CONSOLE_V1 uses "api/rest/external/v1/en",
         * INTERNAL_V1 uses "api/rest/v1/en", and CLIENT_CONFIG uses CLIENT_CONFIG_PATH as spelled
         * there.
         */
        EMPTY(RestVersionName.EMPTY_VERSION, RestPath.BLANK),
        V1(RestVersionName.V1, RestPath.REST_V1),
        V2(RestVersionName.V2, RestPath.REST_V2),
        V3(RestVersionName.V3, RestPath.REST_V3),
        V3_EN(RestVersionName.V3_EN, RestPath.REST_V3_EN),
        V4(RestVersionName.V4, RestPath.REST_V4),
        V4_EN(RestVersionName.V4_EN, RestPath.REST_V4_EN),
        V5(RestVersionName.V5, RestPath.REST_V5),
        VOD_V3(RestVersionName.VOD_V3, RestPath.VOD_V3_PATH),
        CONSOLE_V1(RestVersionName.CONSOLE_V1, RestPath.EXTERNAL_V1_EN_PATH),
        EXTERNAL_V1(RestVersionName.EXTERNAL_V1, RestPath.EXTERNAL_V1_PATH),
        INTERNAL_V1(RestVersionName.INTERNAL_V1, RestPath.REST_V1_EN),
        NO_VERSION(RestVersionName.NO_VERSION, RestPath.REST_ROOT),
        OVER_MEETING_V2(RestVersionName.OVER_MEETING_V2, RestPath.OVER_MEETING_V2_PATH),
        AGGREGATION_CLIENT_V1(RestVersionName.AGGREGATION_CLIENT_V1, RestPath.AGGREGATION_CLIENT_V1_PATH),
        CLIENT_CONFIG(RestVersionName.CLIENT_CONFIG, RestPath.CLIENT_CONFIG_PATH),
        IM_REST(RestVersionName.IM_REST, RestPath.IM_REST_PATH),
        IAUTH_V5_EN(RestVersionName.IAUTH_V5_EN, RestPath.IAUTH_V5_EN_PATH);

        /**
         * getVersion returns this field, which does not always equal Enum.name(): for VOD_V3 it is
         * "VOD_V#3".
         */
        private String version;
        private String value;

        XyRest(String version, String value) {
            this.version = version;
            this.value = value;
        }

        public String getVersion() {
            return version;
        }

        public String getValue() {
            return value;
        }
    }
}
