package com.valvirex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The device photo folder: its pictures listed from the service, a failed upload sent again, a batch removed from the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JalrovikPhotoFragmentTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static ShareModel share(String id, ShareModel.SotrageType type) {
        ShareModel model = new ShareModel();
        model.setId(id);
        model.setNemoId(9);
        model.setSotrageType(type);
        return model;
    }

    @Test
    public void listsTheDevicePicturesRetriesAFailedUploadAndRemovesIt() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShareModel failedUpload = share("17", ShareModel.SotrageType.UPLOADFILE);
        failedUpload.setState(1);
        failedUpload.setUploadFiles(new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        List<ShareModel> folder = Arrays.asList(failedUpload, share("5", ShareModel.SotrageType.VODFILE));

        // The bound service answers the folder query and records the rest.
        List<String> calls = new ArrayList<>();
        Binder binder = new Binder();
        IServiceAidl service = (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(),
                new Class[]{IServiceAidl.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getShares":
                            return (Long) args[0] == 9 ? folder : null;
                        case "checkNeedLogin":
                            return false;
                        default:
                            return null;
                    }
                });
        binder.attachInterface(service, "api.service.IServiceAidl");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "com.valvirex.android.service.NemoAppService"), binder);

        UserDevice device = new UserDevice();
        device.setId(9);
        Bundle args = new Bundle();
        args.putSerializable("userDevices", device);
        JalrovikPhotoFragment fragment = new JalrovikPhotoFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView list = fragment.getView().findViewById(R.id.recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("only pictures are listed", 1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);

        row.findViewById(R.id.tv_share_time).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NemoPromptDialog");
        prompt.getDialog().findViewById(R.id.dialog_primary_button).performClick();
        assertTrue(calls.contains("reUploadAlbumPicture[17]"));

        // A tapped picture opens the viewer; deleting there hands the batch back to the folder.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.iv_img_second).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, opened).setup().get();
        viewer.findViewById(R.id.image_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(activity).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(calls.contains("deleteUploadFile[17]"));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
