package com.valvirex.android.utils;

/**
 * Updates the web pages the app shows from a zip on the server.
 */
public class HotFixUtils {

    public interface HotFixTaskCallback {
        void onFinish(boolean success);
    }

    /**
     * Downloads the zip at url and unpacks it into the H5 page folder in the background; callback is
     * told on the main thread whether it worked.
     */
    public static void StartHotFixTask(String url, HotFixTaskCallback callback) {
        new DownZipFileTask(callback).execute(url);
    }
}
