package com.valvirex.android.activity.business;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import api.service.IServiceAidl;

/**
 * Lets a screen bind NemoAppService in a test and get an IServiceAidl answering with the given handler.
 */
final class FakeServiceBinding {

    private FakeServiceBinding() {
    }

    static void bind(InvocationHandler answers) {
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, answers);
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
    }
}
