package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.face.FaceCollectionActivity;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.android.utils.NemoAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Face collection as the profile screen opens it with no portrait yet: camera, shot, upload to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final CloudRule rule = new CloudRule("13800001821", "Ann");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusedCameraIsExplainedThenAShotIsTakenAndUploaded() throws Exception {
        Intent intent = new Intent(app, FaceCollectionActivity.class).putExtra("faceImageUrl", (String) null);
        ActivityController<FaceCollectionActivity> controller = Robolectric.buildActivity(FaceCollectionActivity.class, intent).setup();
        FaceCollectionActivity screen = controller.get();
        idle();
        RxPermissions.RxPermissionsFragment ask = (RxPermissions.RxPermissionsFragment)
                screen.getFragmentManager().findFragmentByTag("RxPermissions");
        ask.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        NemoAlertDialog hint = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            hint = f instanceof NemoAlertDialog ? (NemoAlertDialog) f : hint;
        }
        assertEquals(app.getString(R.string.camera_disabled), hint.getArguments().getString("content"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.take_photo_iv).performClick();
        idle();
        Field held = FaceCollectionActivity.class.getDeclaredField("camera");
        held.setAccessible(true);
        Camera camera = (Camera) held.get(screen);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload_photo_layout).getVisibility());

        screen.findViewById(R.id.upload_photo_upload).performClick();
        String uploaded = app.getString(R.string.face_image_upload_hint_success);
        BoundService.until(() -> uploaded.equals(BoundService.toast()));
        String url = UserConfigPreferences.getInstance().getFaceImageUrl();
        assertTrue(url, url.startsWith("https://127.0.0.1:" + rule.cloud.getPort() + "/"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_photo_layout).getVisibility());
        // closed, so the portrait's load ends with it (not later, in the next test's app)
        controller.pause().stop().destroy();
    }
}
