/*
 * Collects log, dump or crash files from the LogSettings folder into mUpfiles when constructed,
 * picking the set by UploadType. The start methods delete any old zip, zip the collected files
 * with ZipTask into one fixed zip file, and from ZipTask's callback call startSendCommands, which
 * posts that zip through UploadTask with a JSON form-data string. When the upload finishes, the
 * result goes to the UploadResultCallback, the newest crash file is moved to crashbackup.log and
 * the zip is deleted. The zip path and the collected list are instance state shared by all these
 * steps.
 */
package android.utils;

import android.content.Context;
import android.log.L;
import android.log.LogSettings;
import android.mobileapp.utils.R;
import android.widget.Toast;

import com.jalrovik.common.widget.toast.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadLogUtil {
    private static final String TAG = "UploadLogUtil";
    /**
     * Resolved once when the class loads, so every instance and the static deleteCrashFiles use
     * the same folder.
     */
    public static File ROOT_LOG_FOLDER = LogSettings.getFolderFile();
    private static String ZIP_FILE = LogSettings.getZipName();
    /**
     * Only one backup is kept: each finished upload deletes this file before moving the newest
     * crash file onto it.
     */
    private static String CRASH_BACKUP = LogSettings.getFolderFile() + "/crashbackup.log";
    private static String CRASH_FLAG = "crash_";
    /**
     * Up to this many rotated log files (the base name plus .1 to .9) are collected, and
     * startZipLast2Logs zips at most this many entries.
     */
    private static final int UPLOAD_LAST_LOGS = 10;
    private static final int CONTENT_BUFFER_LEN = 100;
    /**
     * Number of rotated log files (base name and .1) added alongside crash files.
     */
    private static final int CRASH_UPLOAD_LOGS = 2;
    /**
     * Static, so it is shared by all instances; it is set from outside and set back to false after
     * each upload finishes.
     */
    private static boolean UploadFromNconsole = false;

    private Context mContext;
    private String mServerUrl;
    private UploadTask uploadTask;
    private ZipTask zipTask;
    private File zipFile;
    private String LOG_FILE = LogSettings.getFileName();
    private String DUMP_FILE_PREFIX = "media";
    /**
     * Filled only by the constructor; the order in which files are added decides which ones
     * startZipLast2Logs keeps.
     */
    private List<File> mUpfiles = new ArrayList<File>();
    private UploadResultCallback callback;
    private Boolean isCrash = false;

    public interface UploadTrigger {
        String TYPE_USER_SUBMIT = "userSubmit";
        String TYPE_CRASH = "crash";
        String TYPE_SERVER_TRIGGER = "serverTrigger";
    }

    public static enum UploadType {
        UploadTypeLog,
        UploadTypeDump,
        UploadTypeCrashWithLog
    }

    public interface UploadResultCallback {
        void onResult(String result);
    }
    /**
     * The newest crash file found, or null; after an upload finishes it is renamed to
     * CRASH_BACKUP.
     */
    private File CrashFile = null;
    /**
     * UploadTypeLog collects the rotated logs and then the crash files, UploadTypeDump collects
     * dump files, and UploadTypeCrashWithLog collects crash files plus the two newest logs. An
     * exception is logged and keeps whatever had been collected before it.
     */
    public UploadLogUtil(Context context, UploadResultCallback callBack, String server,
                         UploadType type) {
        mContext = context;
        callback = callBack;
        mServerUrl = server;
        try {
            if (type == UploadType.UploadTypeLog) {
                collectLog();
                collectCrashWithLog();
            } else if (type == UploadType.UploadTypeDump) {
                collectDump();
            } else {
                collectCrashWithLog();
            }
        } catch (Exception e) {
            L.e(TAG, "Can not read crash file, exception is:", e);
        }
    }

    public static boolean isUploadfromNconsole() {
        return UploadFromNconsole;
    }

    public static void SetUploadfromNconsole(boolean status) {
        UploadFromNconsole = status;
    }

    /**
     * Zips at most UPLOAD_LAST_LOGS entries from the front of mUpfiles; upload decides whether
     * startSendCommands actually posts the zip.
     */
    public void startZipLast2Logs(final Boolean upload, final String formDataValue) {
        zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        zipTask = new ZipTask(mContext, new TaskCallBack() {
            @Override
            public void onFinished(String result) {
                if (mContext != null && result != null) {
                    if (result.equalsIgnoreCase("succeed")) {
                        ToastHelper.showToast(mContext, mContext.getResources().getString(R.string.zip_success), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(mContext, "Zip " + result, Toast.LENGTH_SHORT);
                    }
                }
                // Called whatever the zip result is; if no zip file was produced,
                // startSendCommands returns without uploading.
                startSendCommands(true, upload, formDataValue);
            }
        }, zipFile);

        // With nothing collected, no zip is made and neither callback fires, so the caller gets no
        // result.
        if (mUpfiles.size() == 0) {
            if (mContext != null) {
                ToastHelper.showToast(mContext, "Logs not found!", Toast.LENGTH_SHORT);
            }
        } else {
            List<File> files = new ArrayList<>();
            // With 13 collected files only the first 10 are zipped; with 4, all 4 are.
            for (int i = 0; i < UPLOAD_LAST_LOGS; i++) {
                if (i >= mUpfiles.size()) {
                    break;
                }
                files.add(mUpfiles.get(i));

            }
            zipTask.execute(files.toArray(new File[0]));
        }
    }

    /**
     * Zips every collected file and always uploads, showing no toasts; with nothing collected,
     * nothing happens and no result is reported.
     */
    public void checkCrashAndUploadLogs(final String formDataValue) {
        zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        zipTask = new ZipTask(mContext, new TaskCallBack() {
            @Override
            public void onFinished(String result) {
                startSendCommands(true, true, formDataValue);
            }
        }, zipFile);
        if (mUpfiles.size() > 0) {
            zipTask.execute(mUpfiles.toArray(new File[0]));
        }
    }

    /**
     * Same flow as startZipLast2Logs but zips every collected file and always uploads.
     */
    public void startZipUploadLogs(final String formDataValue) {
        zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        zipTask = new ZipTask(mContext, new TaskCallBack() {
            @Override
            public void onFinished(String result) {
                if (mContext != null && result != null) {
                    if (result.equalsIgnoreCase("succeed")) {
                        // 3000 is passed straight to ToastHelper as the duration value.
                        ToastHelper.showToast(mContext, mContext.getResources().getString(R.string.zip_success), 3000);
                    } else {
                        ToastHelper.showToast(mContext, "Zip " + result, 3000);
                    }
                }
                startSendCommands(true, true, formDataValue);
            }
        }, zipFile);

        if (mUpfiles.size() == 0) {
            if (mContext != null) {
                ToastHelper.showToast(mContext, "Logs not found!", Toast.LENGTH_SHORT);
            }
        } else {
            zipTask.execute(mUpfiles.toArray(new File[0]));
        }
    }

    /**
     * Stops whichever tasks exist; AsyncTask then skips their onPostExecute, so a cancelled upload
     * never reaches the result callback from here.
     */
    public void cancel() {
        if (zipTask != null) {
            zipTask.cancel(true);
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /**
     * Upload URL and form data come from the constructor and commandValue; readZip also decides
     * whether the result toast is shown.
     */
    public void startSendCommands(final Boolean readZip, Boolean upload,
                                  String commandValue) {
        String serverUrl = mServerUrl;
        if (readZip) {
            zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
            // A missing zip ends the call here, so no upload happens and the result callback never
            // fires.
            if (!zipFile.exists()) {
                return;
            }
            try {
                FileInputStream fis = new FileInputStream(zipFile);
                int bufferSize = 0;
                if (fis.available() < CONTENT_BUFFER_LEN) {
                    bufferSize = fis.available();
                } else {
                    bufferSize = CONTENT_BUFFER_LEN;
                }
                byte[] buffer = new byte[bufferSize];
                fis.read(buffer);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (upload) {
            final String formData = commandValue;
            // Passing true makes UploadTask delete the zip when the result is non-null; the delete
            // below covers the other cases.
            uploadTask = new UploadTask(mContext, serverUrl, true, new TaskCallBack() {
                @Override
                public void onFinished(String result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    // The old backup is removed first so the rename below has a free target,
                    // leaving only the newest crash file as backup.
                    File backup = new File(CRASH_BACKUP);
                    if (backup.exists()) {
                        backup.delete();
                    }
                    if (CrashFile != null && CrashFile.exists()) {
                        CrashFile.renameTo(backup);
                    }
                    // The toast includes the server's response text as the format argument of
                    // upload_result.
                    if (mContext != null && result != null && readZip == true) {
                        ToastHelper.showToast(mContext, mContext.getResources().getString(R.string.upload_result, result), 3000);
                    }
                    zipFile.delete();
                    // The flag is cleared on every finished upload, whatever the result.
                    UploadFromNconsole = false;
                }
            });
            uploadTask.execute(zipFile.getAbsolutePath(), formData);
        }
    }

    /**
     * Checks the base log name and the rotated names .1 to .9 in that order, skipping any that do
     * not exist.
     */
    private void collectLog() {
        for (int i = 0; i < UPLOAD_LAST_LOGS; i++) {
            File logfile = new File(ROOT_LOG_FOLDER + "/" + LOG_FILE + (i == 0 ? "" : "." + i));
            if (logfile.exists()) {
                mUpfiles.add(logfile);
            }
        }
    }

    /**
     * Takes every entry in the log folder whose name starts with "media", in the order listFiles
     * returns them.
     */
    private void collectDump() {
        if (!ROOT_LOG_FOLDER.exists() || !ROOT_LOG_FOLDER.isDirectory()) {
            return;
        }
        for (File file : ROOT_LOG_FOLDER.listFiles()) {
            if (file.getName().startsWith(DUMP_FILE_PREFIX)) {
                mUpfiles.add(file);
            }
        }
    }

    /**
     * Any name containing "crash_" counts as a crash file; the two newest are queued, and if at
     * least one is a regular file, the base log and .1 log are added too.
     */
    private void collectCrashWithLog() {
        if (!ROOT_LOG_FOLDER.exists() || !ROOT_LOG_FOLDER.isDirectory()) {
            return;
        }
        List<File> filesList = new ArrayList<>();
        if (ROOT_LOG_FOLDER.listFiles() == null) {
            return;
        }
        for (File file : ROOT_LOG_FOLDER.listFiles()) {
            if (file.getName().contains(CRASH_FLAG)) {
                filesList.add(file);
            }
        }
        if (!filesList.isEmpty()) {
            // newest crash files first
            Collections.sort(filesList, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    File file1 = (File) object1;
                    File file2 = (File) object2;
                    return compareLastModified(file1, file2);
                }

                public int compareLastModified(File f1, File f2) {
                    if (f2.lastModified() > f1.lastModified()) {
                        return 1;
                    } else if (f2.lastModified() < f1.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // The newest crash file is remembered even if it is not a regular file and so was not
            // queued.
            CrashFile = filesList.get(0);
            int crashfileuploadcount = 0;
            // Takes min(size, 2): with five crash files the two newest are queued, with one only
            // that one.
            if (filesList.size() >= 2) {
                crashfileuploadcount = 2;
            } else {
                crashfileuploadcount = filesList.size();
            }
            for (int i = 0; i < crashfileuploadcount; i++) {
                File file = filesList.get(i);
                if (file.isFile() && file.exists()) {
                    mUpfiles.add(file);
                    isCrash = true;
                }
            }
        }
        // The contains check stops the logs that collectLog already added for UploadTypeLog from
        // being listed twice.
        if (isCrash == true) {
            for (int i = 0; i < CRASH_UPLOAD_LOGS; i++) {
                File logfile = new File(ROOT_LOG_FOLDER + "/" + LOG_FILE + (i == 0 ? "" : "." + i));
                if (logfile.exists() && !mUpfiles.contains(logfile)) {
                    mUpfiles.add(logfile);
                }
            }
        }
    }

    /**
     * Deletes every file in the log folder whose name contains "crash_"; crashbackup.log does not
     * match and is kept.
     */
    public static void deleteCrashFiles() {
        if (!ROOT_LOG_FOLDER.exists() || !ROOT_LOG_FOLDER.isDirectory()) {
            return;
        }
        for (File file : ROOT_LOG_FOLDER.listFiles()) {
            if (file.getName().contains(CRASH_FLAG)) {
                file.delete();
            }
        }
    }
}
