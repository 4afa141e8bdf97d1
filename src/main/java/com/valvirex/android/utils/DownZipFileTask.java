/*
 * Downloads a zip from the URL passed as the first execute argument and unpacks it on a background
 * thread into the folder given by H5PageManager. It then reports true or false to a
 * HotFixTaskCallback on the main thread. Unpacking requires mounted external storage. Entry paths
 * are flattened: each file keeps only the part of its name from the last slash on, so nested files
 * land directly in the target folder. Cancellation also reports false.
 */
package com.valvirex.android.utils;

import android.log.L;
import android.os.AsyncTask;
import android.os.Environment;

import com.valvirex.android.business.H5PageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownZipFileTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = DownZipFileTask.class.getSimpleName();
    /**
     * Called from onPostExecute and onCancelled without a null check, so it must not be null.
     */
    HotFixUtils.HotFixTaskCallback callBack = null;

    public DownZipFileTask(HotFixUtils.HotFixTaskCallback _callBack) {
        callBack = _callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callBack.onFinish(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        // If external storage is not mounted, the task fails without opening a connection.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return downZipFile(url);
        } else {
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        L.e(TAG, "on canceled");
        super.onCancelled();
        callBack.onFinish(false);
    }

    /**
     * Streams entries one after another. A null target folder, a file or folder that cannot be
     * created, or an IO or security exception returns false, and any files written before that
     * point stay on disk.
     */
    private boolean downZipFile(String url) {
        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        try {
            URL mUrl = new URL(url);
            URLConnection conn = mUrl.openConnection();
            L.i(TAG, "model file length:" + conn.getContentLength());
            zis = new ZipInputStream(conn.getInputStream());
            File parent = H5PageManager.getInstance().getH5Folder();

            if (parent == null) {
                L.e(TAG, "parent null, error occurs");
                return false;
            }

            ZipEntry ze;
            int count;
            int totalcount = 0;
            while ((ze = zis.getNextEntry()) != null) {
                String filePath = ze.getName();
                L.i(TAG, "entry name is: " + filePath);
                // Entries whose names contain "../" are skipped, and unpacking continues with the
                // next entry.
                if (filePath.contains("../")) {
                    L.e("found no secure zip file path!");
                    continue;
                }
                if (!ze.isDirectory()) { // 非文件夹
                    // Keeps the leading slash, so "www/img/a.png" becomes "/a.png", which
                    // File(parent, child) resolves inside parent.
                    String filename = filePath.substring(filePath.lastIndexOf('/'), filePath.length());
                    File file = new File(parent, filename);
                    L.i(TAG, "file = " + file.toString());
                    // An existing file is reused, and the FileOutputStream below truncates it
                    // before writing.
                    boolean mkflie = file.isFile() || file.createNewFile();
                    if (!mkflie) {
                        L.e(TAG, "error make file");
                        return false;
                    }
                    L.i(TAG, "file name: " + file);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // read returns bytes only up to the end of the current entry, then -1.
                        while ((count = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                            totalcount += count;
                        }
                    } finally {
                        fos.close();
                    }
                } else { // 文件夹
                    // ZipEntry.isDirectory is true only for names ending in '/', so the last slash
                    // is the final character. For example, "www/css/" yields an empty string, and
                    // the folder resolves to parent itself.
                    String folderpath = filePath.substring(filePath.lastIndexOf('/'), filePath.length() - 1);
                    File folder = new File(parent, folderpath);
                    boolean flag = folder.isDirectory() || folder.mkdirs();
                    if (!flag) {
                        L.e(TAG, "failed to make folder");
                        return false;
                    }
                }
                zis.closeEntry();
            }
            L.i(TAG, "total byte: " + totalcount);
            zis.close();
            return true;
        } catch (IOException e) {
            L.e(TAG, "catch exception, exception: " + e.toString());
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            L.e(TAG, "catch security exception");
            return false;
        } finally {
            // zis is closed again here on every path, including the early returns. A second close
            // after the one above has no effect.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
