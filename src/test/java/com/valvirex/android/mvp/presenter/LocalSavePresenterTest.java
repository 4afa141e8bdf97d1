package com.valvirex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.valvirex.android.mvp.view.LocalSaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The week summary picture saved to the album (DCIM), and a missing picture reported as a failed save. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalSavePresenterTest {

    @Test
    public void savesThePictureIntoDcimAndReportsItsPath() {
        List<Object[]> results = new ArrayList<>();
        LocalSavePresenter presenter = new LocalSavePresenter(RuntimeEnvironment.getApplication());
        presenter.attachView((LocalSaveView) (success, path) -> results.add(new Object[]{success, path}));
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();

        presenter.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        presenter.saveBitmap(null);

        assertEquals(2, results.size());
        assertEquals(true, results.get(0)[0]);
        File saved = new File((String) results.get(0)[1]);
        assertTrue(saved.getParentFile().getName().equals(Environment.DIRECTORY_DCIM) && saved.length() > 0);
        assertEquals(false, results.get(1)[0]);
        assertNull(results.get(1)[1]);
    }
}
