/*
 * Builds the request, page, log, video-on-demand and websocket URLs the app calls, mostly with
 * OkHttp's HttpUrl.Builder, and keeps a table of named hosts. Shared static state holds the
 * scheme, host and two ports in AtomicReferences, an optional NetServerConfig and the current user
 * id. Most builders first try a URL parsed from a config field and otherwise fall back to
 * newBuilder (current scheme, host and secure port) or a fixed default host. Many of them append
 * the session key from RestManager as the securityKey query parameter. The host is resolved at
 * class load, so setDefaults only takes effect once resetDefaults runs after it, and until
 * setServerConfig stores a config every config-driven method takes its fallback.
 */
package com.jalrovik.net.manager;

import android.log.L;

import com.jalrovik.net.rest.Endpoint;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.annotations.Nullable;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;

/**
 * Static methods read and change the shared address state, while the URL builders are instance
 * methods reached through getInstance; the only per-instance state is hostMap.
 */
public class UrlManager {
    private static final String TAG = "UrlManager";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    /**
     * Query parameter name that getActLoginUrl uses for the login key.
     */
    private static final String KEY_LOGIN_KEY = "k";
    private static final String KEY_FILE_ID = "fileId";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";

    /**
     * Fallback host when ServerAddress has no configured host; null until setDefaults, and only
     * copied into host by resetDefaults.
     */
    private static String defaultHost;
    /**
     * Used as the host of the getVodPubUrl fallback and returned by getDefaultPrefix; null until
     * setDefaults.
     */
    private static String defaultPrefix;
    /**
     * Null until setServerConfig; every reader checks for null and then takes its fallback
     * instead.
     */
    private static NetServerConfig serverConfig;

    private static final String PRIVATE_CLOUD = "privatecloud";
    private static final String COMMENTS_KEY = "comments";
    private static final String SOFTWARE_VERSION_KEY = "softwareVersion";
    private static final String OS_VERSION_KEY = "osVersion";
    private static final String CRASH_TYPE_KEY = "crashType";
    private static final String CRASH_TIME_KEY = "crashTime";

    private static final String SECURITY_KEY_PARAM = "securityKey";
    private static final String CUSTOMIZED_KEY_PARAM = "customizedkey";

    private static final String SUBJECT_KEY = "subject";
    private static final String DATE_TYPE_KEY = "dateType";
    private static final String A_DEVICE_TYPE_KEY = "adeviceType";
    private static final String USER_ID_KEY = "userId";
    private static final String ACCOUNT_KEY = "account";
    private static final String NUMBER_KEY = "number";
    private static final String USER_DISPLAY_NAME_KEY = "userDisplayName";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_SN_KEY = "deviceSn";
    private static final String DEVICE_TYPE_KEY = "deviceType";
    private static final String DEVICE_TOKEN_KEY = "deviceToken";
    private static final String A_DEVICE_ID_KEY = "adeviceId";
    private static final String DEVICE_DISPLAY_NAME_KEY = "deviceDisplayName";
    private static final String PLATFORM_KEY = "platform";
    private static final String NEMO_ID_KEY = "nemoId";
    private static final String UID_KEY = "uid";
    private static final String PUBLIC_ID_KEY = "public_id";
    /**
     * Fixed hosts used only by fallbacks when the config lacks the matching URL; each of those
     * fallbacks uses plain http.
     */
    private static final String DEFAULT_WWW_HOST = "www.meeting.example";
    private static final String DEFAULT_CLOUD_HOST = "cloud.meeting.example";
    private static final String DEFAULT_BBS_HOST = "bbs.homecall.example";
    /**
     * These initializers run in textual order at class load, which happens before any setDefaults
     * call can run, so host starts as the ServerAddress host or null; resetDefaults recomputes all
     * four.
     */
    private static AtomicReference<String> scheme = new AtomicReference<>(getDefaultScheme());
    private static AtomicReference<String> host = new AtomicReference<>(resolveHost());
    /**
     * 443 unless ServerAddress has a host and a non-empty https port; read by newBuilder, so every
     * URL built on it carries this port whatever the scheme.
     */
    private static AtomicReference<Integer> securePort = new AtomicReference<>(resolveSecurePort());

    /**
     * 80 by the same rule with the http port; used as the websocket port under the secondary flag,
     * by the getVodPort fallback and by the terms-of-service fallback. Not final because
     * setPlainPortRef swaps the whole reference.
     */
    private static AtomicReference<Integer> plainPort = new AtomicReference<>(resolvePort());

    /**
     * Maps each UrlConstants.XyHost name to its value; only names present after construction can
     * be changed or read, so the key set is fixed.
     */
    private Map<String, String> hostMap = new HashMap<>(16);
    /**
     * Current user id, 0 until setUserId; inserted into friend, binding, live-entry, debug-log,
     * metadata and chat URLs.
     */
    private static long userId;

    /**
     * Lazy holder idiom: INSTANCE is created when InstanceHolder is first initialized, on the
     * first call here, and class initialization makes that creation happen once even across
     * threads.
     */
    public static UrlManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final UrlManager INSTANCE = new UrlManager();
    }

    /**
     * Seeds hostMap from every XyHost constant in declaration order; a later constant with the
     * same name replaces the earlier value.
     */
    private UrlManager() {
        for (UrlConstants.XyHost xyHost : UrlConstants.XyHost.values()) {
            hostMap.put(xyHost.getName(), xyHost.getValue());
        }
        L.i(TAG, "请根据需要添加对应的host, 目前需要动态添加名为VOD_BROKER, 更多请查看com.jalrovik.net.manager.UrlConstants.HostName中没有对应value的host");
    }

    /**
     * Only stores the values; host keeps its old value until resetDefaults runs, so
     * setDefaults("h", "p") followed by getHost() still returns whatever was resolved at class
     * load.
     */
    public static void setDefaults(String host, String prefix) {
        defaultHost = host;
        defaultPrefix = prefix;
    }

    /**
     * Overwrites any earlier setScheme or setSecurePort; the plain port is set on whichever
     * reference setPlainPortRef last installed.
     */
    public static void resetDefaults() {
        scheme.set(getDefaultScheme());
        host.set(resolveHost());
        securePort.set(resolveSecurePort());
        plainPort.set(resolvePort());
    }

    /**
     * A configured ServerAddress host wins; otherwise defaultHost, which is null before
     * setDefaults and then makes newBuilder fail when it sets the host.
     */
    private static String resolveHost() {
        return ServerAddress.isHostConfigured() ? ServerAddress.getHost() : defaultHost;
    }

    /**
     * Example: a configured host with https port "8443" yields 8443, a configured host with an
     * empty port yields 443, and a non-numeric port makes Integer.parseInt throw
     * NumberFormatException out of class initialization or resetDefaults.
     */
    private static int resolveSecurePort() {
        if (!ServerAddress.isHostConfigured()) {
            return 443;
        }
        return StringUtils.isNotEmpty(ServerAddress.getHttpsPort()) ? Integer.parseInt(ServerAddress.getHttpsPort()) : 443;
    }


    /**
     * Mirrors resolveSecurePort with the http port and 80 as the default.
     */
    private static int resolvePort() {
        if (!ServerAddress.isHostConfigured()) {
            return 80;
        }
        return StringUtils.isNotEmpty(ServerAddress.getHttpPort()) ? Integer.parseInt(ServerAddress.getHttpPort()) : 80;
    }



    public static NetServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * Stores the config first, then copies the log server and VOD broker into hostMap when they
     * parse. String.valueOf turns a null field into the text "null", which HttpUrl.parse rejects,
     * so null or non-http values are skipped. Passing null clears serverConfig but leaves earlier
     * hostMap entries; setHostAddress throws NoSuchElementException if a HostName key is not an
     * XyHost name.
     */
    public static void setServerConfig(NetServerConfig serverConfig) {
        UrlManager.serverConfig = serverConfig;
        // The log and VOD broker hosts (HostName headers) are the servers the config names.
        if (serverConfig != null && HttpUrl.parse(String.valueOf(serverConfig.getLogServer())) != null) {
            getInstance().setHostAddress(UrlConstants.HostName.HOST_LOG, serverConfig.getLogServer());
        }
        if (serverConfig != null && HttpUrl.parse(String.valueOf(serverConfig.getVodBroker())) != null) {
            getInstance().setHostAddress(UrlConstants.HostName.HOST_VOD_BROKER, serverConfig.getVodBroker());
        }
    }

    public static String getHost() {
        return host.get();
    }

    public static String getScheme() {
        return scheme.get();
    }


    /**
     * Affects newBuilder, buildUrl and the VOD play fallback, but not the websocket scheme, which
     * follows the secondary flag.
     */
    public static void setScheme(String scheme) {
        UrlManager.scheme.set(scheme);
    }

    public  static int getSecurePort() {
        return securePort.get();
    }

    /**
     * No range check here; an out-of-range value only fails later when HttpUrl.Builder.port
     * rejects it.
     */
    public static void setSecurePort(int port) {
        securePort.set(port);
    }

    /**
     * Callers that keep this reference stop seeing changes once setPlainPortRef installs a new
     * one.
     */
    public static AtomicReference<Integer> getPlainPortRef() {
        return plainPort;
    }

    /**
     * Replaces the reference itself; passing null makes every later plainPort.get() throw
     * NullPointerException.
     */
    public static void setPlainPortRef(AtomicReference<Integer> port) {
        UrlManager.plainPort = port;
    }

    /* websocket scheme, plain ws while the secondary flag is set */
    public static String getWebSocketScheme() {
        return RestManager.isSecondaryFlag() ? "ws" : "wss";
    }

    /* websocket port, the plain port while the secondary flag is set */
    public static int getWebSocketPort() {
        return RestManager.isSecondaryFlag() ? plainPort.get() : securePort.get();
    }

    public static String getDefaultPrefix() {
        return defaultPrefix;
    }

    /**
     * Reads the ServerAddress http port even when no host is configured, unlike resolvePort, and
     * falls back to the current plain port; a non-numeric port throws NumberFormatException.
     */
    public static int getVodPort() {
        return StringUtils.isNotEmpty(ServerAddress.getHttpPort())?Integer.parseInt(ServerAddress.getHttpPort()):plainPort.get();
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static long getUserId() {
        return userId;
    }

    /**
     * The substring test matches "securityKey" anywhere, so a URL holding it in the path is
     * returned unchanged. Example: "a/b" becomes "a/b?securityKey=K&" and "a?x=1" becomes
     * "a?x=1&securityKey=K&"; the key is inserted as-is and the trailing "&" stays.
     */
    public static String appendSecurityKey(String url) {
        String suffix = String.format(Locale.US, "securityKey=%s&", RestManager.getSecurityKey());
        if (!url.contains(SECURITY_KEY_PARAM)) {
            if (url.contains("?")) {
                url += "&" + suffix;
            } else {
                url += "?" + suffix;
            }
        }
        return url;
    }

    /**
     * Both checks run before the put, so a failed call leaves the map unchanged; HttpUrl.parse
     * returns null for anything that is not an http or https URL.
     */
    public void setHostAddress(String key, String hostAddress) {
        if (!hostMap.containsKey(key)) {
            throw new NoSuchElementException("没有找到已经定义的Host名称:"+key+",请先在com.jalrovik.net.manager.UrlConstants.XyHost中定义!");
        }
        if (HttpUrl.parse(hostAddress) == null) {
            throw new IllegalArgumentException("要存入的Host "+key+"对应的value:"+hostAddress+"不合法!");
        }

        hostMap.put(key, hostAddress);
    }

    /**
     * Throws NoSuchElementException for names not seeded in the constructor; otherwise returns the
     * stored value, which setHostAddress may have replaced.
     */
    public String getHostAddress(String host) {
        if (!hostMap.containsKey(host)) {
            throw new NoSuchElementException("没有找到已经定义的Host名称:"+host+",请先在com.jalrovik.net.manager.UrlConstants.XyHost中定义!");
        }

        return hostMap.get(host);
    }

    /**
     * Scans XyRest in declaration order and returns the first constant whose version equals
     * restVersion; no match throws IllegalArgumentException.
     */
    public String getRestPath(String restVersion) {
        for (UrlConstants.XyRest rest : UrlConstants.XyRest.values()) {
            if (rest.getVersion().equals(restVersion)) {
                return rest.getValue();
            }
        }
        throw new IllegalArgumentException("unknown RestVersion: " + restVersion);
    }

    /* 只做透传不能做任何修改*/
    public String getAppShareCenterUrl() {
        if (serverConfig != null) {
            return serverConfig.getAppShareCenterUrl();
        }
        return "";
    }

    /**
     * The base is the log server only when it is non-empty and parses, else the default host.
     * addEncodedPathSegments splits on "/", and a base ending in "/" has its empty last segment
     * replaced, so a log server with path "/" gives
     * "/api/rest/v3/en/crashLogUpload?securityKey=K".
     */
    public String getCrashLogUploadUrl() {
        HttpUrl.Builder builder;
        if (serverConfig == null || !StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            builder = newBuilder();
        } else {
            HttpUrl url = HttpUrl.parse(serverConfig.getLogServer());
            if (url == null) {
                builder = newBuilder();
            } else {
                builder = url.newBuilder();
            }
        }
        builder.addEncodedPathSegments("api/rest/v3/en")
                .addEncodedPathSegment("crashLogUpload")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());

        return builder.toString();
    }


    /**
     * An empty sigver, or one starting with "{" or ending with "}", is sent as an empty value, and
     * the query always ends with "&". An explicit endpoint wins; otherwise the config access
     * server is used, else the default host with the websocket port. The seven-argument URI
     * constructor quotes illegal characters, while new URI(String) on the access-server branch
     * needs an already valid string; any URISyntaxException becomes IllegalArgumentException.
     */
    public URI getWebSocketUri(String sigver, Endpoint serverEndpoint) {
        if (StringUtils.isEmpty(sigver) || sigver.startsWith("{") || sigver.endsWith("}")) {
            sigver = "";
        }
        String query = String.format(Locale.US, "%s=%s&%s=%s&", SECURITY_KEY_PARAM, RestManager.getSecurityKey(), "sigver", sigver);
        URI uri;
        try {
            if (serverEndpoint == null) {
                if (serverConfig != null) {
                    //use access server instead
                    String address = serverConfig.getAccessServer();
                    address += "/en/websocket/message?" + query;
                    uri = new URI(address);
                } else {
                    uri = new URI(getWebSocketScheme(),
                            null,
                            getHost(),
                            getWebSocketPort(),
                            "/en/websocket/message",
                            query,
                            null);
                }
            } else {
                uri = new URI(getWebSocketScheme(), null, serverEndpoint.getHost(), serverEndpoint.getPort(), "/en/websocket/message", query, null);
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
        return uri;
    }





    private static HttpUrl.Builder newBuilder() {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(getScheme()).host(getHost()).port(getSecurePort());
        return builder;
    }

    private static HttpUrl.Builder newBuilderWithHost(String host) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(getScheme()).host(StringUtils.isEmpty(host) ? getHost() : host).port(getSecurePort());
        return builder;
    }

    public static String getDefaultUrl() {
        return newBuilder().toString();
    }

    /**
     * Uses the current scheme with the caller's host and port; HttpUrl.Builder.port rejects values
     * outside 1 to 65535, and a port equal to the scheme default is left out of the string.
     */
    public static String buildUrl(String host, int port) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(getScheme()).host(host).port(port);
        return builder.toString();
    }

    /**
     * Same base rule as getCrashLogUploadUrl; "api/rest/v1" and "log/standardLog" each split into
     * segments, giving the path "/api/rest/v1/log/standardLog".
     */
    public String getStandardLogUrl() {
        HttpUrl.Builder builder;
        if(serverConfig == null || !StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            builder = newBuilder();
        } else {
            HttpUrl url = HttpUrl.parse(serverConfig.getLogServer());
            if(url == null) {
                builder = newBuilder();
            } else {
                builder = url.newBuilder();
            }
        }
        builder.addEncodedPathSegments("api/rest/v1").addEncodedPathSegments("log/standardLog").addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }




    /**
     * The base rule matches getCrashLogUploadUrl, spread over three branches. The encoded query
     * variants keep existing "%XX" escapes in a value instead of encoding the percent sign again,
     * so callers pass values already escaped where needed. The email goes out as "subject", the
     * user id comes from the static field, and only the display name passes through
     * StringUtils.removeSpecialChars first.
     */
    public String getDebugLogUploadUrl(String email, String account, String number, String userDisplayName,
                                          long deviceId, String deviceDisplayName) {
        HttpUrl.Builder builder;
        if (serverConfig == null) {
            builder = newBuilder();
        } else if (StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getLogServer());
            if(url == null) {
                builder = newBuilder();
            } else {
                builder = url.newBuilder();
            }
        } else {
            builder = newBuilder();
        }
        String userDisplayNameSpecialChars = StringUtils.removeSpecialChars(userDisplayName);

        builder.addEncodedPathSegments("api/rest/v3/en")
                .addEncodedPathSegment("debugLogUpload")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey())
                .addEncodedQueryParameter(SUBJECT_KEY, email)
                .addEncodedQueryParameter(DATE_TYPE_KEY, "log")
                .addEncodedQueryParameter(DEVICE_TYPE_KEY, "AndroidApp")
                .addEncodedQueryParameter(USER_ID_KEY, String.valueOf(userId))
                .addEncodedQueryParameter(ACCOUNT_KEY, account)
                .addEncodedQueryParameter(NUMBER_KEY, number)
                .addEncodedQueryParameter(USER_DISPLAY_NAME_KEY, userDisplayNameSpecialChars)
                .addEncodedQueryParameter(DEVICE_ID_KEY, String.valueOf(deviceId))
                .addEncodedQueryParameter(DEVICE_DISPLAY_NAME_KEY, deviceDisplayName);


        return builder.toString();
    }



    /**
     * Always the default server, and never carries the security key.
     */
    public String getVersionUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("api/rest/version")
                .addEncodedQueryParameter(PLATFORM_KEY, "appweb");
        return builder.toString();
    }


    public String getVodPlayUrl(String cryptoKey, long vodId) {
        String vodBroker = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getVodBroker())) {
            vodBroker = serverConfig.getVodBroker();
        }

        String broker = vodBroker != null ? vodBroker : String.format("%s://%s:%s", getScheme(), getHost(), getSecurePort());

        return String.format(
                "%s/vod/v3/play.link?fid=%s&cryptoKey=%s&%s=%s",
                broker,
                vodId,
                cryptoKey,
                UrlManager.SECURITY_KEY_PARAM,
                RestManager.getSecurityKey());
    }

    /**
     * Fallback when the config lacks a parsable vodPub: plain http, defaultPrefix as host and
     * getVodPort as port. Either base gets "vodpub" and public_id appended; a null defaultPrefix
     * fails when the host is set.
     */
    public String getVodPubUrl(String publicId) {
        HttpUrl vodPubUrl = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getVodPub())) {
            vodPubUrl = HttpUrl.parse(serverConfig.getVodPub());
        }

        HttpUrl.Builder builder = vodPubUrl != null ? vodPubUrl.newBuilder() : null;
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme(getPlainScheme()).host(getDefaultPrefix()).port(getVodPort());
        }

        builder.addEncodedPathSegments("vodpub").addEncodedQueryParameter(PUBLIC_ID_KEY, publicId);
        return builder.toString();
    }

    /**
     * Builds the URL up to three times. It is returned only when its text contains "https", and
     * replace turns every occurrence into "http", including any in the query, so the http fallback
     * of getVodPubUrl yields null unless publicId itself contains "https". The rewritten URL goes
     * through SignUtil.signUriString with a null second argument.
     */
    public String getVodPubHttpUrl(String publicId) {
        if (StringUtils.isNotEmpty(getVodPubUrl(publicId)) && getVodPubUrl(publicId).contains("https")) {
            String url = getVodPubUrl(publicId);
            return SignUtil.signUriString(url.replace("https", "http"), null).toString();
        } else {
            return null;
        }
    }

    /**
     * A parsable config value is returned as normalized by HttpUrl; otherwise the default web host
     * with path "/app". No security key.
     */
    public String getAppDownloadUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getAppDownload())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getAppDownload());
            if (url != null) {
                builder = url.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_WWW_HOST).addEncodedPathSegments("app");
        }

        return builder.toString();
    }

    /**
     * Same pattern as getAppDownloadUrl, with the bare default web host as fallback.
     */
    public String getOfficialSiteUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getOfficialSite())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getOfficialSite());
            if (url != null) {
                builder = url.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_WWW_HOST);
        }

        return builder.toString();
    }

    public String getTosUrl() {
        HttpUrl.Builder builder ;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getTos())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getTos());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(getHost()).port(plainPort.get()).addEncodedPathSegments( "client/agreement");
        }

        return builder.toString();
    }

    /**
     * Unlike its neighbours, the config value is returned as stored, without HttpUrl parsing; the
     * fallback is the default server root.
     */
    public String getPrivacyPolicyUrl() {
        String privacyPolicyUrl;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getPrivacyPolicyUrl())) {
            privacyPolicyUrl = serverConfig.getPrivacyPolicyUrl();
        } else {
            privacyPolicyUrl = newBuilder().toString();
        }
        return privacyPolicyUrl;
    }

    /**
     * The fallback host is a literal equal to DEFAULT_CLOUD_HOST, with path "/nemo/newFunction".
     */
    public String getNewFeatureUrl() {

        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNewFetaure())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getNewFetaure());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host("cloud.meeting.example").addEncodedPathSegments("nemo/newFunction");
        }
        return builder.toString();
    }

    /**
     * The five query parameters go onto either base; a config URL that already has a query keeps
     * its parameters first. lng and lat are sent as given.
     */
    public String getLiveCustomerServiceUrl(String lng, String lat, String appVersion) {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLiveCustomerService())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getLiveCustomerService());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_CLOUD_HOST).addEncodedPathSegments("page/customer/live_service");
        }
        builder.addEncodedQueryParameter(PLATFORM_KEY, "android")
                .addEncodedQueryParameter(KEY_LONGITUDE, lng)
                .addEncodedQueryParameter(KEY_LATITUDE, lat)
                .addEncodedQueryParameter(KEY_APP_VERSION, appVersion)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }


    /* pay attention to "http" here */
    public String getOpennemosUrl(String version) {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getOpennemos())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getOpennemos());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_CLOUD_HOST).addEncodedPathSegment("opennemos");
        }
        builder.addEncodedQueryParameter(PLATFORM_KEY, "android").addEncodedQueryParameter(KEY_APP_VERSION, version)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Path "album/<nemoId>" on the default server, e.g. nemoId 7 gives "/album/7".
     */
    public String getDeleteAlbumUrl(long nemoId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("album/%s", nemoId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    public String getEnterpriseInfoUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("api/rest/v3/en/enterprise/info")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    public String getCmrsByIdsUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("api/rest/v3/en/cloudMeetingRooms")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * The "api/rest/v3/en/album/<albumId>/items" path is appended to either base, so a config URL
     * with its own path gets these segments after it.
     */
    public String getImageUploadUrl(long albumId) {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getImageUpload())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getImageUpload());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_WWW_HOST);
        }

        builder.addEncodedPathSegments("api/rest/v3/en").addEncodedPathSegments(String.format("album/%s/items", albumId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());

        return builder.toString();
    }



    /**
     * The fallback is the bare cloud host with no path. Besides the security key, the customized
     * key from RestManager is added on every call.
     */
    public String getNemoConfigPageUrl(long nemoId, String appVersion, String adeviceId, String adeviceType) {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigPageUrl())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getNemoConfigPageUrl());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_CLOUD_HOST);
        }
        builder.addEncodedQueryParameter(PLATFORM_KEY, "android")
                .addEncodedQueryParameter(NEMO_ID_KEY, String.valueOf(nemoId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey())
                .addEncodedQueryParameter(KEY_APP_VERSION, appVersion)
                .addEncodedQueryParameter(A_DEVICE_ID_KEY, adeviceId)
                .addEncodedQueryParameter(A_DEVICE_TYPE_KEY, adeviceType)
                .addEncodedQueryParameter(CUSTOMIZED_KEY_PARAM, RestManager.getCustomizedKey());
        return builder.toString();
    }

    /**
     * Returns the config URL normalized by HttpUrl with no query added, or a fixed plain http help
     * page.
     */
    public String getNemoConfigHelpPageUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigHelpPageUrl())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getNemoConfigHelpPageUrl());
            if (url != null) {
                return url.toString();
            }
        }

        return new HttpUrl.Builder().scheme("http")
                .host(DEFAULT_CLOUD_HOST)
                .addEncodedPathSegments("nemoconfig/configHelp.jsp").toString();
    }

    /**
     * Raw config value, null when no config is stored; getAlbumUrl parses the same field.
     */
    @Nullable
    public String getAlbumServerClearPrefix() {
        return serverConfig == null ? null : serverConfig.getAlbumServerClearPrefix();
    }

    /**
     * uid is the static user id, 0 before setUserId.
     */
    public String getLiveEntryUrl() {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLiveEntryUrl())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getLiveEntryUrl());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_CLOUD_HOST).addEncodedPathSegments("live/liveVideo/user");
        }

        builder.addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey()).addEncodedQueryParameter(UID_KEY, String.valueOf(userId));
        return builder.toString();
    }

    /**
     * "" without a config; otherwise whatever the config holds.
     */
    @Nullable
    public String getServiceLine() {
        return serverConfig == null ? "" : serverConfig.getServiceLine();
    }

    /**
     * Default server with path "/api/rest/v3/en/thumbnail"; fileName goes in encoded form, so its
     * "%XX" escapes are kept.
     */
    public String getThumbnailUrl(String fileName, long fileId) {
        HttpUrl.Builder builder = newBuilder();
        builder
                .addEncodedPathSegments("api/rest/v3/en")
                .addEncodedPathSegment("thumbnail")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey())
                .addEncodedQueryParameter(KEY_FILE_NAME, fileName)
                .addEncodedQueryParameter(KEY_FILE_ID, String.valueOf(fileId));

        return builder.toString();
    }


    /**
     * The same URL passed to SignUtil.signUriString with a null second argument.
     */
    public String getThumbnailHttpUrl(String fileName, long fileId) {
        return SignUtil.signUriString(getThumbnailUrl(fileName, fileId), null).toString();
    }

    /**
     * cryptoKey is added as encoded path segments, so each "/" in it starts a new segment. Returns
     * null when the prefix is missing or does not parse.
     */
    @Nullable
    public String getAlbumUrl(String cryptoKey) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getAlbumServerClearPrefix())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getAlbumServerClearPrefix());
            if (url != null) {
                return url.newBuilder().addEncodedPathSegments(cryptoKey).addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey()).toString();
            }
        }

        return null;
    }

    /**
     * Maps the null from getAlbumUrl to "" and signs anything else.
     */
    public String getAlbumHttpUrl(String file) {
        String rawUrl = getAlbumUrl(file);
        if(rawUrl != null){
            return SignUtil.signUriString(rawUrl, null).toString();
        }else {
            return "";
        }
    }

    /**
     * The userId argument, not the static field, goes into the path. URLEncoder form-encodes the
     * token first, so "/" and "+" arrive as "%2F" and "%2B" and are not encoded twice. build() is
     * used here, which throws IllegalStateException when the scheme is missing.
     */
    public String getDeviceTokenUploadUrl(String deviceToken, long userId) {
        HttpUrl.Builder builder = newBuilder();
        builder
                .addEncodedPathSegments("device/" + userId + "/token_upload")
                .addEncodedQueryParameter(DEVICE_TOKEN_KEY, URLEncoder.encode(deviceToken))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.build().toString();
    }



    /**
     * Both "smsWeChatLogin" and "smsCodeLogin" map to action loginOrRegister over sms, and
     * "userDestroyPhoneVerify" keeps its own name over sms. Any other action registers with the
     * action itself as the channel, e.g. "email" gives action=register&channel=email.
     */
    public String getVerificationCodeUrl(String action, boolean isCustomizedKey, String customizedKey) {
        HttpUrl.Builder builder = newBuilder();
        if ("smsWeChatLogin".equals(action)) {
            builder.addEncodedPathSegment("verificationCode")
                    .addEncodedQueryParameter("action", "loginOrRegister")
                    .addEncodedQueryParameter("channel", "sms");
        } else if (StringUtils.isNotEmpty(action) && action.equals("smsCodeLogin")) {
            builder.addEncodedPathSegment("verificationCode")
                    .addEncodedQueryParameter("action", "loginOrRegister")
                    .addEncodedQueryParameter("channel", "sms");
        } else if ("userDestroyPhoneVerify".equals(action)) { // 手机号注销
            builder.addEncodedPathSegment("verificationCode")
                    .addEncodedQueryParameter("action", "userDestroyPhoneVerify")
                    .addEncodedQueryParameter("channel", "sms");
        }
        else {
            builder.addEncodedPathSegment("verificationCode")
                    .addEncodedQueryParameter("action", "register")
                    .addEncodedQueryParameter("channel", action);
        }

        // Added only when the flag is set; otherwise no customizedkey parameter appears at all.
        if (isCustomizedKey) {
            builder.addEncodedQueryParameter(CUSTOMIZED_KEY_PARAM, customizedKey);
        }

        return builder.toString();
    }

    /**
     * Always action resetpwd with the caller's channel.
     */
    public String getResetPasswordUrl(String channel, boolean isCustomizedKey, String customizedKey) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegment("verificationCode")
                .addEncodedQueryParameter("action", "resetpwd")
                .addEncodedQueryParameter("channel", channel);

        if (isCustomizedKey) {
            builder.addEncodedQueryParameter(CUSTOMIZED_KEY_PARAM, customizedKey);
        }

        return builder.toString();
    }


    /**
     * Concatenated onto the text of the newBuilder root, which already ends in "/". Only "+" in
     * the phone is escaped, to "%2B", so it is not read as a space; the code and key are inserted
     * as-is.
     */
    public String getVerificationCodeByPhoneUrl(String phone, String verificationCode) {
        return newBuilder().toString() + String.format("/verificationCode?phone=%s&verificationCode=%s&%s=%s",
                phone.replace("+", "%2B"),
                verificationCode,
                SECURITY_KEY_PARAM,
                RestManager.getSecurityKey()
        );
    }


    /**
     * No security key here; the customized key is always sent.
     */
    public String getRegisterUrl(String customizedKey) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegment("register")
                .addEncodedQueryParameter(CUSTOMIZED_KEY_PARAM, customizedKey);
        return builder.toString();
    }

    /**
     * Path "/friendInvite/<userId>" from the static id.
     */
    public String getFriendInviteUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegment("friendInvite")
                .addEncodedPathSegment(String.valueOf(getUserId()))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Path "friendreq/<own id>/contacts/<contactId>", e.g. user 5 and contact 9 give
     * "/friendreq/5/contacts/9".
     */
    public String getFriendContactsUrl(long contactId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("friendreq/%s/contacts/%s", getUserId(), contactId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * The trailing "/" adds an empty last segment, so the path ends in "/password/".
     */
    public String getPasswordUrl(String customizedKey) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("password/")
                .addEncodedQueryParameter(CUSTOMIZED_KEY_PARAM, customizedKey);
        return builder.toString();
    }

    /**
     * deviceSn fills both deviceId and deviceSn; String.valueOf turns a null serial into "null" in
     * deviceId.
     */
    public String getBindDeviceUrl(String deviceSn) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("users/%s/bindDevice", getUserId()))
                .addEncodedQueryParameter(DEVICE_ID_KEY, String.valueOf(deviceSn))
                .addEncodedQueryParameter(DEVICE_SN_KEY, deviceSn)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * deviceType is appended after the security key, and only when non-empty.
     */
    public String getBindDeviceWithTypeUrl(long deviceId, String deviceSn, String deviceType) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("users/%s/bindDevice", getUserId()))
                .addEncodedQueryParameter(DEVICE_ID_KEY, String.valueOf(deviceId))
                .addEncodedQueryParameter(DEVICE_SN_KEY, deviceSn)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());

        if (StringUtils.isNotEmpty(deviceType)) {
            builder.addEncodedQueryParameter(DEVICE_TYPE_KEY, deviceType);
        }

        return builder.toString();
    }

    /**
     * The login key goes out under the parameter name "k".
     */
    public String getActLoginUrl(String key, String platform) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("act/login")
                .addEncodedQueryParameter(KEY_LOGIN_KEY, key)
                .addEncodedQueryParameter(PLATFORM_KEY, platform)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Start and end times are passed as the given text.
     */
    public String getScheduledEventUrl(String startTime, String endTime) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("meetingSchduler/getNewScheduledEvent")
                .addEncodedQueryParameter(UrlManager.KEY_START_TIME, startTime)
                .addEncodedQueryParameter(UrlManager.KEY_END_TIME, endTime)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());

        return builder.toString();
    }


    public String getCircleOfNemoUrl( long nemoId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("circleofnemo/%s", nemoId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Path "circleofnemo/<nemoId>/member/<uid>" with the type as a query value.
     */
    public String getCircleMemberUrl( long nemoId, long uid, String type) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("circleofnemo/%s/member/%s", nemoId, uid))
                .addEncodedQueryParameter("type", type)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    public String getBindDeviceByCodeUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("users/%s/bindDeviceByCode", getUserId()))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }
    /**
     * The static user id comes first and the argument second, e.g. static 5 and argument 9 give
     * "/remove_metadata/5/9".
     */
    public String getRemoveMetadataUrl(long userId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("remove_metadata/%s/%s", getUserId(), userId))
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Shares its path with getInviteFriendUrl; only accept=yes tells the two apart.
     */
    public String getAcceptFriendUrl(String contactId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("friend/%s/contacts/%s", getUserId(), contactId))
                .addEncodedQueryParameter("accept", "yes")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Same path as getAcceptFriendUrl, marked with methodBy=invitation instead.
     */
    public String getInviteFriendUrl(String contactId) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(String.format("friend/%s/contacts/%s", getUserId(), contactId))
                .addEncodedQueryParameter("methodBy", "invitation")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Same base rule as the other log-server URLs, with the checks written in the opposite order.
     */
    public String getEventReportUrl() {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getLogServer());
            if(url == null) {
                builder = newBuilder();
            } else {
                builder = url.newBuilder();
            }
        } else {
            builder = newBuilder();
        }

        builder.addEncodedPathSegments("eventReport");
        builder.addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * Unlike getNemoConfigHelpPageUrl, falls back to the default server root and adds the security
     * key to either base.
     */
    public String getNemoConfigHelpSecureUrl() {
        HttpUrl.Builder builder;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getNemoConfigHelpPageUrl())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getNemoConfigHelpPageUrl());
            if (url != null) {
                builder = url.newBuilder();
            } else {
                builder = null;
            }
        } else {
            builder = null;
        }

        if (builder == null) {
            builder = newBuilder();
        }

        builder.addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * The explicit port 80 equals the http default and so is omitted; "logout.php" is appended to
     * either base.
     */
    public String getBbsLogoutUrl() {
        HttpUrl.Builder builder = null;
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getBbs())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getBbs());
            if (url != null) {
                builder = url.newBuilder();
            }
        }
        if (builder == null) {
            builder = new HttpUrl.Builder().scheme("http").host(DEFAULT_BBS_HOST).port(80);
        }
        builder.addEncodedPathSegment("logout.php");
        return builder.toString();
    }


    /*need securityKey*/
    public String getCloudConfPageUrl(String cloudConfNo) {
        // The trailing "/" leaves the path as "/page/cloudConf/" ahead of the query.
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("page/cloudConf/")
                .addEncodedQueryParameter("roomId", cloudConfNo)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * A parsable config URL is used with its own path; only the fallback gets
     * "page/cloudMeetingRoom/". cloudConfNo and the key go onto either base.
     */
    public String getCloudMeetingRoomUrl(String cloudConfNo) {

        HttpUrl.Builder builder;
        if (serverConfig == null || !StringUtils.isNotEmpty(serverConfig.getCloudMeetingRoom())) {
            builder = newBuilder().addEncodedPathSegments("page/cloudMeetingRoom/");
        } else {
            HttpUrl url = HttpUrl.parse(serverConfig.getCloudMeetingRoom());
            if (url == null) {
                builder = newBuilder().addEncodedPathSegments("page/cloudMeetingRoom/");
            } else {
                builder = url.newBuilder();
            }
        }
        builder.addEncodedQueryParameter("cloudConfNo", cloudConfNo)
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();
    }

    /**
     * "" when no parsable config URL exists; there is no default-host fallback here.
     */
    public String getAppInviteMeetingUrl(String meetingId) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getAppInviteMeetingUrl())) {
            HttpUrl url = HttpUrl.parse(serverConfig.getAppInviteMeetingUrl());
            if (url != null) {
                HttpUrl.Builder urlBuild = url.newBuilder();
                return urlBuild
                        .addEncodedQueryParameter("scheduledMeetingId", meetingId)
                        .addEncodedQueryParameter(UrlManager.SECURITY_KEY_PARAM, RestManager.getSecurityKey())
                        .toString();
            }
        }
        return "";
    }

    /**
     * The config server text and the path are joined by plain concatenation, without parsing;
     * otherwise a fixed address is used. The three methods below follow the same rule.
     */
    public String getMatrixUserInfoUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer()))
            return serverConfig.getMatrixApplicationServer() + "/ai/face/user-info";
        else
            return "https://matrix.meeting.example/ai/face/user-info";
    }

    public String getMatrixUsersInfoUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer()))
            return serverConfig.getMatrixApplicationServer() + "/ai/face/usersInfo";
        else
            return "https://matrix.meeting.example/ai/face/usersInfo";
    }

    public String getMatrixAddUpdateUserUrl() {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer()))
            return serverConfig.getMatrixApplicationServer() + "/ai/face/addUpdateUser";
        else
            return "https://matrix.meeting.example/ai/face/addUpdateUser";
    }

    /**
     * uid is appended to the query as a decimal number.
     */
    public String getMatrixUserImageUrl(long uid) {
        if (serverConfig != null && StringUtils.isNotEmpty(serverConfig.getMatrixApplicationServer())) {
            return serverConfig.getMatrixApplicationServer() + "/ai/face/userImageUrl?userId=" + uid;
        }else {
            return "https://matrix.meeting.example/ai/face/userImageUrl?userId=" + uid;
        }
    }

    /**
     * Same value as the static getHost.
     */
    public String getHostName(){
        return host.get();
    }

    /**
     * addQueryParameter fully encodes the search text, so spaces or "&" in it cannot break the
     * query; the finished URL is logged.
     */
    public String searchDeviceUrl(String search){

        HttpUrl.Builder builder = newBuilder();

        String url = builder
                .addEncodedPathSegments("device/search")
                .addQueryParameter("key", search)
                .toString();
        L.i(TAG, "searchDevice:"+url);
        return url;
    }


    /**
     * 获取微信小程序分享二维码接口地址
     */
    public String getWxQrCodeUrl(String host, String shareCode) {
        // Plain concatenation with no parsing or encoding; shareCode goes in as given.
        return host + "/api/rest/v1/wx/corp/meeting/qrcode?shareCode=" + shareCode;
    }

    /**
     * Same base rule as the other log-server URLs, giving the path "/external/api/rest/v3/en".
     */
    public String getExternalUrl() {
        HttpUrl.Builder builder;
        if (serverConfig == null || !StringUtils.isNotEmpty(serverConfig.getLogServer())) {
            builder = newBuilder();
        } else {
            HttpUrl url = HttpUrl.parse(serverConfig.getLogServer());
            if(url == null) {
                builder = newBuilder();
            } else {
                builder = url.newBuilder();
            }
        }
        builder.addEncodedPathSegments("external")
                .addEncodedPathSegments("api/rest/v3/en")
                .addEncodedQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();

    }


    /**
     * 反馈接口
     */
    public String getFeedbackUrl() {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("api/rest/msg/push/v3/action/feedback");
        // addQueryParameter encodes the whole key, unlike the encoded variant the other builders
        // use.
        builder.addQueryParameter(SECURITY_KEY_PARAM, RestManager.getSecurityKey());
        return builder.toString();

    }


    /**
     * Returns null without a config; a null access server becomes the text "null" through
     * String.valueOf. All values are joined raw, and userId is sent as "android:" plus the static
     * id.
     */
    public String getChatWebSocketUrl(String meetingId, String conferenceNo, String mpvc) {
        String url = null;
        if (serverConfig != null) {
            StringBuilder value = new StringBuilder(String.valueOf(serverConfig.getAccessServer()));
            value.append("/im/ws/chat")
                    .append("?").append("meetingId").append("=").append(meetingId)
                    .append("&")
                    .append("userId").append("=").append("android:" + getUserId())
                    .append("&")
                    .append("source").append("=").append("android")
                    .append("&")
                    .append(UrlManager.SECURITY_KEY_PARAM).append("=").append(RestManager.getSecurityKey())
                    .append("&")
                    .append("conferenceNo").append("=").append(conferenceNo)
                    .append("&")
                    .append("mpvc").append("=").append(mpvc);
            url = value.toString();
        }
        return url;
    }

    /**
     * path is split on "/" and each piece is taken as already encoded.
     */
    public String getPathUrl(String path) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments(path);
        return builder.toString();
    }

    /**
     * account is fully encoded by addQueryParameter; no security key is added.
     */
    public String getEnterpriseConfigUrl(String account) {
        HttpUrl.Builder builder = newBuilder();
        builder.addEncodedPathSegments("iauth/account/enterprise/config");
        builder.addQueryParameter("account", account);
        return builder.toString();
    }

    /**
     * The scheme used at class load and restored by resetDefaults.
     */
    private static String getDefaultScheme() {
        return "https";
    }
    /**
     * Used only by the getVodPubUrl fallback.
     */
    public static String getPlainScheme() {
        return "http";
    }
}
