package com.valvirex.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.valvirex.android.activity.base.ServiceConnector;
import com.valvirex.android.intent.IntentActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.service.IServiceAidl;

/** A client bound to NemoAppService by its action, as the screens' ServiceConnector binds it, keeping each Message it gets. */
public class BoundService {
    public final List<Message> got = new CopyOnWriteArrayList<>();
    private final ServiceController<NemoAppService> controller;
    private final ServiceConnector client;

    public BoundService() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(NemoAppService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class),
                controller.get().onBind(new Intent(IntentActions.Service.getNemoService(app))));
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        client = new ServiceConnector(app) {
            @Override
            protected Messenger getMessenger() {
                return messenger;
            }
        };
        client.bindNemoService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public IServiceAidl aidl() {
        return client.getService();
    }

    /** The first Message with this what that arrives from now on (earlier ones are dropped). */
    public Message await(int what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                got.remove(m);
                if (m.what == what) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no Message " + what);
    }

    public void destroy() {
        controller.destroy();
    }
}
