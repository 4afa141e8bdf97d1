/*
 * Locates and resets the app-specific external directory that holds downloaded contact files. The
 * holder class creates the single instance on the first getInstance call. Each method looks the
 * directory up again through the application context instead of caching it.
 */
package com.valvirex.android.file;

import android.log.L;

import com.valvirex.android.activity.MobileApplication;

import io.reactivex.annotations.NonNull;

import java.io.File;

/**
 * 文件管理类
 */

public class ContactFileManager {
    private static final String TAG = "FileManager";

    public static ContactFileManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ContactFileManager() {

    }

    private static class InstanceHolder {
        private static final ContactFileManager INSTANCE = new ContactFileManager();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void resetContactDir(){
        File contactDir = MobileApplication.getAppContext().getExternalFilesDir("contact");
        if(contactDir!=null && contactDir.exists() ) {
            L.i(TAG, "contact dir:"+contactDir.getAbsolutePath());
            deleteRecursively(contactDir);
            L.i(TAG, "contact dir create:"+contactDir.mkdir());
        }else{
            contactDir = MobileApplication.getAppContext().getExternalFilesDir("contact");
        }
    }

    /**
     * Deletes children before their parent, because a directory must be empty before it can be
     * deleted; delete results are ignored.
     */
    private void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        directory.delete();
    }

    @NonNull
    public File getContactDir(){
        return MobileApplication.getAppContext().getExternalFilesDir("contact");
    }

    @NonNull
    public String getContactDirPath(){
        File contactDir = MobileApplication.getAppContext().getExternalFilesDir("contact");
        // Returns null when no external files directory is available.
        return contactDir == null ? null : contactDir.getAbsolutePath();
    }
}
