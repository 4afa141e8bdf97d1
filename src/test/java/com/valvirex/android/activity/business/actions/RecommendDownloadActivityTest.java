package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.jalrovik.net.manager.UrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import api.service.IServiceAidl;

@RunWith(RobolectricTestRunner.class)
public class RecommendDownloadActivityTest {

    @Test
    public void showsTheDownloadLinkAsAQrCodeAndSharesItBySms() {
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> null);
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);

        RecommendDownloadActivity activity = Robolectric.buildActivity(RecommendDownloadActivity.class).setup().get();

        ImageView qrCode = activity.findViewById(R.id.user_profile_qrcode);
        assertNotNull(((BitmapDrawable) qrCode.getDrawable()).getBitmap());

        activity.findViewById(R.id.share_msg).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith(activity.getString(R.string.app_share_to_msg)));
        assertTrue(body, body.endsWith(UrlManager.getInstance().getAppDownloadUrl()));
    }
}
