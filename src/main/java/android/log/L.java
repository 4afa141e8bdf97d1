package android.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: each line goes to logcat and to the log file of LogSettings, which is rotated to
 * name.1 ... name.(MAX_FILES - 1) when it grows past MAX_FILE_SIZE.
 */
public class L {
    private static final String DEFAULT_TAG = "Valvirex";
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    private static final int MAX_FILES = 10;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static File logFile;
    private static Writer writer;

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String msg, Throwable tr) {
        log(Log.DEBUG, DEFAULT_TAG, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String msg, Throwable tr) {
        log(Log.INFO, DEFAULT_TAG, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void w(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String msg, Throwable tr) {
        log(Log.WARN, DEFAULT_TAG, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        log(Log.ERROR, DEFAULT_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            msg = msg + '\n' + sw;
        }
        Log.println(priority, tag, String.valueOf(msg));
        // The folder follows the running app (each Robolectric test has its own). It is looked up
        // before taking L's lock: the lookup may wait for the application being created, which logs.
        write(new File(LogSettings.getFolderFile(), LogSettings.getFileName()), priority, tag, msg);
    }

    private static synchronized void write(File current, int priority, String tag, String msg) {
        try {
            if (writer == null || !current.equals(logFile)) {
                if (writer != null) {
                    writer.close();
                }
                logFile = current;
                writer = new FileWriter(logFile, true);
            }
            writer.write(TIME.format(new Date()) + " " + android.os.Process.myPid() + " " + Thread.currentThread().getId()
                    + " " + "  VDIWE".charAt(priority) + "/" + tag + ": " + msg + "\n");
            writer.flush();
            if (logFile.length() > MAX_FILE_SIZE) {
                rotate();
            }
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log file not written: " + e);
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            writer = null;
        }
    }

    private static void rotate() throws IOException {
        writer.close();
        writer = null;
        String path = logFile.getPath();
        new File(path + "." + (MAX_FILES - 1)).delete();
        for (int i = MAX_FILES - 2; i >= 1; i--) {
            new File(path + "." + i).renameTo(new File(path + "." + (i + 1)));
        }
        logFile.renameTo(new File(path + ".1"));
    }
}
