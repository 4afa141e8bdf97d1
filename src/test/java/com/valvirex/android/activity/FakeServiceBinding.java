package com.valvirex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import api.service.IServiceAidl;

/**
 * Lets a screen bind NemoAppService in a test and get an IServiceAidl answering with the given
 * handler; a null answer for a primitive result reads as false or 0.
 */
public final class FakeServiceBinding {

    private FakeServiceBinding() {
    }

    public static void bind(InvocationHandler answers) {
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> {
                    Object answer = answers.invoke(proxy, method, args);
                    Class<?> type = method.getReturnType();
                    if (answer != null || !type.isPrimitive() || type == void.class) {
                        return answer;
                    }
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) 0L : (Object) 0;
                });
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
    }
}
