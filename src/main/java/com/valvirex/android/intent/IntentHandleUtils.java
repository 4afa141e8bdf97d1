/*
 * Recognises launch intents that carry a call link, either as a data URI with one of two custom
 * schemes or as a launchParam extra that may be Base64, and copies the link's parameters (room,
 * password, names, login data, mute flags, server) into the extras of a call intent.
 * packIntentData reads key=value pairs from the text after "://", while packSchemaWxLocalData
 * reads a Base64 JSON object from the URI's param query parameter. Both can end in
 * regexServerPort, which either stores a new host and ports and reinitialises the network managers
 * or swaps the server only temporarily. isXySchema gates packIntentData, and isSchemaLogin reports
 * whether a link carries both a login token and a login path.
 */
package com.valvirex.android.intent;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.utils.Base64Util;

import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.utils.CommonUtils;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * handle schema intent data
 */
public class IntentHandleUtils {

    private static final String TAG = "IntentHandleProxy";

    private static final String SCHEME_PUBLIC = "jalrovik";
    private static final String SCHEME_PRIVATE = "jalrovik-private";
    private static final String URL_CONTENT_ACCESSSERVER = "accessServer=";
    private static final String URL_CONTENT_HTTPPORT = "httpPort=";
    private static final String URL_CONTENT_HTTPSPORT = "httpsPort=";
    private static final String URL_CONTENT_NUMBER = "number=";
    private static final String URL_CONTENT_NAME = "displayName=";
    private static final String URL_CONTENT_TOPIC = "topic=";
    private static final String URL_CONTENT_PWD = "pwd=";
    private static final String URL_CONTENT_USERNAME = "username=";
    private static final String URL_CONTENT_USERPWD = "userpwd=";
    private static final String URL_CONTENT_LOGIN_PATH = "loginPath=";
    private static final String URL_CONTENT_LOGIN_TYPE = "loginType=";
    private static final String URL_CONTENT_LOGIN_TOKEN = "loginToken=";
    private static final String URL_CONTENT_QUITWHENCALLFINISH = "quitWhenCallFinish=";
    private static final String URL_CONTENT_WITHMCUDETECT = "withMcuDetect=";
    /**
     * Separator between key=value pairs; parseValueByKey cuts each value at the first one.
     */
    private static final String URL_CONTENT_SPLISH = "&";
    private static final String URL_CONTENT_UID = "uid=";
    /**
     * Extra whose value, Base64 or plain, holds a whole link; in packIntentData it takes
     * precedence over the intent's data URI.
     */
    private static final String WXLOCAL_SCHEMA = "launchParam";
    /**
     * packIntentData returns false for any link text that contains both this marker and
     * WX_WORK_PARAMS.
     */
    private static final String WX_WORK_LOCAL = "wxworklocal";
    private static final String WX_WORK_PARAMS = "param";

    /**
     * check the intent data is valid url or not
     */
    public static boolean isXySchema(Intent intent) {
        if (intent == null) {
            return false;
        }
        

        // Intents re-delivered when the task is relaunched from the recent-apps list are ignored,
        // so an old link is not acted on a second time.
        if ((intent.getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return false;
		}


        // The extra is checked before the data URI. Any decoded text containing "jalrovik" counts,
        // and that also covers the private scheme name. An extra without it still falls through to
        // the URI check.
        if (intent.hasExtra(WXLOCAL_SCHEMA)) {
            String launchParam = intent.getStringExtra(WXLOCAL_SCHEMA);
            //直接判断launchParam参数中是否包含xylink字符串
            if (Base64Util.isBase64(launchParam)) {
                launchParam = Base64Util.decodeBase64OrDefault(launchParam, "");
            }
            if (!TextUtils.isEmpty(launchParam) && launchParam.contains("jalrovik")) {
                return true;
            }
        }

        Uri data = intent.getData();

        if (data != null) {
            String scheme = data.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if(SCHEME_PUBLIC.equals(scheme) || SCHEME_PRIVATE.equals(scheme)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True only for a custom-scheme URI whose param query parameter is Base64 JSON holding a
     * non-empty loginToken and loginPath. Unlike isXySchema, it ignores the launchParam extra.
     */
    public static boolean isSchemaLogin (Intent intent) {
        if (intent == null) {
            return false;
        }
        

        if ((intent.getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return false;
		}


        Uri data = intent.getData();

        if (data != null) {
            String scheme = data.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if(SCHEME_PUBLIC.equals(scheme) || SCHEME_PRIVATE.equals(scheme)){
                    String param = data.getQueryParameter("param");
                    L.i(TAG, "param present: " + !TextUtils.isEmpty(param));
                    // A param that is not Base64 gives false without any attempt to parse it.
                    if (Base64Util.isBase64(param)) {
                        String paramJson = Base64Util.decodeBase64OrDefault(param, "");
                        try {
                            JSONObject jsonObject = new JSONObject(paramJson);

                            // optString gives empty text for a missing key, so a missing token or
                            // path makes the check fail.
                            String loginToken = jsonObject.optString("loginToken");
                            String loginPath = jsonObject.optString("loginPath");
                            if (!TextUtils.isEmpty(loginPath) && !TextUtils.isEmpty(loginToken)) {
                                return true;
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * pack the schema data of getIntent into callIntent
     */
    public static void packIntentData(Activity activity, @NonNull Intent callIntent, Intent getIntent) {
        // Passes enableConfigServer as false, so a server address in the link is never applied,
        // and the boolean result is dropped.
        packIntentData(activity,callIntent,getIntent,false);
    }

    /**
     * pack the schema data of getIntent into callIntent
     * enable config server address
     */
    public static boolean  packIntentData(Activity activity, @NonNull Intent callIntent, Intent getIntent,boolean enableConfigServer) {
        // Returns false when the intent is not a link, when it is a work-local link, or when no
        // link text is found. It returns true as soon as link text exists, even if that text has
        // no "://" and so adds no extras.
        String urlString = "";

        L.i(TAG, "normal intent data start");

        if (!isXySchema(getIntent)) {
           return false;
        }

        AppVersionPreference appVersionPreference = new AppVersionPreference(activity);
        Uri uri = getIntent.getData();
        if (uri != null) {
            urlString = uri.toString();
        }
        // When present, the launchParam extra replaces the URI text even if the intent also has a
        // data URI.
        if (getIntent.hasExtra(WXLOCAL_SCHEMA)) {
            urlString = getIntent.getStringExtra(WXLOCAL_SCHEMA);
            L.i(TAG, "urlString present: " + !TextUtils.isEmpty(urlString));
            if (Base64Util.isBase64(urlString)) {
                urlString = Base64Util.decodeBase64OrDefault(urlString, "");
            }
        }

        // A link carrying both markers is declined here, before any extras are written.
        if(urlString.contains(WX_WORK_LOCAL) && urlString.contains(WX_WORK_PARAMS)){
            return false;
        }

        if (!TextUtils.isEmpty(urlString)) {
            String[] result = urlString.split("://", 2);
            if (result.length >= 2) {
                String actionString = result[1];
                callIntent.putExtra("actionString", actionString);
                callIntent.putExtra("fromSchema", true);
                String accessServer = parseValueByKey(actionString,URL_CONTENT_ACCESSSERVER);
                String httpPort = parseValueByKey(actionString,URL_CONTENT_HTTPPORT);
                String httpsPort = parseValueByKey(actionString,URL_CONTENT_HTTPSPORT);
                String autoAudioMute = parseValueByKey(actionString, "autoAudioMute=");
                String autoVideoMute = parseValueByKey(actionString, "autoVideoMute=");
                // Boolean.parseBoolean returns false for null or for anything other than "true"
                // (ignoring case), so a missing flag defers to the local preference.
                boolean autoVideoMuteVal = Boolean.parseBoolean(autoVideoMute);
                boolean autoAudioMuteVal = Boolean.parseBoolean(autoAudioMute);
                // 如果配置增加静音选项，那么关闭麦克风开关，那么需要设置为Mute
                callIntent.putExtra("autoAudioMute",
                        String.valueOf(autoAudioMuteVal || appVersionPreference.isEnableMuteMic()));
                // Each source can only switch muting on, because the link value is ORed with the
                // preference. The result is stored as the text "true" or "false", not as a boolean
                // extra.
                callIntent.putExtra("autoVideoMute",
                        String.valueOf(autoVideoMuteVal || appVersionPreference.isEnableCloseCamera()));
                // Keys absent from the link are stored as null extras, because parseValueByKey
                // returns null for a missing key.
                callIntent.putExtra("quitWhenCallFinish",parseValueByKey(actionString,URL_CONTENT_QUITWHENCALLFINISH));
                callIntent.putExtra("anonymousCall",true);
                callIntent.putExtra("roomNumber",parseValueByKey(actionString,URL_CONTENT_NUMBER));
                String pwd = parseValueByKey(actionString,URL_CONTENT_PWD);
                // The password, username and user password accept either Base64 or plain text, and
                // the Base64 test decides which form is stored.
                if (Base64Util.isBase64(pwd)) {
                    callIntent.putExtra("roomPwd", Base64Util.decodeBase64OrDefault(parseValueByKey(actionString,URL_CONTENT_PWD), ""));
                } else {
                    callIntent.putExtra("roomPwd", parseValueByKey(actionString,URL_CONTENT_PWD));
                }
                callIntent.putExtra("isVirtualConference", true);
                // The display name and topic always go through Base64 decoding with empty text as
                // the default, and the name is then passed to ellipsisEnd with a limit of 150.
                callIntent.putExtra("virtualConferenceName",
                        CommonUtils
                                .ellipsisEnd(Base64Util.decodeBase64OrDefault(parseValueByKey(actionString,URL_CONTENT_NAME), ""),
                                        150));
                callIntent.putExtra("topic", Base64Util
                        .decodeBase64OrDefault(parseValueByKey(actionString,URL_CONTENT_TOPIC), ""));
                callIntent.putExtra("accessServer",parseValueByKey(actionString,URL_CONTENT_ACCESSSERVER));
                String username = parseValueByKey(actionString,URL_CONTENT_USERNAME);
                if (Base64Util.isBase64(username)) {
                    callIntent.putExtra("username",Base64Util.decodeBase64OrDefault(username,""));
                } else {
                    callIntent.putExtra("username", parseValueByKey(actionString,URL_CONTENT_USERNAME));
                }
                String userpwd = parseValueByKey(actionString,URL_CONTENT_USERPWD);
                if (Base64Util.isBase64(userpwd)) {
                    callIntent.putExtra("userpwd",Base64Util.decodeBase64OrDefault(userpwd,""));
                } else {
                    callIntent.putExtra("userpwd", parseValueByKey(actionString,URL_CONTENT_USERPWD));
                }
                callIntent.putExtra("loginToken",parseValueByKey(actionString,URL_CONTENT_LOGIN_TOKEN));
                callIntent.putExtra("loginPath",parseValueByKey(actionString,URL_CONTENT_LOGIN_PATH));
                callIntent.putExtra("loginType",parseValueByKey(actionString,URL_CONTENT_LOGIN_TYPE));
                callIntent.putExtra("withMcuDetect",parseValueByKey(actionString,URL_CONTENT_WITHMCUDETECT));
                callIntent.putExtra("uid", parseValueByKey(actionString,URL_CONTENT_UID));

                // The server is replaced only when the caller asked for it and the link names a
                // host, and even then only temporarily, since saveServer is passed as false.
                if (!TextUtils.isEmpty(accessServer) && enableConfigServer) {
                    regexServerPort(activity, accessServer, httpPort, httpsPort, false);
                }
            }

            return true;
        }
        return false;
    }


    /**
     * 模拟的wxlocal schema 解析
     */
    public static void packSchemaWxLocalData(Activity activity, Intent callIntent, Intent getIntent,boolean saveServer) {
        // Reads the parameters from a Base64 JSON object in the URI's param query parameter
        // instead of key=value text, and does not check isXySchema first. A non-Base64 param or
        // malformed JSON leaves callIntent unchanged, because the parse happens before any extra
        // is written.
        L.i(TAG, "wx local intent data start");
        Uri uri = getIntent.getData();
        if (uri != null) {
            String param = uri.getQueryParameter("param");
            if (Base64Util.isBase64(param)) {
                String paramJson = Base64Util.decodeBase64OrDefault(param, "");
                try {
                    L.i(TAG, "parse wxworklocal schema data");
                    JSONObject jsonObject = new JSONObject(paramJson);
                    String httpPort = jsonObject.optString("httpPort");
                    String httpsPort = jsonObject.optString("httpsPort");
                    String accessServer = jsonObject.optString("accessServer");
                    // serverAddress is built only for the log line; missing fields appear in it as
                    // empty text.
                    String serverAddress = "accessServer=" + accessServer + "&httpPort=" + httpPort + "&httpsPort=" + httpsPort;
                    L.i(TAG, "serverAddress: " + serverAddress);
                    String loginToken = jsonObject.optString("loginToken");
                    String loginPath = jsonObject.optString("loginPath");
                    String loginType = jsonObject.optString("loginType");
                    L.i(TAG, "loginPath: " + loginPath + " loginType: " + loginType);
                    callIntent.putExtra("loginToken", loginToken);
                    callIntent.putExtra("loginPath", loginPath);
                    callIntent.putExtra("loginType", loginType);
                    // Unlike packIntentData, absent keys become empty strings through optString,
                    // not null, and the name is read from the lower-case key "displayname".
                    callIntent.putExtra("roomNumber", jsonObject.optString("number"));
                    callIntent.putExtra("isVirtualConference", true);
                    String displayname = jsonObject.optString("displayname");
                    callIntent.putExtra("virtualConferenceName", CommonUtils.ellipsisEnd(displayname, 150));
                    String pwd = jsonObject.optString("pwd");
                    String topic = jsonObject.optString("topic");
                    if (Base64Util.isBase64(pwd)) {
                        callIntent.putExtra("roomPwd", Base64Util.decodeBase64OrDefault(pwd, ""));
                    } else {
                        callIntent.putExtra("roomPwd", pwd);
                    }
                    // The topic is always Base64-decoded, while pwd is stored as plain text when
                    // it is not Base64.
                    callIntent.putExtra("topic", Base64Util.decodeBase64OrDefault(topic, ""));

                    // A mute value present in the JSON is stored as is and overrides the local
                    // preference in both directions. packIntentData instead ORs the two.
                    String autoVideoMute = jsonObject.optString("autoVideoMute");
                    AppVersionPreference versionPreference = new AppVersionPreference(activity);
                    // 数据中没有静音配置时使用本地配置
                    if (TextUtils.isEmpty(autoVideoMute)) {
                        callIntent.putExtra("autoVideoMute", String.valueOf(versionPreference.isEnableCloseCamera()));
                    } else {
                        callIntent.putExtra("autoVideoMute", autoVideoMute);
                    }

                    String autoAudioMute = jsonObject.optString("autoAudioMute");
                    if (TextUtils.isEmpty(autoAudioMute)) {
                        callIntent.putExtra("autoAudioMute", String.valueOf(versionPreference.isEnableMuteMic()));
                    } else {
                        callIntent.putExtra("autoAudioMute", autoAudioMute);
                    }

                    callIntent.putExtra("uid", jsonObject.optString("uid"));

                    // saveServer decides between storing the server permanently and replacing it
                    // temporarily.
                    if (!TextUtils.isEmpty(accessServer)) {
                        regexServerPort(activity, accessServer, httpPort, httpsPort,saveServer);
                    }
                } catch (JSONException e) {
                    L.i(TAG, "parse json got an error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * save server accessAddress,httpPort,httpsPort when saveServer is set,
     * skipping empty values; otherwise replace the server temporarily
     */
    private static void regexServerPort(Activity activity,String accessServer, String httpPort, String httpsPort,boolean saveServer) {

        // When saving, an empty value keeps its stored setting. The URL defaults are then reset
        // and the REST manager re-initialised, and both steps run even when all three values were
        // empty.
        if (saveServer) {
            if (!TextUtils.isEmpty(accessServer)) {
                ServerAddress.setHost(accessServer);
            }

            if (!TextUtils.isEmpty(httpPort)) {
                ServerAddress.setHttpPort(httpPort);
            }

            if (!TextUtils.isEmpty(httpsPort)) {
                ServerAddress.setHttpsPort(httpsPort);
            }

            UrlManager.resetDefaults();
            RestManager.getInstance().init2(activity);
        } else {
            // Empty ports are passed through unchanged on this path.
            AppConfigManager.getInstance().replaceServerTemporarily(accessServer,httpPort,httpsPort);
        }

    }

    /**
     * Returns the text after the first occurrence of key that is not preceded by a letter or
     * digit, up to the next '&', or null when the key is absent or nothing follows it. For
     * "uid=7&number=123" with key "number=", the match at index 6 follows '&' and gives "123". For
     * "userpwd=x&pwd=y" with key "pwd=", the match inside "userpwd=" is skipped because 'r'
     * precedes it, and the result is "y".
     */
    private static String parseValueByKey(String source, String key) {
        String target = null;
        int index = TextUtils.isEmpty(source) ? -1 : source.indexOf(key);
        // index > 0 lets a match at the very start pass without checking a preceding character,
        // and indexOf returning -1 ends the loop.
        while (index > 0 && Character.isLetterOrDigit(source.charAt(index - 1))) {
            index = source.indexOf(key, index + 1);
        }
        if (index >= 0) {
            String rest = source.substring(index + key.length());
            if (!rest.isEmpty()) {
                // A key followed directly by '&' gives empty text; for example, "pwd=&uid=1"
                // yields "" for "pwd=".
                target = rest.split(URL_CONTENT_SPLISH)[0];
            }
        }

        return target;
    }
}
