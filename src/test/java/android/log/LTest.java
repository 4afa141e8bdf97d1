package android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.utils.ZipTask;
import android.utils.ZipTaskAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Log upload zips the files L writes (LogSettings' folder and file name) before sending them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LTest {

    @Test
    public void linesGoToTheLogFileThatUploadZips() throws Exception {
        L.e("LTest", "upload me", new IllegalStateException("boom"));
        File log = new File(LogSettings.getFolderFile(), LogSettings.getFileName());
        File zip = new File(LogSettings.getFolderFile(), LogSettings.getZipName());

        ZipTask task = new ZipTask(RuntimeEnvironment.getApplication(), null, zip);
        assertEquals("succeed", ZipTaskAccess.zip(task, log));

        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(LogSettings.getFileName());
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = zipFile.getInputStream(entry)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            assertTrue(text.toString("UTF-8").contains("E/LTest: upload me"));
            assertTrue(text.toString("UTF-8").contains("IllegalStateException: boom"));
        }
    }
}
