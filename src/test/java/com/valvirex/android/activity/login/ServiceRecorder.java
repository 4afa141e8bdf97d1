package com.valvirex.android.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.valvirex.android.R;

import api.service.IServiceAidl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds, in place of NemoAppService, an IServiceAidl that records each call; the screens' results
 * are sent back on the Messenger they register, as the service does.
 */
public class ServiceRecorder {
    public final List<Object[]> calls = new ArrayList<>();
    /** What a method returns, by name; the rest return null (false for a boolean). */
    public final Map<String, Object> answers = new HashMap<>();
    private Messenger client;

    public ServiceRecorder() {
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerCallback")) {
                        client = (Messenger) args[0];
                    }
                    calls.add(new Object[]{method.getName(), args});
                    if (answers.containsKey(method.getName())) {
                        return answers.get(method.getName());
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return service;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
    }

    public void reply(int what, int arg1, Object obj, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what, arg1, 0, obj);
        if (data != null) {
            msg.setData(data);
        }
        client.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last ToastHelper toast. */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** The arguments of the last call of that name, or null when there was none. */
    public Object[] last(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found = (Object[]) call[1];
                if (found == null) {
                    found = new Object[0];
                }
            }
        }
        return found;
    }
}
