package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.ServiceConnector;
import com.valvirex.android.intent.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NemoAppServiceTest {

    @Test
    public void aClientBoundByTheServiceActionGetsTheServiceAndABusinessAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MobileApplication.getInstance());
        ServiceController<NemoAppService> service = Robolectric.buildService(NemoAppService.class).create();
        Intent action = new Intent(IntentActions.Service.getNemoService(app));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class),
                service.get().onBind(action));

        final List<Message> got = new CopyOnWriteArrayList<>();
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        ServiceConnector client = new ServiceConnector(app) {
            @Override
            protected Messenger getMessenger() {
                return messenger;
            }
        };
        client.bindNemoService();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(client.getService());

        // The business module marks the advice read and answers 4503 through the proxy module.
        client.getService().updateNettoolAdvice2HasRead(42L);
        long deadline = System.currentTimeMillis() + 5000;
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4503, got.get(0).what);
        assertEquals(200, got.get(0).arg1);
        service.destroy();
    }
}
