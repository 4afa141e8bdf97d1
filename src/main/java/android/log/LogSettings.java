package android.log;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

/**
 * Where the app's log files live: the current log is getFileName() in getFolderFile(), older ones are
 * rotated to name.1, name.2 ... (UploadLogUtil collects them from there and zips them to getZipName()).
 */
public class LogSettings {
    private static final String FOLDER = "log";
    private static final String FILE_NAME = "app.log";
    private static final String ZIP_NAME = "log.zip";

    public static File getFolderFile() {
        Application app = ActivityThread.currentApplication();
        File folder = app != null ? new File(app.getFilesDir(), FOLDER)
                : new File(System.getProperty("java.io.tmpdir"), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static String getFileName() {
        return FILE_NAME;
    }

    public static String getZipName() {
        return ZIP_NAME;
    }
}
