/*
 * Extracts a zip archive streamed from an HTTP response body into targetDir, as an Rx map step
 * that yields true when every entry was read without an IOException. Entries whose name contains
 * "../" or whose canonical path lies outside targetDir are skipped. Directories are created, and
 * files are written over any existing copy. The body is closed on every path, while files written
 * before an IOException stay on disk.
 */
package com.jalrovik.net.rest;

import android.log.L;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

public class UnzipFunction implements Function<ResponseBody, Boolean> {

    private static final String TAG = "SaveContactFileFunction";
    private File targetDir;

    @Override
    public Boolean apply(ResponseBody body) throws Exception {
        return unzip(body);
    }

    public UnzipFunction(File targetDir) {
        this.targetDir = targetDir;
    }

    public Boolean unzip(ResponseBody body) throws Exception {
        boolean success = false;
        ZipInputStream zipInputStream = null;
        try {
            body.contentLength();
            zipInputStream = new ZipInputStream(body.byteStream());
            ZipEntry zipEntry;
            // getNextEntry closes any unfinished entry first, so the unread bytes of a skipped
            // entry never reach the next file.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                L.i(TAG, "entry name is :" + entryName);
                // isInsideTargetDir can throw IOException itself, which ends extraction through
                // the catch below with false.
                if (entryName.contains("../") || !isInsideTargetDir(new File(targetDir, entryName))) {
                    L.e("found no secure zip file path!");
                    continue;
                }
                // 如果是文件夹，就创建个文件夹
                if (zipEntry.isDirectory()) {
                    String filePath = entryName.substring(0, entryName.length());
                    File file = new File(targetDir, filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                        L.i(TAG, "dir:" + filePath);
                    }
                } else {
                    // 如果是文件，就先创建一个文件，然后用io流把内容copy过去
                    String filePath = entryName.substring(0, entryName.length());
                    File file = new File(targetDir, filePath);
                    L.i(TAG, "file=" + file.toString());
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    if (!file.exists()) {
                        boolean createR = file.createNewFile();
                        L.i(TAG, "create result:" + createR);
                    }
                    // FileOutputStream truncates an existing file, so extracting again overwrites
                    // older content.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buf = new byte[1024];
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // this file only.
                        while ((len = zipInputStream.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            // Reached only after the last entry; a non-IO exception skips the catch and propagates
            // once finally has run.
            success = true;
        } catch (IOException e) {
            L.e(TAG, e.getMessage());
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    L.e(TAG, e.getMessage());
                }
            }
            body.close();
        }
        return success;
    }

    private boolean isInsideTargetDir(File file) throws IOException {
        // A null targetDir falls back to the canonical working directory.
        String base = (targetDir != null ? targetDir : new File("")).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/out2 from counting as inside
        // /data/out, and canonical paths resolve ".." and symbolic links.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
