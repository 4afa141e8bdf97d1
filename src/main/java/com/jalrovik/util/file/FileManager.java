package com.jalrovik.util.file;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.IOException;

/**
 * The app's folders (installer packages, face photos, error code table, audio engine debug files)
 * and the audio engine's debug config file.
 */
public class FileManager {
    private static final String TAG = "FileManager";
    private static final String AE_CONFIG_FILE = "aeconfig";
    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getManager() {
        return INSTANCE;
    }

    public static File getAELoggingFolder(Context context) {
        return folder(context, "aelog");
    }

    public static File getFaceInfoPhotoDir(Context context) {
        return folder(context, "face");
    }

    public static File getInstallPackageDir(Context context) {
        return folder(context, "apk");
    }

    public static File getErrorCodeFileDir(Context context) {
        return folder(context, "errorcode");
    }

    /**
     * Puts the debug config file in the audio engine's folder; its presence turns on the engine's
     * audio debugging.
     */
    public void copyAEConfigFile(Context context) {
        File config = new File(getAELoggingFolder(context), AE_CONFIG_FILE);
        try {
            if (!config.exists() && !config.createNewFile()) {
                L.w(TAG, "ae config not created");
            }
        } catch (IOException e) {
            L.e(TAG, "ae config not created", e);
        }
    }

    public void deleteAEConfigFile(Context context) {
        new File(getAELoggingFolder(context), AE_CONFIG_FILE).delete();
    }

    private static File folder(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File folder = new File(base != null ? base : context.getFilesDir(), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
