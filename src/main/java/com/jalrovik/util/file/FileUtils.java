package com.jalrovik.util.file;

import android.content.Context;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.utils.ClipboardHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers: MD5 check of downloads, copy, delete, read, and content uris other apps may open.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Whether the file at path exists and its MD5 is md5 (hex, any case).
     */
    public static boolean isValidateFile(String md5, String path) {
        if (md5 == null || path == null || !new File(path).isFile()) {
            return false;
        }
        String actual = ClipboardHelper.getFileMd5(new File(path));
        return actual != null && actual.equalsIgnoreCase(md5.trim());
    }

    public static boolean copyFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            L.e(TAG, "copy failed: " + from + " -> " + to, e);
            return false;
        }
    }

    /**
     * Deletes folder with everything in it.
     */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        folder.delete();
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] File2byte(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            L.e(TAG, "read failed: " + path, e);
            return null;
        }
    }

    /**
     * A uri of file that other apps (camera, installer) can be granted: a content uri of the app's
     * FileProvider on Android 7 and later, a file uri before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
