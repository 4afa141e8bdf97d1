package android.utils;

import android.content.Context;
import android.log.L;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files (by name, without folders) into one archive in the background and reports
 * "succeed" or the error to the callback.
 */
public class ZipTask extends AsyncTask<File, Void, String> {
    private static final String TAG = "ZipTask";

    private final TaskCallBack callBack;
    private final File zipFile;

    public ZipTask(Context context, TaskCallBack callBack, File zipFile) {
        this.callBack = callBack;
        this.zipFile = zipFile;
    }

    @Override
    protected String doInBackground(File... files) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (isCancelled()) {
                    return "cancelled";
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
            return "succeed";
        } catch (IOException e) {
            L.e(TAG, "zip failed", e);
            return "failed: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callBack != null) {
            callBack.onFinished(result);
        }
    }
}
