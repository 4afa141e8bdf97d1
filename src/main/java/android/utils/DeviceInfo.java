package android.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * This device's maker, model, system version and screen size, as reports and web pages are told them.
 */
public class DeviceInfo {

    public static Info getInfo() {
        return new Info();
    }

    public static class Info {
        private final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        public String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public String getModel() {
            return Build.MODEL;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public int getApiLevel() {
            return Build.VERSION.SDK_INT;
        }

        public int getScreenWidth() {
            return metrics.widthPixels;
        }

        public int getScreenHeight() {
            return metrics.heightPixels;
        }

        /**
         * Apps can no longer read the IMEI; the report carries none.
         */
        public String getImei() {
            return "";
        }

        @SuppressWarnings("deprecation")
        public String getSn() {
            return Build.SERIAL;
        }
    }
}
