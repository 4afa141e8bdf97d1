package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;

import com.common.zxing.CaptureFragment;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.login.ScanLoginActivity;
import com.valvirex.android.enterprise.AddNC20EnterpriseActivity;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QrCodeCaptureActivityTest {

    private final List<Object[]> calls = new ArrayList<>();

    private QrCodeCaptureActivity start() {
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
        return Robolectric.buildActivity(QrCodeCaptureActivity.class).setup().get();
    }

    private static void scan(QrCodeCaptureActivity activity, String code) throws Exception {
        CaptureFragment fragment = (CaptureFragment) activity.getFragmentManager().findFragmentById(R.id.capture_fragment);
        Field callback = CaptureFragment.class.getDeclaredField("scanCallback");
        callback.setAccessible(true);
        ((CaptureFragment.ScanCallback) callback.get(fragment)).onScanResult(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object[] last(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found = (Object[]) call[1];
            }
        }
        return found;
    }

    @Test
    public void aScannedLoginCodeIsSentWithItsTokenAndConfirmedOnItsOwnScreen() throws Exception {
        QrCodeCaptureActivity activity = start();
        scan(activity, "https://login.example/app?k=TOKEN42&t=login");
        assertArrayEquals(new Object[]{"TOKEN42", "meetco"}, last("sacnLoginApi"));

        activity.onMessage(Message.obtain(null, 5096));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TOKEN42", next.getStringExtra("flag_intent_token"));
    }

    @Test
    public void aScannedNC20CodeAsksForThatDevice() throws Exception {
        QrCodeCaptureActivity activity = start();
        scan(activity, "https://nc.example/bind?androidTouchId=NC20-7&type=nc20");
        assertArrayEquals(new Object[]{"NC20-7"}, last("getNC20DeviceInfo"));
    }

    @Test
    public void anNC20BoundWithNoContent204GoesOnToTheEnterpriseStep() {
        QrCodeCaptureActivity activity = start();
        activity.onMessage(Message.obtain(null, 5044, 204, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNC20EnterpriseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("flag_intent_isShowDialog", true));
    }

    @Test
    public void aFoundContactOpensItsDetail() {
        QrCodeCaptureActivity activity = start();
        UserProfile contact = new UserProfile();
        contact.setDisplayName("Ann");
        activity.onMessage(Message.obtain(null, 4064, 200, 0, contact));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", ((UserProfile) next.getParcelableExtra("m_contact")).getDisplayName());
    }

    @Test
    public void aBoundNemoTakesTheMainScreenToItsNemos() {
        QrCodeCaptureActivity activity = start();
        activity.onMessage(Message.obtain(null, 4101, 200, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("intent.nemo.bind.success", next.getStringExtra("m_data"));
    }
}
