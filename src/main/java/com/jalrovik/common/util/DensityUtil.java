/*
 * Converts between dp or sp and pixels using the system display metrics, so the result does not
 * depend on any Context's configuration. Each result is truncated toward zero by the int cast.
 * Example: at density 2.75, 10 dp gives 27.5, which becomes 27.
 */
package com.jalrovik.common.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {
    /**
     * dp to px
     */
    public static int dpToPx(Context context, float dpVal) {
        return (int) (dpVal * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * sp to px
     */
    public static int spToPx(Context context, float spVal) {
        // scaledDensity includes the user's font scale, so sp results change with the font size
        // setting while dp results do not.
        return (int) (spVal * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /**
     * sp to px
     */
    public static int spToPx(float spVal) {
        return (int) (spVal * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /**
     * px to sp
     */
    public static int pxToSp(float pxVal) {
        return (int) (pxVal / Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /**
     * dp to px
     */
    public static int dpToPx(float dpVal) {
        return (int) (dpVal * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * px to dp
     */
    public static int pxToDp(float pxVal) {
        // Truncation makes the round trip lossy. Example: at density 2.75, 27 px becomes 9.8 dp,
        // which is returned as 9.
        return (int) (pxVal / Resources.getSystem().getDisplayMetrics().density);
    }

}
