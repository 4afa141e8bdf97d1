/*
 * Detects the device ROM and vendor from system properties and Build.MANUFACTURER, and checks
 * whether an intent has a matching activity. Properties are read by running getprop as a child
 * process and taking its first output line, so each property-based check starts one process.
 */
package com.jalrovik.overlay.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class RomUtils {
    private static final String TAG = "RomUtils";

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character and parses the rest, so "V10" gives 10. An empty value
                // makes substring throw, which is caught and gives -1, as does a null property.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Log.e(TAG, "get miui version code error, version : " + version);
                // fall down
            }
        }
        return -1;
    }

    /**
     * Returns null when the command cannot be run or read; otherwise returns the first line, which
     * readLine also gives as null if nothing was printed.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try
        {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        }
        finally
        {
            // Runs on both paths to stop the child process and close the reader.
            if (p != null)
            {
                p.destroy();
            }
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public static boolean isMiui() {
        // Null and empty both count as not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String displayId = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(displayId)) {
            return false;
        }
        // Only the second test lowercases first, so a display id such as "Flyme 6.1" matches
        // there.
        return displayId.contains("flyme") || displayId.toLowerCase().contains("flyme");
    }

    public static boolean isVivo() {
        // Lowercasing makes the match ignore case, so "VIVO" and "vivo" both match.
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
