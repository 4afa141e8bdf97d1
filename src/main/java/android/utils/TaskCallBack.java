package android.utils;

/**
 * Told the outcome of a background task (e.g. "succeed" or an error text).
 */
public interface TaskCallBack {
    void onFinished(String result);
}
