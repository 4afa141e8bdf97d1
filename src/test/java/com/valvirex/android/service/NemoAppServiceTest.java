package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Message;

import com.valvirex.android.activity.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NemoAppServiceTest {

    @Test
    public void aClientBoundByTheServiceActionGetsTheServiceAndABusinessAnswer() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MobileApplication.getInstance());
        BoundService service = new BoundService();
        assertNotNull(service.aidl());

        // The business module marks the advice read and answers 4503 through the proxy module.
        service.aidl().updateNettoolAdvice2HasRead(42L);
        Message answer = service.await(4503);
        assertEquals(200, answer.arg1);
        service.destroy();
    }
}
