package com.valvirex.android.activity.business.actions;

import static com.valvirex.android.service.BoundService.open;
import static com.valvirex.android.service.BoundService.started;
import static com.valvirex.android.service.BoundService.toast;
import static com.valvirex.android.service.BoundService.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.valvirex.android.R;
import com.valvirex.android.activity.NewCropActivity;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The user's profile: display name, QR card, logout, the e-mail, the avatar and deleting the account, through the service to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileScreensTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000071", "Olga");

    private static DialogFragment dialog(android.support.v4.app.FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The dialog's primary button pressed, a moment after it opened (its buttons drop a click within 300 ms). */
    private static void confirm(android.support.v4.app.FragmentActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog(screen, tag).getView().findViewById(R.id.dialog_primary_button).performClick();
    }

    /** A row of the profile tapped as a user taps it: once drawn and taking taps (the cloud's client settings offer it). */
    private static void tap(Activity screen, int row) throws InterruptedException {
        View view = screen.findViewById(row);
        until(() -> view.isShown() && view.getHeight() > 0 && view.isEnabled());
        screen.findViewById(row).performClick();
    }

    @Test
    public void profileRenamesShowsTheQrCardAndLogsOut() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        TextView name = profile.findViewById(R.id.profile_name);
        until(() -> "Olga".equals(name.getText().toString()));

        tap(profile, R.id.layout_profile_name);
        until(() -> dialog(profile, "ChangeName") != null && dialog(profile, "ChangeName").getView() != null);
        ((EditText) dialog(profile, "ChangeName").getView().findViewById(R.id.dialog_input_iv)).setText("Olga K");
        confirm(profile, "ChangeName");
        until(() -> "Olga K".equals(name.getText().toString()));

        profile.findViewById(R.id.layout_profile_qrcode).performClick();
        UserProfileQRCodeActivity card = open(UserProfileQRCodeActivity.class, started(UserProfileQRCodeActivity.class));
        assertEquals("Olga K", ((TextView) card.findViewById(R.id.user_profile_name)).getText().toString());
        until(() -> ((ImageView) card.findViewById(R.id.user_profile_qrcode)).getDrawable() != null);

        BoundService.onTop(profile);
        profile.findViewById(R.id.logout_btn).performClick();
        until(() -> dialog(profile, "Exist") != null && dialog(profile, "Exist").getView() != null);
        confirm(profile, "Exist");
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("intent_flag_out_from", false));
        assertTrue(rule.service.aidl().checkNeedLogin());
    }

    @Test
    public void renameDialogOpenWhileTheScreenTurnsLeavesTheProfileStanding() throws Exception {
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup();
        UserProfileActivity profile = BoundService.onTop(controller.get());
        tap(profile, R.id.layout_profile_name);
        until(() -> dialog(profile, "ChangeName") != null && dialog(profile, "ChangeName").getView() != null);

        UserProfileActivity turned = BoundService.onTop(controller.recreate().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(turned, "ChangeName") == null || !dialog(turned, "ChangeName").isAdded());
        until(() -> "Olga".equals(((TextView) turned.findViewById(R.id.profile_name)).getText().toString()));
    }

    @Test
    public void passwordChangeAndEmailAreReachedFromTheProfile() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        until(() -> "13800000071".equals(((TextView) profile.findViewById(R.id.profile_phone)).getText().toString()));
        tap(profile, R.id.layout_profile_password);
        assertEquals("13800000071", started(InputChangedPwdActivity.class).getStringExtra("phone"));

        BoundService.onTop(profile);
        tap(profile, R.id.layout_profile_email);
        SetEmailActivity email = open(SetEmailActivity.class, started(SetEmailActivity.class));
        ((EditText) email.findViewById(R.id.email_address)).setText("olga@example.com");
        email.findViewById(R.id.set_email_next_button).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("olga@example.com", rule.service.aidl().getMyProfile().getEmail());
    }

    /** The dialog of that tag open, its input typed and its primary button pressed. */
    private static void answer(android.support.v4.app.FragmentActivity screen, String tag, String text) throws Exception {
        until(() -> dialog(screen, tag) != null && dialog(screen, tag).getView() != null && dialog(screen, tag).isVisible());
        ((EditText) dialog(screen, tag).getView().findViewById(R.id.dialog_input_iv)).setText(text);
        confirm(screen, tag);
    }

    @Test
    public void accountIsDeletedFromTheProfileAndItsLoginThenRefused() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        until(() -> "13800000071".equals(((TextView) profile.findViewById(R.id.profile_phone)).getText().toString()));
        profile.findViewById(R.id.layout_profile_phone).performClick();
        AccountInfoActivity info = open(AccountInfoActivity.class, started(AccountInfoActivity.class));
        assertEquals("13800000071", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

        BoundService.tapWhereDrawn(info.findViewById(R.id.fl_account_delete));
        answer(info, AccountInfoActivity.TAG, "wrong");
        until(() -> info.getString(R.string.prompt_for_check_pwd_failed).equals(toast()));
        answer(info, AccountInfoActivity.TAG, "secret");
        AccountDeleteActivity delete = open(AccountDeleteActivity.class, started(AccountDeleteActivity.class));

        // the title bar on top, Delete under it
        assertTrue(BoundService.drawnAbove(delete.findViewById(R.id.toolbar), delete.findViewById(R.id.bt_delete)));
        BoundService.tapWhereDrawn(delete.findViewById(R.id.bt_delete));
        until(() -> dialog(delete, AccountDeleteActivity.TAG) != null && dialog(delete, AccountDeleteActivity.TAG).getView() != null);
        dialog(delete, AccountDeleteActivity.TAG).getView().findViewById(R.id.tv_sms_send).performClick();
        until(() -> delete.getString(R.string.note_msg_sent, "13800000071").equals(toast()));
        answer(delete, AccountDeleteActivity.TAG, rule.cloud.lastSmsCode("13800000071"));
        // the confirm dialog goes in untagged (DoubleButtonDialog.showIn reads its tag only once created)
        DoubleButtonDialog[] sure = new DoubleButtonDialog[1];
        until(() -> {
            for (android.support.v4.app.Fragment f : delete.getSupportFragmentManager().getFragments()) {
                sure[0] = f instanceof DoubleButtonDialog && f.getView() != null ? (DoubleButtonDialog) f : sure[0];
            }
            return sure[0] != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sure[0].getView().findViewById(R.id.dialog_primary_button).performClick();

        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000071");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.bt_login).performClick();
        until(() -> login.getString(R.string.text_user_not_exist).equals(toast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCroppedUploadedAndShownAsTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the picture the gallery hands back: a small image file
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap pixels = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(PICKED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserProfileActivity profile = open(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        profile.findViewById(R.id.layout_profile_pic).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropping = shadowOf(profile).getNextStartedActivityForResult().intent;
        NewCropActivity crop = open(NewCropActivity.class, cropping);
        Menu menu = ((Toolbar) crop.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        BoundService.onTop(profile);
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the avatar shows the picked picture, loaded back from the address the cloud gave it
        ImageView avatar = profile.findViewById(R.id.user_profile_picture);
        until(() -> avatar.getDrawable() instanceof BitmapDrawable && isPicked(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
        String url = rule.service.aidl().getMyProfile().getProfilePicture();
        assertTrue(url, url.startsWith("https://127.0.0.1:" + rule.cloud.getPort() + "/pictures/"));
    }

    private static final int PICKED = Color.rgb(200, 40, 160);

    /** The bitmap's middle has the picked picture's colour (give or take its JPEG upload). */
    private static boolean isPicked(Bitmap shown) {
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(PICKED)) < 24 && Math.abs(Color.green(pixel) - Color.green(PICKED)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(PICKED)) < 24;
    }
}
