/*
 * Downloads the file at the URL passed to execute into the app's external "apk" files folder under
 * a fixed name, shows the download percentage in a notification, and then checks the file's MD5
 * against the one given to the constructor. On a match it broadcasts ACTION_INSTALL_NEW_APK with
 * the file's absolute path under APK_FILE_PATH. onPreExecute creates the notification manager and
 * builder that onProgressUpdate, onCancelled and onPostExecute then use. Whether the task ends or
 * is cancelled, it cancels notification 0, drops the context and reports once to the callback,
 * which is then cleared.
 */
package android.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.jalrovik.common.widget.toast.ToastHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

/**
 * The type arguments are the URL as input, a 0–100 percentage as progress, and a result string
 * that is SUCCESS, APK_MD5_VALIDATE_FAIL or null.
 */
public class UpgradeTask extends AsyncTask<String, Integer, String> {

    public static final String FINISHED = "finished";
    /**
     * Receivers of this action read the downloaded APK's absolute path from the APK_FILE_PATH
     * extra.
     */
    public static final String ACTION_INSTALL_NEW_APK = "com.valvirex.dragoon.ACTION_INSTALL_NEW_APK";
    public static final String APK_FILE_PATH = "apkFilePath";
    private static final String CANCELED = "canceled";

    private static final String TAG = "UpgradeTask";
    public static final String SUCCESS = "success";
    private static final Logger LOGGER = Logger.getLogger(UpgradeTask.class.getName());
    private static final String FILE_NAME = "NemoAppInstall.apk";
    private static final String APK_MD5_VALIDATE_FAIL = "ApkMd5ValidateFail";
    /**
     * Held until onCancelled or onPostExecute sets it to null, so the task keeps the context alive
     * for the whole download.
     */
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private Notification notification;
    private TaskCallBack callBack;
    private boolean cancelEnable = false;
    /**
     * A null or empty value turns off the hash check in validateApkMD5, so any downloaded file is
     * accepted.
     */
    private String md5;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Handler handler;
    @DrawableRes
    private int icon;

    /**
     * @param context   appContext
     * @param md5       md5 string of apk
     * @param callBack  callback after completion
     * @param cancel    is user allowed to cancel
     * @param iconResId notification icon
     */
    public UpgradeTask(Context context, String md5, TaskCallBack callBack, boolean cancel, @DrawableRes int iconResId) {
        this.mContext = context;
        this.md5 = md5;
        this.callBack = callBack;
        this.cancelEnable = cancel;
        handler = new Handler(context.getMainLooper());
        icon = iconResId;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Only the first argument is used; a null URL returns null, so onPostExecute reports
        // FINISHED without broadcasting.
        String fileUrl = sUrl[0];
        L.i(TAG, "doInBackground: fileUrl:" + fileUrl);
        if (fileUrl == null) {
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(fileUrl);
            // This connection is opened only to read the content length; the bytes themselves come
            // from the separate connection that url.openStream() opens below.
            URLConnection conection = url.openConnection();
            conection.connect();

            // might be -1: server did not report the length
            int lengthOfFile = conection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);

            // The fixed name means each run overwrites the previous download; the old file is
            // deleted first so no stale bytes remain.
            File newApk = new File(mContext.getExternalFilesDir("apk"), FILE_NAME);
            L.i(TAG, "newApk:" + newApk.getAbsolutePath() + ",lengthOfFile=" + lengthOfFile);
            if (newApk.exists()) {
                newApk.delete();
            }
            // Output stream
            output = new FileOutputStream(newApk);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    // Returning null after a cancel makes AsyncTask call onCancelled instead of
                    // onPostExecute, which reports CANCELED.
                    output.close();
                    input.close();
                    return null;
                }
                total += count;
                L.i(TAG, "total:" + total + ",count=" + count);

                // publishing the progress....
                if (lengthOfFile > 0) {
                    // total is a long, so the product cannot overflow: with 2,000,000 bytes
                    // expected and 500,000 read, 500,000*100/2,000,000 publishes 25.
                    publishProgress((int) (total * 100 / lengthOfFile));
                }
                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            L.i(TAG, "newApk:" + newApk.length());

            // The streams are closed before hashing so the hash covers every written byte.
            if (validateApkMD5(newApk)) {
                Intent intent = new Intent(ACTION_INSTALL_NEW_APK);
                intent.putExtra(APK_FILE_PATH, newApk.getAbsolutePath());
                mContext.sendBroadcast(intent);
                L.i(TAG, "send broadcast:" + intent.getAction());
                return SUCCESS;
            } else {
                L.i(TAG, "validate apk md5 fail.");
                return APK_MD5_VALIDATE_FAIL;
            }
        } catch (Exception e) {
            // Any I/O or URL error is logged, the streams are closed in finally, and the method
            // falls through to return null.
            L.e(TAG, e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private boolean validateApkMD5(File newApk) {
        // With an expected hash, validation is a case-sensitive string comparison against the hash
        // computed from the file.
        String newApkMd5 = ClipboardHelper.getFileMd5(newApk);
        L.i(TAG, "newApkMd5=" + newApkMd5);
        if (md5 == null || md5.length() == 0) {
            return true;
        } else if (newApkMd5.equals(md5)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept in a field so each progress update changes this same builder instead of creating a
        // new notification.
        builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle("正在更新...")
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext
                        .getResources(), icon)).setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("已下载:0%").setProgress(100, 0, false);

        // The notification is only built here; the first notify happens on the first progress
        // update.
        notification = builder.build();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        builder.setProgress(100, progress[0], false);
        builder.setContentText("已下载:" + progress[0] + "%");
        notification = builder.build();
        // Id 0 is the same id that onCancelled and onPostExecute cancel, so the progress
        // notification is removed when the task ends.
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mContext != null) {
            mContext = null;
        }
        notificationManager.cancel(0);
        if (callBack != null) {
            callBack.onFinished(CANCELED);
            callBack = null;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        L.i(TAG, "onPostExecute:result: " + result);
        // Only a hash mismatch shows a toast; the callback below receives FINISHED for success,
        // failure and errors alike.
        if (result != null && result.equals(APK_MD5_VALIDATE_FAIL)) {
            ToastHelper.showToast(mContext, "非法的安装包", Toast.LENGTH_LONG);
        }
        if (mContext != null) {
            mContext = null;
        }
        notificationManager.cancel(0);
        if (callBack != null) {
            callBack.onFinished(FINISHED);
            callBack = null;
        }
    }
}
