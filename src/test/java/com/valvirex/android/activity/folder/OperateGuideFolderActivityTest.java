package com.valvirex.android.activity.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrovik.net.manager.UrlManager;
import com.valvirex.android.R;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;

/** The operate-guide folder: the screen asks the bound service for guide pages and lists the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OperateGuideFolderActivityTest {

    @After
    public void tearDown() {
        DBManager.release();
    }

    @Test
    public void asksForTheFirstGuidePageListsTheReplyAndKeepsItsVersionForTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DatabaseAccessor().saveLoginResponse(new Gson().fromJson(
                "{\"securityKey\":\"k\",\"userProfile\":{\"id\":41,\"displayName\":\"Ann\"}}", LoginResponse.class), false);
        UrlManager.setUserId(41);
        FolderStatePreferences.getInstance().setManualChanged(41, true);

        // The bound service records what the screen asks of it.
        List<String> calls = new ArrayList<>();
        Messenger[] registered = new Messenger[1];
        Binder binder = new Binder();
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class[]{IServiceAidl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerCallback")) {
                        registered[0] = (Messenger) args[0];
                    }
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        binder.attachInterface(service, "api.service.IServiceAidl");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "com.valvirex.android.service.NemoAppService"), binder);

        OperateGuideFolderActivity activity = Robolectric.buildActivity(OperateGuideFolderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse("opening the screen clears the new-guide flag", FolderStatePreferences.getInstance().isManualChanged(41));
        assertNotNull(registered[0]);
        assertEquals("getOperationGuideVideo[1, 20]", calls.get(calls.size() - 1));

        GuideVideoBean page = new Gson().fromJson("{\"version\":5,\"page\":{\"totalRows\":2,\"totalPages\":1,\"data\":["
                + "{\"dataName\":\"Start a meeting\",\"dataUrl\":\"http://127.0.0.1/v1.mp4\"},"
                + "{\"dataName\":\"Share a screen\",\"dataUrl\":\"http://127.0.0.1/v2.mp4\"}]}}", GuideVideoBean.class);
        registered[0].send(Message.obtain(null, 5119, page));
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recycle_guides);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(5, FolderStatePreferences.getInstance().getManualVersion(41));
        assertEquals(2, FolderStatePreferences.getInstance().getManualCount(41));
    }
}
