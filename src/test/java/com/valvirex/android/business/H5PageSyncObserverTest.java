package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The H5 pages' sync: a newer version the server names is fetched and replaces the local pages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class H5PageSyncObserverTest {

    @Test
    public void aNewerVersionThatCannotBeFetchedLeavesTheLocalPages() throws Exception {
        H5PageManager manager = H5PageManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.updateH5PageVersion("1-0");
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5page-1-0");
        assertTrue(local.mkdirs());
        Files.write(new File(local, "home.html").toPath(), "<title>Home</title>".getBytes());
        Map<String, Object> response = new HashMap<>();
        response.put("versionCode", 2);
        response.put("devRevision", 0);
        // nothing listens there, so the download fails
        response.put("appUrl", "http://127.0.0.1:1/h5page.zip");

        manager.isLoading = true;
        new H5PageSyncObserver(manager, "http://127.0.0.1:1/version", false).onNext(response, true);
        for (int i = 0; i < 500 && manager.isLoading; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse("the fetch ended", manager.isLoading);
        assertEquals("1-0", manager.getCurrentVersion());
        assertTrue(new File(local, "home.html").isFile());
    }
}
