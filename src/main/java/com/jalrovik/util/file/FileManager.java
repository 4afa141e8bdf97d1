package com.jalrovik.util.file;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's working folders, each made on first use under the app's files dir, and the audio
 * engine's AE config file that switches on its AE dumps.
 */
public class FileManager {
    private static final String TAG = "FileManager";
    /** Shipped in assets when a build carries one; the engine reads it from the AE logging folder. */
    private static final String AE_CONFIG_FILE = "aeconfig.ini";

    private static final FileManager MANAGER = new FileManager();

    public static FileManager getManager() {
        return MANAGER;
    }

    public static File getAELoggingFolder(Context context) {
        return dir(context, "aelog");
    }

    public static File getFaceInfoPhotoDir(Context context) {
        return dir(context, "faceinfo");
    }

    public static File getErrorCodeFileDir(Context context) {
        return dir(context, "errorcode");
    }

    public static File getInstallPackageDir(Context context) {
        return dir(context, "apk");
    }

    public void copyAEConfigFile(Context context) {
        File target = new File(getAELoggingFolder(context), AE_CONFIG_FILE);
        try (InputStream in = context.getAssets().open(AE_CONFIG_FILE);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            L.w(TAG, "copyAEConfigFile: " + e.getMessage());
        }
    }

    public void deleteAEConfigFile(Context context) {
        File target = new File(getAELoggingFolder(context), AE_CONFIG_FILE);
        if (target.exists() && !target.delete()) {
            L.w(TAG, "deleteAEConfigFile: cannot delete " + target);
        }
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists() && !dir.mkdirs()) {
            L.w(TAG, "cannot create " + dir);
        }
        return dir;
    }
}
