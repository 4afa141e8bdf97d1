/*
 * Posts a file and a set of form fields as a multipart request to a server URL and returns the
 * response body. execute takes the file path and a JSON string; doInBackground copies the listed
 * JSON keys into form parts, adds the file as "log.zip", writes the whole body to memory to sign
 * the URL with its first 100 bytes, then posts it with a 30-second-timeout OkHttp client that uses
 * XyTrustManager's socket factory. The constructor initialises XyTrustManager, which
 * doInBackground then uses. onPreExecute shows a cancellable progress dialog when a context is
 * given, and onPostExecute closes it, optionally deletes the file and passes the result to the
 * callback once.
 */
package android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.log.L;
import android.mobileapp.utils.R;
import android.os.AsyncTask;

import com.jalrovik.net.client.CommonHttpLoggingInterceptor;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.XyTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, String, String> {

    public static final String CONTENT_TYPE = "application/zip";
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    private static final String TAG = "UploadTask";
    private static final Logger LOGGER = Logger.getLogger(UploadTask.class.getName());
    private Context mContext;
    private String serverUrl;
    private TaskCallBack callBack;
    private File uploadFile;
    private ProgressDialog mProgressDialog;
    /**
     * When true, the file is deleted only after a non-null result, that is when the request
     * returned a response body.
     */
    private boolean deleteSourceAfterUpload;

    /**
     * upload zip file to server.
     *
     * @param context               appContext
     * @param serverUrl             upload server
     * @param deleteSourceAfterSend was source zip file should be deleted after sending
     * @param callBack              callback after completion
     */
    public UploadTask(Context context, String serverUrl, boolean deleteSourceAfterSend,
                      TaskCallBack callBack) {
        mContext = context;
        this.serverUrl = serverUrl;
        this.callBack = callBack;
        this.deleteSourceAfterUpload = deleteSourceAfterSend;
        // Initialised here on the caller's thread because doInBackground asks the same instance
        // for its socket factory.
        XyTrustManager.getInstance().init(context);
    }

    @Override
    protected String doInBackground(String... filePaths) {

        // filePaths[0] is the file to send and filePaths[1] the JSON form data; an empty path
        // returns "" without any request.
        String filePath = filePaths[0];
        L.i(TAG, "filePath: " + filePath);
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        uploadFile = new File(filePath);
        // Logs full bodies, but each logged request and response is limited to 2000.
        CommonHttpLoggingInterceptor logging = new CommonHttpLoggingInterceptor();
        logging.setLevel(CommonHttpLoggingInterceptor.Level.BODY);
        logging.setRequestLogLimit(2000L);
        logging.setResponseLogLimit(2000L);

        // A new client is built for each upload, with connect, read and write each limited to 30
        // seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(logging)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory())
                .build();

        try {
            // A missing second argument or text that is not valid JSON throws, and the catch below
            // turns it into a null result.
            String formDataValue = filePaths[1];
            L.i(TAG, "formDataValue: " + formDataValue);
            JSONObject jsonObject = new JSONObject(formDataValue);
            // The file part is labelled multipart/form-data, not CONTENT_TYPE, and is read from
            // disk each time the body is written.
            RequestBody fileBody = RequestBody.create(MediaType.parse(CONTENT_TYPE_MULTIPART), uploadFile);
            // optString gives "" for any missing key, so every field is always sent, even when
            // empty.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("comments", jsonObject.optString("comments"))
                    .addFormDataPart("sn", jsonObject.optString("sn"))
                    .addFormDataPart("userId", jsonObject.optString("userId"))
                    .addFormDataPart("deviceId", jsonObject.optString("deviceId"))
                    .addFormDataPart("deviceType", jsonObject.optString("deviceType"))
                    .addFormDataPart("userDisplayName", jsonObject.optString("userDisplayName"))
                    .addFormDataPart("deviceDisplayName", jsonObject.optString("deviceDisplayName"))
                    .addFormDataPart("dataType", jsonObject.optString("dataType"))
                    .addFormDataPart("account", jsonObject.optString("account"))
                    .addFormDataPart("number", jsonObject.optString("number"))
                    .addFormDataPart("softwareVersion", jsonObject.optString("softwareVersion"))
                    .addFormDataPart("osVersion", jsonObject.optString("osVersion"))
                    .addFormDataPart("crashType", jsonObject.optString("crashType"))
                    .addFormDataPart("crashTime", jsonObject.optString("crashTime"))
                    .addFormDataPart("file", "log.zip", fileBody)
                    .build();
            // The whole body, including the file, is written into memory once just to obtain the
            // bytes for signing.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedSink bodySink = Okio.buffer(Okio.sink(baos));
            requestBody.writeTo(bodySink);
            bodySink.flush();

            // the URL is signed with the first 100 bytes of the encoded body
            String signUrl = SignUtil.signUriString(serverUrl, Arrays.copyOf(baos.toByteArray(), 100)).toString();
            Request request = new Request.Builder()
                    .url(signUrl)
                    .post(requestBody)
                    .build();
            // Runs synchronously on the background thread; any HTTP status returns the body, and
            // the code is only logged.
            Response response = client.newCall(request).execute();
            String retString = response.body().string();
            L.i(TAG, " retCode : " + response.code());
            if (retString == null) {
                retString = "";
            }
            return retString;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "upload file failure with exception." + ex.getMessage(), ex);
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a context no dialog is shown, and onPostExecute skips the dismiss because
        // mProgressDialog stays null.
        if (null != mContext) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.uploading));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by back or outside touch, so this button is the only
            // way for the user to stop the upload.
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel(true) interrupts the background thread and makes AsyncTask call
                    // onCancelled instead of onPostExecute, so the callback is not invoked.
                    cancel(true);
                    dialog.dismiss();
                }
            });
            mProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Expects a decimal integer string, shown against the dialog maximum of 100.
        int mProgress = Integer.parseInt(progress[0]);
        if (null != mContext && null != uploadFile) {
            mProgressDialog.setProgress(mProgress);
        }
    }


    @Override
    protected void onPostExecute(String result) {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        // A null result means the request failed, so the file is kept.
        if (deleteSourceAfterUpload) {
            if (result != null && uploadFile != null && uploadFile.exists()) {
                uploadFile.delete();
            }
        }
        // The callback is cleared after one call, so a result is reported at most once.
        if (callBack != null) {
            callBack.onFinished(result);
            callBack = null;
        }

    }

}
