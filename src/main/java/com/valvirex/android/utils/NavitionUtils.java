/*
 * Decides whether a visible bottom navigation bar is present. It first asks the window manager
 * service, via reflection, whether the device has a bar at all. If it does, it reads a
 * brand-specific global setting; a nonzero value means gesture navigation has replaced the bar, so
 * the answer becomes false.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NavitionUtils {

    /**
     * 是否存在底部导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = deviceHasNavigationBar();
        if (hasNavigationBar) {//设备支持底部导航栏才需要做额外判断
            boolean gestureEnabled = navigationGestureEnabled(context);
            if (gestureEnabled) {
                return false;
            } else {//不是手势控制导航栏
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * 判断是不是手势控制底部导航栏
     */
    private static boolean navigationGestureEnabled(Context context) {
        // When the setting is absent the default 0 is used, so the bar counts as shown.
        int val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
        return val != 0;
    }


    /**
     * Picks the settings key from Build.BRAND, ignoring case except for the exact "HONOR" match.
     * An empty or unrecognised brand falls back to "navigationbar_is_min".
     */
    private static String getDeviceInfo() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return "navigationbar_is_min";
        }
        if (brand.equalsIgnoreCase("HUAWEI") || "HONOR".equals(brand)) {
            return "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("samsung")) {
            return "navigationbar_hide_bar_enabled";
        } else {
            return "navigationbar_is_min";
        }
    }

    /**
     * 判断当前设备底部是否有导航栏
     */
    public static boolean deviceHasNavigationBar() {
        // Reflects into a hidden framework class. Any failure, such as a missing class or method
        // or blocked access, is caught and leaves the result false, which makes hasNavigationBar
        // return false as well.
        boolean hasNavigationBar = false;
        try {
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Method m = c.getDeclaredMethod("getWindowManagerService");
            m.setAccessible(true);
            Object wm = m.invoke(null);
            Method method = wm.getClass().getDeclaredMethod("hasNavigationBar");
            method.setAccessible(true);
            hasNavigationBar = (boolean) method.invoke(wm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}
