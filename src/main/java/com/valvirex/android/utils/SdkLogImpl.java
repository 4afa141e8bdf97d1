/*
 * Sets up the logging of the native call SDK and forwards application log lines to it. initSdkLog
 * builds a parameter map holding platform, OS and software versions, device model, log file path
 * and folders, debug level and file count. It serialises the map to JSON and passes it to
 * CallSdkJni under "initSDK". log masks key and signature values in each non-empty line and sends
 * the line under "uilog", prefixed with the numeric level. A single instance is created eagerly
 * and shared through getInstance.
 */
package com.valvirex.android.utils;

import android.log.ISdkLog;
import android.log.LogLevel;
import android.log.LogSettings;
import android.os.Build;

import com.valvirex.json.JsonHelper;
import com.jalrovik.net.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import vulture.module.call.sdk.CallSdkJni;

/**
 * sdk相关的日志在这里统一配置
 */
public class SdkLogImpl implements ISdkLog {

    private static SdkLogImpl instance = new SdkLogImpl();

    private SdkLogImpl(){

    }

    public static SdkLogImpl getInstance(){
        return instance;
    }

    /**
     * 初始化sdk日志
     * @param swVersion 软件版本
     */
    public void initSdkLog(String swVersion){
        CallSdkJni.invokeSdk("initSDK", getInitSdkLogParams(swVersion));
    }

    /**
     * sdk日志配置
     * @param swVersion 软件版本
     * @return JSON格式的初始化参数
     */
    private String getInitSdkLogParams(String swVersion){
        File folder = LogSettings.getFolderFile();
        // The log file lives in LogSettings' folder under LogSettings' file name. The same folder
        // is also passed as the debug and SDK folders below.
        String logPath = new File(folder, LogSettings.getFileName()).getAbsolutePath();
        //填写初始化的参数
        Map<String,Object> params = new HashMap<>(16);
        params.put("sysType", "SYS_TYPE_ANDROID_APP");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("swVersion", swVersion);
        // Brand and model are joined with no separator between them.
        params.put("deviceModel", Build.BRAND+Build.MODEL);
        params.put("logPath", logPath);
        params.put("logLevel", LogLevel.LogLevel_Debug);
        params.put("mpDebugFolder", folder.getAbsolutePath());
        params.put("sdkFolder", folder.getAbsolutePath());

        //日志文件个数
        params.put("logFileNum", 10);

        return JsonHelper.toJson(params);

    }

    /**
     * 日志处理函数，写入前隐去securityKey和sign
     * @param logLevel 日志级别
     * @param log 日志内容
     */
    @Override
    public void log(LogLevel logLevel, String log) {
        if(!StringUtils.isEmpty(log)) {
            // The patterns run in a set order. First the quoted comma form is masked, then the
            // JSON colon form. Next comes a form with escaped quotes, which replaces a fixed 47
            // characters after the colon. Last come query-style values, replacing a fixed 43
            // characters after securityKey= and 44 after sign=. The lazy .*? stops at the first
            // closing quote. The fixed-length patterns do not match when fewer characters remain,
            // and the text is then left as is.
            log = log.replaceAll("\"securityKey\",\".*?\"", "\"securityKey\",\"******\"");
            log = log.replaceAll("\"securityKey\":\".*?\"", "\"securityKey\":\"******\"");
            log = log.replaceAll(".\"securityKey.\":.{47}", "\"securityKey\":\"******\"");
            log = log.replaceAll("securityKey=.{43}", "securityKey=******");
            log = log.replaceAll("sign=.{44}", "sign=******");
            // Example: a level whose getValue is 3, with the line "hello", is sent as "3,hello".
            CallSdkJni.invokeSdk("uilog", logLevel.getValue() + "," + log);
        }
    }
}
