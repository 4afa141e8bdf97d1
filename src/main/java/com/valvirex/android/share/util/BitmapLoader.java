package com.valvirex.android.share.util;

/**
 * Hands the result of a WeChat share, which WXEntryActivity receives, to the screen that started the share.
 */
public class BitmapLoader {

    private static final BitmapLoader INSTANCE = new BitmapLoader();

    private ShareResultListener shareResultListener;

    public interface ShareResultListener {
        void onResult(boolean isOk);
    }

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The listener of the share now started, in place of any earlier one.
     */
    public void setShareResultListener(ShareResultListener listener) {
        shareResultListener = listener;
    }

    public void onShareResult(boolean isOk) {
        ShareResultListener listener = shareResultListener;
        if (listener != null) {
            listener.onResult(isOk);
        }
    }
}
