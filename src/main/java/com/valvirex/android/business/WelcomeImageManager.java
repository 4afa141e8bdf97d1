package com.valvirex.android.business;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps the image of the current welcome operation as one file in the app's files, fetched when the
 * operation arrives and removed when it is deleted.
 */
public class WelcomeImageManager {
    private static final String TAG = "WelcomeImageManager";
    private static final String FILE_NAME = "welcome_image";

    private final Context context;

    /**
     * The operation itself is kept in the database by the caller; only the image is kept here.
     */
    public WelcomeImageManager(Context context, DatabaseAccessor dba) {
        this.context = context;
    }

    private File welcomeFile() {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    public void deleteWelcomeFile() {
        File file = welcomeFile();
        if (file.exists() && !file.delete()) {
            L.w(TAG, "welcome image not deleted: " + file);
        }
    }

    /**
     * Fetched off the calling thread; a failed fetch leaves no partial file.
     */
    public void downloadWelcomeImage(final URL url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = welcomeFile();
                File part = new File(target.getPath() + ".part");
                try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    L.w(TAG, "welcome image not fetched from " + url + ": " + e);
                    part.delete();
                    return;
                }
                if (!part.renameTo(target)) {
                    part.delete();
                }
            }
        }, TAG).start();
    }
}
