package com.jalrovik.util.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** An upgrade package or config file is used only when its MD5 matches the one the server gave. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadIsValidOnlyWithTheServersMd5() throws Exception {
        File apk = folder.newFile("app.apk");
        Files.write(apk.toPath(), "hello".getBytes("UTF-8"));
        assertTrue(FileUtils.isValidateFile("5d41402abc4b2a76b9719d911017c592", apk.getPath()));
        assertTrue(FileUtils.isValidateFile("5D41402ABC4B2A76B9719D911017C592", apk.getPath()));
        assertFalse(FileUtils.isValidateFile("00000000000000000000000000000000", apk.getPath()));
        assertFalse(FileUtils.isValidateFile("5d41402abc4b2a76b9719d911017c592", new File(folder.getRoot(), "none").getPath()));
    }
}
