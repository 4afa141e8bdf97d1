/*
 * Unpacks zip bytes already held in memory into a "contact" folder at the root of external
 * storage, on a background thread, and reports the result to a HotFixTaskCallback. The existing
 * folder is deleted recursively first, so the new contents replace the old ones instead of merging
 * with them. Unlike DownZipFileTask, entry paths keep their subfolders. Cancellation reports
 * false.
 */
package com.valvirex.android.utils;

import android.log.L;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadContactZipFile extends AsyncTask<ByteBuffer, Integer, Boolean> {

    private static final String TAG = DownloadContactZipFile.class.getSimpleName();
    private HotFixUtils.HotFixTaskCallback callback;

    public DownloadContactZipFile(HotFixUtils.HotFixTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(ByteBuffer... params) {
        // parseZipFile reads zipData.array(), which is the whole backing array regardless of
        // position or limit. A direct or read-only buffer has no accessible array and throws.
        ByteBuffer zipData = params[0];
        return parseZipFile(zipData);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onFinish(result);
    }

    @Override
    protected void onCancelled() {
        L.e(TAG, "on canceled");
        super.onCancelled();
        callback.onFinish(false);
    }

    private boolean parseZipFile(ByteBuffer zipData) {
        ByteArrayInputStream byteArrayInputStream;
        ZipInputStream zis;
        ZipEntry ze;
        int count;

        try {
            byteArrayInputStream = new ByteArrayInputStream(zipData.array());
            zis = new ZipInputStream(byteArrayInputStream);

            // If storage is not mounted, the method returns false without touching the folder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File dst = new File(Environment.getExternalStorageDirectory()
                        .getAbsoluteFile() + "/contact");
                // Removes the old contents before recreating the folder.
                if(dst.exists()){
                    delDir(dst);
                }
                dst.mkdir();
                while ((ze = zis.getNextEntry()) != null) {
                    byte[] buffer = new byte[1024];
                    String filePath = ze.getName();
                    L.i(TAG, "entry name is :" + filePath);
                    // Entries containing "../" are skipped, and the rest are still written.
                    if (filePath.contains("../")) {
                        L.e("found no secure zip file path!");
                        continue;
                    }
                    if (!ze.isDirectory()) { // 非文件夹
                        // Uses the full entry name, so "a/b.txt" is written to contact/a/b.txt,
                        // and missing parent folders are created first.
                        String filename = filePath.substring(0, filePath.length());
                        File file = new File(dst, filename);
                        L.i(TAG, "file=" + file.toString());
                        if(!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        // Opening the stream truncates any existing file, so entries with the same
                        // name overwrite it.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            while ((count = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    }else{ // 文件夹
                        String folderpath = filePath.substring(0, filePath.length());
                        File folder = new File(dst, folderpath);
                        if(!folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                    zis.closeEntry();
                }

                zis.close();

                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            L.e(TAG, "catch security exception");
            return false;
        }
    }
  /**
   * Deletes children depth-first and then the item itself, because File.delete removes only empty
   * directories. A plain file is deleted directly, and failed deletes are ignored.
   */
  public void delDir(File dir){
        if(dir.isDirectory()){
            File[] listFiles = dir.listFiles();
            if(listFiles!=null&&listFiles.length>0){
                for(File f:listFiles){
                    delDir(f);
                }
            }
        }
        dir.delete();
    }
}
