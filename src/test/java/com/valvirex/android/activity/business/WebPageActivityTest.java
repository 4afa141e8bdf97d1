package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrovik.net.manager.UrlManager;
import com.valvirex.android.R;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.H5DataPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.service.BoundService;
import com.valvirex.json.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import api.service.IServiceAidl;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    private void bindService() {
        LoginResponse login = JsonHelper.fromJson(
                "{\"securityKey\":\"sk\",\"userProfile\":{\"id\":7,\"displayName\":\"Ann\",\"cellPhone\":\"13800000000\"}}",
                LoginResponse.class);
        CloudMeetingRoom room = JsonHelper.fromJson(
                "{\"id\":9001,\"meetingNumber\":\"9012345\",\"displayName\":\"Ann's room\"}", CloudMeetingRoom.class);
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class<?>[]{IServiceAidl.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLoginResponse":
                            return login;
                        case "getCloudMeetingRoom":
                            return room;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
                    }
                });
        Binder binder = new Binder();
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.valvirex.android.service.NemoAppService"), binder);
    }

    private static WebPageActivity openHomePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, "https://h5.example/home.html");
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    @Test
    public void opensThePageAndLeavesTheUserAndMeetingRoomForIt() {
        bindService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, "https://h5.example/home.html");
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, intent).create();

        WebView webView = controller.get().findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith("https://h5.example/home.html"));
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        JsonObject userInfo = JsonParser.parseString(H5DataPreferences.getInstance().getValue("userInfo")).getAsJsonObject();
        assertEquals("9012345", userInfo.get("cmrNumber").getAsString());
        assertEquals("9001", userInfo.get("cmrId").getAsString());
        assertEquals("Ann", userInfo.get("name").getAsString());
        assertEquals("a missing e-mail goes to the page as a blank", " ", userInfo.get("email").getAsString());
    }

    @Test
    public void aPlayLinkOpensTheVideoPlayerWithTheDecodedAddress() {
        bindService();
        WebPageActivity activity = openHomePage();
        WebView webView = activity.findViewById(R.id.webview);
        String video = "https://h5.example/v/intro.mp4";

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jalrovik://play?playurl=" + Base64.encodeToString(video.getBytes(), Base64.NO_WRAP));

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("videoUrl"));
    }

    @Test
    public void aLinkOnThePagesSiteLoadsInThePageAndOneToAnotherSiteOpensInTheBrowser() {
        bindService();
        WebPageActivity activity = openHomePage();
        WebView webView = activity.findViewById(R.id.webview);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.example/next.html");
        assertEquals("https://h5.example/next.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/today.html");
        assertEquals("https://h5.example/next.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today.html", browser.getDataString());
    }

    @Test
    public void theVoucherPageOnThePagesSiteOpensForTheUserAndOneOnAnotherSiteDoesNot() throws Exception {
        bindService();
        UiConfigPreferences.getInstance().setVoucherEntrance(UrlManager.getUserId(), new UIConfigModel.EntranceListBean.EntranceBean());
        WebPageActivity activity = openHomePage();
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.webview);

        BoundService.bridge(webView, "usingVoucher", "https://h5.example/voucher.html");
        String voucher = shadowOf(activity).getNextStartedActivity().getStringExtra(WebPageActivity.KEY_URL);
        assertTrue(voucher, voucher.startsWith("https://h5.example/voucher.html?securityKey=sk&userId=7&userName=Ann"));
        BoundService.bridge(webView, "usingVoucher", "https://news.example/voucher.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
