package android.utils;

import java.io.File;

/** Runs a ZipTask's background step on the test thread. */
public class ZipTaskAccess {
    public static String zip(ZipTask task, File... files) {
        return task.doInBackground(files);
    }
}
