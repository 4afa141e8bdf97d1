package android.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Log upload zips the files L writes: LogSettings' folder and file name. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LTest {

    @Test
    public void linesGoToTheLogFileUploadCollects() throws Exception {
        L.e("LTest", "upload me", new IllegalStateException("boom"));
        File log = new File(LogSettings.getFolderFile(), LogSettings.getFileName());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("E/LTest: upload me"));
        assertTrue(text.contains("IllegalStateException: boom"));
    }
}
