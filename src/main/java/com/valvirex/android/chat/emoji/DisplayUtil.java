/*
 * Static helpers for screen size, dp and px conversion, a default keyboard height and the status
 * bar height. init must run first, because the other methods read the metrics or resources it
 * caches and throw NullPointerException until then. getDefaultKeyboardHeight is the exception: it
 * returns 0 before init.
 */
package com.valvirex.android.chat.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valvirex.android.R;

import java.lang.reflect.Field;

public class DisplayUtil {

    private static DisplayMetrics metrics;
    private static final float HALF_PIXEL = 0.5f;
    private static int keyboardHeight;
    private static Resources resources;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        resources=context.getResources();
        keyboardHeight= context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    public static int getDefaultKeyboardHeight(){
        return keyboardHeight;
    }

    public static float getDensity() {
        return metrics.density;
    }

    /**
     * dp to px
     *
     * @param dpValue dp value
     * @return px value
     */
    public static int dpToPx(int dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 19 dp at density
        // 2.75 is 52.25 + 0.5 = 52.75, truncated to 52.
        return (int) (dpValue * metrics.density + HALF_PIXEL);
    }

    /**
     * dp to px
     *
     * @param dpValue dp value
     * @return px value
     */
    public static float dpToPxF(float dpValue) {
        // No rounding, for callers that need fractional pixels.
        return dpValue * metrics.density;
    }

    /**
     * px to dp
     *
     * @param pxValue px value
     * @return dp value
     */
    public static int pxToDp(int pxValue) {
        // Rounded the same way: 100 px at density 3 is 33.33 + 0.5, which truncates to 33.
        return (int) (pxValue / metrics.density + HALF_PIXEL);
    }

    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        // Fallback used when the lookup below fails.
        statusBarHeight = dpToPx(19);
        try {
            // read the system status bar height through the internal dimen resource
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds a resource id, read as an int through its string form and then
            // resolved to pixels with the resources cached by init.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = resources.getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
