/*
 * Static helpers for screen geometry. The real display size comes from WindowManager, the
 * navigation bar and status bar heights come from system dimension resources, and notch detection
 * goes through device-specific reflection or system properties chosen by RomUtils.
 * getUsableScreenSize combines all of these, subtracting the notch (or the status bar) and the
 * navigation bar from the side that the current orientation makes relevant. The class keeps no
 * state, so every call queries the system again.
 */
package com.jalrovik.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.log.L;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalrovik.overlay.compat.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {
    private static final int DEFAULT_PADDING = 8;
    /**
     * The feature id passed to the reflective isFeatureSupport call in hasNotchAtVivo.
     */
    private static final int FT_NOTCH_FEATURE = 0x20;
    private static final String TAG = "ScreenUtil";

    /**
     * 获取可用屏幕宽度
     */
    public static int getScreenWidth(Activity activity) {
        // Runs the full usable-size calculation and keeps only the width, so asking for the width
        // and then the height repeats every system query.
        int[] wh = getUsableScreenSize(activity);
        return wh[0];
    }

    /**
     * 获取不需要考虑刘海区域的屏幕高度
     */
    public static int getScreenHeight(Activity activity) {
        int[] wh = getUsableScreenSize(activity);
        return wh[1];
    }

    /**
     * 是否全屏
     */
    public static boolean isFullScreen(Activity activity) {
        // The masked value equals FLAG_FULLSCREEN only when that flag is set on the window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 获取真实屏幕宽度
     */
    public static int getRealScreenWidth(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        // getRealSize reports the whole display, including the areas taken by system bars.
        Display display = ((WindowManager) (ctx.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * 获取屏幕的长边
     *
     * @return 宽或高的最大值
     */
    public static int getMaxScreenSide(Context ctx) {
        int width = getRealScreenWidth(ctx);
        int height = getRealScreenHeight(ctx);
        // Example: a 1080 by 2340 display returns 2340 in either orientation.
        return width > height ? width : height;
    }

    /**
     * 获取屏幕的短边
     */
    public static int getMinScreenSide(Context ctx) {
        int width = getRealScreenWidth(ctx);
        int height = getRealScreenHeight(ctx);
        // Example: a 1080 by 2340 display returns 1080 in either orientation.
        return width < height ? width : height;
    }

    /**
     * 获取屏幕高度，withNavigationBar为false时减去底部导航栏高度
     */
    public static int getAvailableHeight(Context context, boolean withNavigationBar) {
        if (context == null) {
            return 0;
        }
        int screenHeight = getRealScreenHeight(context);

        if (withNavigationBar) {
            return screenHeight;
        }

        // The bar height comes from the system dimension resource whether or not a bar is shown.
        // Example: 2340 minus 126 gives 2214.
        return screenHeight - getNavigationBarHeight(context);
    }

    /**
     * 获取屏幕真实高度
     */
    public static int getRealScreenHeight(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
        // A missing WindowManager service gives 0 instead of a height.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            return point.y;
        }
        return 0;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Context ctx) {
        Resources res = ctx.getResources();
        // The identifier is looked up by name in the android package, so the result is the
        // system's configured bar height, not a measurement of a bar on screen.
        return res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * 是否有底部导航栏
     */
    public static boolean hasNavigationBar(@NonNull Activity activity) {
        L.i(TAG, "isNavigationBarExist:" + activity);
        // A navigation bar is detected by finding a direct child of the decor view whose id
        // resource is named navigationBarBackground, so the result depends on the window having
        // added that view.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Children with View.NO_ID are skipped because getResourceEntryName cannot
                // resolve that id.
                if (vp.getChildAt(i).getId() != View.NO_ID) {
                    String id;
                    try {
                        id = activity.getResources().getResourceEntryName(vp.getChildAt(i).getId());
                    } catch (Resources.NotFoundException e) {
                        // Ids that do not belong to any resource throw here, and those children
                        // are skipped.
                        continue;
                    }
                    if ("navigationBarBackground".equals(id)) {
                        //返回存在底部导航栏
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取状态栏高度，获取失败时返回30dp
     */
    public static int getStatusBarHeight(Context context) {
        int height = getStatusBarHeightInternal(context);

        // 0 means the reflective lookup failed, so 30 dp is used instead. Example: at density 3
        // that is 90 px.
        if (height == 0) {
            return DensityUtil.dpToPx(context, 30);
        }

        return height;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeightInternal(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height field of the platform's internal dimension class by
            // reflection and uses its value as a resource id. Any failure in these steps is
            // printed and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 获取屏幕相关信息
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Comes from the system Resources, so it reflects the device display and ignores any
        // app-specific configuration.
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * 获取屏幕密度
     */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 是否有刘海
     */
    public static boolean hasNotch(Context context) {
        //不同厂商的判断
        if (RomUtils.isHuawei()) {
            return hasNotchAtHuawei(context);
        } else if (RomUtils.isMiui()) {
            return hasNotchAtMiui();
        } else if (RomUtils.isVivo()) {
            return hasNotchAtVivo(context);
        } else if (RomUtils.isOppo()) {
            return hasNotchAtOppo(context);
        } else {
            return false;
        }
    }

    /**
     * 获取刘海的高度
     */
    public static int getNotchHeight(Context context) {
        // Returns 0 when hasNotch is false. Each branch handles the same ROM that the matching
        // hasNotch branch checked.
        if (hasNotch(context)) {
            if (RomUtils.isHuawei()) {
                // 适配华为
                return getHuaweiNotchSize(context)[1];
            } else if (RomUtils.isVivo()) {
                // 适配Vivo
                return DensityUtil.dpToPx(27f);
            } else if (RomUtils.isOppo()) {
                // 适配Oppo
                return 80;
            } else if (RomUtils.isMiui()) {
                // 适配小米
                return getNotchHeightFromResource(context);
            }
        }

        return 0;
    }

    /**
     * MIUI 设备是否有刘海
     */
    private static boolean hasNotchAtMiui() {
        int result = 0;
        try {
            // Only a property that parses to exactly 1 counts as a notch. A missing or non-numeric
            // value throws NumberFormatException, is logged, and gives false.
            result = Integer.parseInt(RomUtils.getSystemProperty("ro.miui.notch"));
        } catch (NumberFormatException e) {
            L.i(TAG, "hasNotchAtMIUI :" + e.getMessage());
        }
        return result == 1;
    }

    /**
     * 从系统资源获取刘海高度
     */
    private static int getNotchHeightFromResource(Context context) {
        int notchHeight = 0;
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and the height then stays 0.
        if (resourceId > 0) {
            notchHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return notchHeight;
    }

    /**
     * Oppo 是否有异形区域
     */
    private static boolean hasNotchAtOppo(Context context) {
        // Answered by a package-manager system feature flag, so no reflection is needed for this
        // ROM.
        return context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /**
     * Vivo 是否有异形区域
     */
    private static boolean hasNotchAtVivo(Context context) {
        try {
            // Loads a device class by name and calls its static isFeatureSupport method. The class
            // object passed as the receiver is ignored for a static call. Any failure is logged
            // and the method returns false.
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(FtFeature, FT_NOTCH_FEATURE);
        } catch (ClassNotFoundException e) {
            L.e("Notch", "hasNotchAtVoio ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e("Notch", "hasNotchAtVoio NoSuchMethodException");
        } catch (Exception e) {
            L.e("Notch", "hasNotchAtVoio Exception");
        }
        return false;
    }

    /**
     * 华为手机是否存在刘海区域
     */
    private static boolean hasNotchAtHuawei(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            // A static hasNotchInScreen method reached by reflection. If the class or method is
            // missing, or the call fails, the result is false.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            L.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            L.e("Notch", "hasNotchAtHuawei Exception");
        }
        return false;
    }

    /**
     * 获取华为刘海区域大小
     */
    private static int[] getHuaweiNotchSize(Context context) {
        // The {0, 0} default is returned whenever the reflective call fails. The finally block
        // only logs.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            L.e(TAG, "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e(TAG, "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            L.e(TAG, "getNotchSizeAtHuawei Exception");
        } finally {
            L.i(TAG, "nothing to do~");
        }
        return ret;
    }

    /**
     * 计算可用屏幕区域，去除异形区域(刘海或状态栏)和底部导航栏
     *
     * @return 返回的宽高都是像素
     */
    public static int[] getUsableScreenSize(Activity activity) {
        int usableScreenWidth;
        int usableScreenHeight;
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, is handled as landscape and
        // adjusts the width.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏可见区域高度=屏幕的高度-刘海高度-底部导航栏高度
            usableScreenWidth = ScreenUtil.getRealScreenWidth(activity);
            usableScreenHeight = ScreenUtil.getRealScreenHeight(activity);
            //存在刘海，减去刘海的高度；刘海高度为0时减去状态栏的高度
            if (ScreenUtil.hasNotch(activity)) {
                int notchHeight = ScreenUtil.getNotchHeight(activity);
                if (notchHeight == 0) {
                    // Some devices report a notch but a height of 0; the status bar height is then
                    // subtracted instead. Example: 2340 minus 90 gives 2250.
                    usableScreenHeight -= ScreenUtil.getStatusBarHeight(activity);
                } else {
                    usableScreenHeight -= notchHeight;
                }
            }
            //存在底部导航栏，再减去底部导航栏的高度
            if (ScreenUtil.hasNavigationBar(activity)) {
                // Example in portrait: a 1080 by 2340 display with an 80 px notch and a 126 px bar
                // gives 1080 by 2134.
                usableScreenHeight -= ScreenUtil.getNavigationBarHeight(activity);
            }
        } else {
            //横屏可见区域宽度=屏幕的宽度-刘海高度-底部导航栏高度
            usableScreenHeight = ScreenUtil.getRealScreenHeight(activity);
            usableScreenWidth = ScreenUtil.getRealScreenWidth(activity);
            //存在刘海，减去刘海的宽度；刘海高度为0时减去状态栏的高度
            if (ScreenUtil.hasNotch(activity)) {
                int notchHeight = ScreenUtil.getNotchHeight(activity);
                if (notchHeight == 0) {
                    usableScreenWidth -= ScreenUtil.getStatusBarHeight(activity);
                } else {
                    // In landscape the notch sits on a short edge, so its height is taken from the
                    // width.
                    usableScreenWidth -= notchHeight;
                }
            }
            //存在底部导航栏，再减去底部导航栏的宽度
            if (ScreenUtil.hasNavigationBar(activity)) {
                // In landscape the bar height resource is subtracted from the width. Example: 2340
                // minus 80 minus 126 gives a usable width of 2134.
                usableScreenWidth -= ScreenUtil.getNavigationBarHeight(activity);
            }
        }

        return new int[]{usableScreenWidth, usableScreenHeight};
    }
}
