/*
 * Reads a text file line by line and passes each line that contains the literal marker "[DX_LOG]"
 * to the callback with isFinish false. After the last line it makes one call with an empty string
 * and true. Any exception is swallowed, and the finishing call is then skipped.
 */
package com.valvirex.android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class LogDiagnosis {

    public static final String CharEncoding = "UTF-8";
    /**
     * The brackets are escaped so the regex matches the literal text; find() accepts the marker
     * anywhere in the line, not only at its start.
     */
    public static final String LOG_PATTERN = "\\[DX_LOG\\]";

    public static void filterLog(String filePath, LogDxProgress callBack) {
        if (filePath == null || callBack == null) return;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line = "";
            Pattern p = Pattern.compile(LOG_PATTERN);
            while ((line = reader.readLine()) != null) {
                if (p.matcher(line).find()) {
                    callBack.onProgress(line, false);
                }
            }
            // This is reached only when the whole file was read without an exception, so a caller
            // waiting for isFinish gets no signal after a read or open failure.
            callBack.onProgress("", true);
        } catch (Exception e) {
        } finally {
            try {
                reader.close();
                reader = null;
            } catch (Exception e2) {
            }
        }
    }


    public interface LogDxProgress {

        void onProgress(String log, boolean isFinish);
    }
}
