/*
 * Shows the signed-in user's profile and lets them edit it: display name, phone, email state,
 * face-info state and avatar, plus logout. Profile data is read from the bound AIDL service when
 * it becomes ready and again on each onStart. Edits are sent as service calls that first show a
 * loading dialog. Their results arrive later as Message objects in onMessage, which hides the
 * dialog and then refreshes the views, navigates or shows a toast. The avatar flow goes from the
 * bottom sheet to the camera or gallery, then through onActivityResult, and finally uploads the
 * bytes of the returned bitmap. The face image URL is cached in UserConfigPreferences and fetched
 * over HTTP only while that cache is empty.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.imagecache.ImageLoader;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.face.FaceCollectionActivity;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.OtherLoginActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.json.JsonHelper;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class UserProfileActivity extends BaseMobileActivity {

    /**
     * Intent extra key. When it is true, onCreate asks for storage permission straight away and
     * opens the photo-source sheet if permission is granted.
     */
    public static final String SHOW_SELECT_PICTURE = "UserProfileActivity.show.select.picture";

    /**
     * Name of the capture target inside the app-specific "image" directory. fromCamera deletes and
     * recreates it before every capture, and the request-3 result branch deletes it afterwards.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private TextView mProfileName, mProfilePhone, userMail, tvCenterTitle;
    private ImageView mProfilePicture, imageBackClose;
    /**
     * Set only by the password-check dialog, which passes the same value as both the second and
     * third service arguments.
     */
    private String mPassword;
    private String loginFrom;
    /**
     * Cell phone string taken from the login profile, or null when there is none. The password row
     * and the account-info launch both do nothing until it is non-empty.
     */
    private String identify;
    private InputDialog passDialog,nameDialog;
    private File tempFile;
    private ImageLoader imageLoader;
    /**
     * Set true when the password dialog is shown. onMessage clears it with getAndSet(false), so at
     * most one matching message is handled per dialog and any later ones are ignored.
     */
    private AtomicBoolean handleChangePwdMessage = new AtomicBoolean(false);
    private String TAG=UserProfileActivity.class.getSimpleName();
    private AppSettingsPreferences preference;
    /**
     * Set only when the "loginMode" preference equals "loginModeOther". It chooses the login
     * screen opened after logout.
     */
    private boolean isOtherLogin;
    private String otherLoginType;
    private RxPermissions rxPermissions;
    private View rootView;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Cached face image URL. Null or empty shows the "not set" text, and the current value is
     * passed to FaceCollectionActivity.
     */
    private String faceImageUrl;
    private TextView faceStateTv;

    /**
     * setStatusBarColor is an API 21 call, so the whole method is marked as needing Lollipop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light-status-bar flag exists only from API 23. On 21 and 22 the else branch only
        // clears the translucent flag and sets a white background, because
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上，修改状态栏字体颜色为黑色
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{//5.0+
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        setContentView(R.layout.activity_user_profile);
        rootView=findViewById(R.id.root_layout);
        tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.profile));
        imageBackClose = (ImageView) findViewById(R.id.image_back_close);

        imageBackClose.setOnClickListener(v -> UserProfileActivity.this.finish());
        mProfileName = (TextView) findViewById(R.id.profile_name);
        mProfilePhone = (TextView) findViewById(R.id.profile_phone);
        mProfilePicture = (ImageView) findViewById(R.id.user_profile_picture);
        userMail = (TextView)findViewById(R.id.email_state);
        imageLoader = ImageLoader.getInstance();
        rxPermissions=new RxPermissions(this);
        loginFrom =  UserConfigPreferences.getInstance().getLoginFrom();
        Intent intent=getIntent();
        // A denied permission simply does nothing, and no explanation is shown.
        if(intent.getBooleanExtra(SHOW_SELECT_PICTURE,false)){
            PermissionUtils.requestExternalStoragePermission(this).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted){
                    if(granted){
                        showSelectCaptureDialog();
                    }
                }
            });
        }
        // Tapping the avatar row goes through the same storage-permission gate as the
        // SHOW_SELECT_PICTURE launch.
        findViewById(R.id.layout_profile_pic).setOnClickListener(v ->{
            PermissionUtils.requestExternalStoragePermission(this).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted){
                    if(granted){
                        showSelectCaptureDialog();
                    }
                }
            });
        });

        findViewById(R.id.layout_profile_qrcode).setOnClickListener(v -> {
            goQRCodeActivity();
        });

        View faceInfoBoxView = findViewById(R.id.layout_upload_face_info);
        // The same UI-config flag also decides, further down, whether getFaceImageUrl runs at all.
        faceInfoBoxView.setVisibility(UiConfigPreferences.getInstance().isSetFaceInfoEnabled() ? View.VISIBLE : View.GONE);
        faceInfoBoxView.setOnClickListener(v -> {
            Intent intent1 = new Intent(UserProfileActivity.this, FaceCollectionActivity.class);
            intent1.putExtra("faceImageUrl", faceImageUrl);
            startActivity(intent1);
        });
        faceStateTv =  (TextView) findViewById(R.id.face_info_state);

        findViewById(R.id.logout_btn).setOnClickListener(v ->{
            AnalyticsReporter.onEvent(this, "user_profile_logout");
            logoutPrompt();
        });

        // Each row has two independent flags, enabled and visible. A row can therefore be shown
        // but refuse clicks, because setEnabled(false) stops the click listener from firing.
        boolean changePwdEnable = UiConfigPreferences.getInstance().isChangePasswordEnabled();
        boolean changeMailEnable = UiConfigPreferences.getInstance().isChangeMailEnabled();
        boolean changeNameEnable = UiConfigPreferences.getInstance().isChangeNameEnabled();
        boolean pwdViable = UiConfigPreferences.getInstance().isPasswordShown();
        boolean mailVisiable = UiConfigPreferences.getInstance().isMailboxShown();
        boolean nameVisiable = UiConfigPreferences.getInstance().isUserNameShown();

        preference = new AppSettingsPreferences(this);
        String loginMode = preference.getString("loginMode");
        // In other-login mode the email row is always disabled and the password row hidden,
        // whatever the UI config says. The email row's visibility still follows the config.
        if (!TextUtils.isEmpty(loginMode) && "loginModeOther".equals(loginMode)) {
            otherLoginType = preference.getString("loginOther");
            isOtherLogin = true;
            changeMailEnable = false;
            pwdViable = false;
        }

        LinearLayout logoutNameLl = (LinearLayout) findViewById(R.id.layout_profile_name);
        logoutNameLl.setEnabled(changeNameEnable);
        logoutNameLl.setVisibility(nameVisiable ? View.VISIBLE : View.GONE);
        logoutNameLl.setOnClickListener(v -> {
            showInputDisplayNameDialog();
        });
        RelativeLayout logoutPwdRl = (RelativeLayout) findViewById(R.id.layout_profile_password);
        logoutPwdRl.setEnabled(changePwdEnable);
        logoutPwdRl.setVisibility(pwdViable ? View.VISIBLE : View.GONE);
        logoutPwdRl.setOnClickListener(v -> {
            // Before loadUserInfo has found a phone number, tapping the password row does nothing.
            if(!TextUtils.isEmpty(identify)){
                Intent intent1 = new Intent(UserProfileActivity.this, InputChangedPwdActivity.class);
                intent1.putExtra("phone",identify);
                startActivity(intent1);
            }
        });
        TextView userMailInfo=(TextView)findViewById(R.id.email_message);
        LinearLayout userMailRl=(LinearLayout)findViewById(R.id.layout_profile_email);
        userMailRl.setEnabled(changeMailEnable);
        userMailRl.setVisibility(mailVisiable?View.VISIBLE:View.GONE);
        userMailInfo.setVisibility(mailVisiable?View.VISIBLE:View.GONE);
        userMailRl.setOnClickListener(v -> {
                final Intent intent1 = new Intent(UserProfileActivity.this, SetEmailActivity.class);
                startActivity(intent1);
        });

        if (UiConfigPreferences.getInstance().isSetFaceInfoEnabled()){
            getFaceImageUrl();
        }

        initBottomInviteDialog();

        // throttleFirst passes the first tap and drops any further taps for one second. In RxJava
        // 2, an exception thrown inside the onNext consumer (such as a RemoteException) disposes
        // the subscription and goes to the error consumer, which only logs it, so later taps are
        // no longer observed.
        RxView.clicks(findViewById(R.id.layout_profile_phone))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) count -> {
                    getAIDLService().accountDeleteUserCheck();
                }, (Consumer<Throwable>) error -> {
                    L.i(TAG, "an error: " + error.getMessage());
                });

    }

    /**
     * Builds the photo-source sheet once in onCreate, and showSelectCaptureDialog reuses it. Every
     * option dismisses the sheet after acting, and tapping outside also cancels it.
     */
    private void initBottomInviteDialog(){

        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.dialog_select_user_head_item, null);
        bottomSheetDialog.setContentView(contentView);

        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SecurityException from starting the camera is caught and shown as a toast, and
                // the sheet still closes afterwards.
                try{
                    fromCamera();
                }catch(SecurityException exception){
                    exception.printStackTrace();
                    ToastHelper.showToast(UserProfileActivity.this, R.string.permission_camera_and_audio_tips, 1);
                }
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromGallery();
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
    }

    /**
     * A non-empty cached URL means no request is made. The local url is used only as the
     * observer's constructor argument. On success the URL is written back to preferences, so later
     * visits skip the network.
     */
    private void getFaceImageUrl() {
        String url = UrlManager.getInstance().getMatrixUserImageUrl(UrlManager.getUserId());
        faceImageUrl = UserConfigPreferences.getInstance().getFaceImageUrl();
        if(TextUtils.isEmpty(faceImageUrl)){
        AccountManager.getInstance().fetchFaceImageUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Response>(url) {

                    @Override
                    public void onNext(Response response, boolean needRetry) {
                        super.onNext(response, needRetry);
                        // Only a 200 response is parsed. Its "url" field is stored and the label
                        // is refreshed. Any other code logs the body and closes it to release the
                        // connection.
                        if (response.code() == 200){
                            try {
                                JsonObject jsonResult = JsonHelper.fromJson(response.body().string(),
                                        JsonObject.class);
                                if(jsonResult != null) {
                                    faceImageUrl = jsonResult.get("url").getAsString();
                                    UserConfigPreferences.getInstance().setFaceImageUrl(faceImageUrl);
                                    updateFaceImageState();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if(response != null && response.body() != null) {
                                L.i(TAG, "httpError: " + response.body().toString());
                                response.body().close();
                            }
                        }
                    }
                });
        }
    }

    /**
     * Null and empty are treated the same, and both show the "not set" text.
     */
    private void updateFaceImageState() {
        if(TextUtils.isEmpty(faceImageUrl)){
            faceStateTv.setText(R.string.jalrovik_text_face_info_not_set);
        }else{
            faceStateTv.setText(R.string.jalrovik_text_face_info_set);
        }

    }

    private void goQRCodeActivity(){
        Intent QRCodeIntent = new Intent(UserProfileActivity.this, UserProfileQRCodeActivity.class);
        startActivity(QRCodeIntent);
    }

    private void showInputPwdDialog(){
        // The dialog is recreated on every call and added through a fragment transaction.
        // commitAllowingStateLoss lets it be added even after the activity state was saved.
        passDialog = new InputDialog.InputDialogBuilder().setTitle(this.getString(R.string.prompt_for_check_pwd_title)).setContent(this.getString(R.string.prompt_for_check_pwd_content)).setInputType(129).create();
        this.passDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String editText) {
                try {
                    UserProfileActivity.this.mPassword = editText;
                    // The first argument is null and the entered password fills the other two. The
                    // loading dialog is then hidden by the matching branch in onMessage.
                    getAIDLService().changePassword(null, mPassword, mPassword);
                    UserProfileActivity.this.popupDialog(R.string.loading);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(this.passDialog, "ChangePass");
        ft.commitAllowingStateLoss();
        // The flag is set after the commit, so only results that follow this dialog are acted on
        // in onMessage.
        handleChangePwdMessage.set(true);
    }

    /**
     * The loading dialog is shown before the call so the logout-result branches in onMessage can
     * hide it. A RemoteException is only logged.
     */
    private void logout(){
        try {
            popupDialog(R.string.loading);
            getAIDLService().logout();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Pre-fills the dialog with the displayed name. If that is empty it asks the service, and a
     * RemoteException leaves the field blank. Input is limited to one line of at most 20
     * characters.
     */
    private void showInputDisplayNameDialog(){
        String name = null;
        if(!TextUtils.isEmpty(mProfileName.getText().toString())){
            name = mProfileName.getText().toString();
        }else{
            try {
                name = getAIDLService().getMyProfile().getDisplayName();
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
        nameDialog = new InputDialog.InputDialogBuilder()
                .setInputText(name)
                .setTitle(this.getString(R.string.prompt_for_change_d_name_title))
                .setContent(this.getString(R.string.prompt_for_change_d_name_content))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSingleLine(true)
                .setMaxLength(20).create();
        nameDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String text) {
                // An empty name only shows a toast and makes no service call.
                if(StringUtils.isEmpty(text)){
                    ToastHelper.showToast(UserProfileActivity.this, R.string.string_name_not_empty);
                }else{
                    try {
                        UserProfileActivity.this.getAIDLService().updateDisplayName(text);
                        UserProfileActivity.this.popupDialog(R.string.loading);
                    } catch (RemoteException e) {
                        L.e(TAG, e);
                    }
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }

        });
        // Not cancelable, so only the dialog's own buttons close it.
        nameDialog.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(nameDialog, "ChangeName");
        ft.commitAllowingStateLoss();
    }

    /**
     * This is the first load that can succeed. The onStart call returns immediately while
     * getAIDLService() is still null.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl aService) {
        loadUserInfo();
    }

    /**
     * Fills the name, phone, avatar and email views from the service's login response. A null
     * response leaves all views unchanged, and a RemoteException is only logged.
     */
    private void loadUserInfo(){
        if (getAIDLService() != null){
            try {
                LoginResponse response = getAIDLService().getLoginResponse();

                if (response != null){
                    UserProfile loginUserProfile = response.getUserProfile();
                    // When the login profile is missing, id 0 is passed. The fuller profile
                    // returned by getUserProfile is what supplies the name, picture and email.
                    UserProfile userProfile = getAIDLService().getUserProfile(loginUserProfile == null ? 0L : loginUserProfile.getId());

                    String userName = userProfile == null ? "" : userProfile.getDisplayName();

                    if (userProfile != null && !TextUtils.isEmpty(userName) && mProfileName!= null)
                        mProfileName.setText(userName);

                    identify=loginUserProfile == null ? null : loginUserProfile.getCellPhone();

                    if(identify!=null) {
                        // Only the part after the first "-" is shown. For example, "44-12345"
                        // shows "12345", while "12345" has no dash and is shown whole. For
                        // "1-2-3", only "2" is shown.
                        String[] splseperateNumberInfo = identify.split("-");
                        if (splseperateNumberInfo.length >= 2 && splseperateNumberInfo[1] != null) {
                            if (mProfilePhone != null) {
                                mProfilePhone.setText(splseperateNumberInfo[1]);
                            }
                        } else {
                            if (mProfilePhone != null) {
                                mProfilePhone.setText(splseperateNumberInfo[0]);
                            }
                        }
                    }

                    // Without a picture URL the default contact drawable is loaded, and the same
                    // drawable serves as the placeholder for a remote image.
                    if (userProfile != null && userProfile.getProfilePicture() != null){
                        if (mProfilePicture != null){
                            L.i(TAG, "getProfilePicture():" + userProfile.getProfilePicture());
                            imageLoader.loadImage(userProfile.getProfilePicture(), mProfilePicture, R.drawable.ic_contact_detail_user_capture);
                        }

                    } else {
                        if (mProfilePicture != null){
                            imageLoader.loadResource(mProfilePicture, R.drawable.ic_contact_detail_user_capture);
                        }
                    }
                    // Three outcomes: no profile or an empty email shows "not set", a validated
                    // profile shows the address, and any other case shows "not validated".
                    if(userProfile == null || ClipboardHelper.isEmpty(userProfile.getEmail())){
                        L.i("show user email");
                        if(userMail!=null){
                            userMail.setText(getResources().getString(R.string.jalrovik_text_email_not_set));
                        }
                    }else if(userProfile.isValidate()){
                        if (userProfile.getEmail() != null){
                            if(userMail!=null) {
                                userMail.setText(userProfile.getEmail());
                            }
                        }
                    }else{
                        if(userMail!=null){
                            userMail.setText(getResources().getString(R.string.jalrovik_text_email_not_validate));
                        }
                    }
                }

            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }

    }
    /**
     * Reloads the profile and re-reads the cached face URL on every return to the screen. This
     * picks up anything stored in preferences while the screen was away, including a URL saved by
     * getFaceImageUrl.
     */
    @Override
    protected void onStart(){
        super.onStart();
        loadUserInfo();
        faceImageUrl = UserConfigPreferences.getInstance().getFaceImageUrl();
        updateFaceImageState();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike the password row's launch, this one passes no "phone" extra.
     */
    private void goChangePwdActivity(){
        Intent intent = new Intent(UserProfileActivity.this, InputChangedPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Every branch falls through to super.onMessage, so the base class sees every message,
     * including those handled here.
     */
    @Override
    protected void onMessage(Message message) {

        if (message.what == 4083) {
            // Handled only when this screen opened the password dialog. A 200 result opens the
            // change-password screen. A 400 result with error 2013 shows a toast, and any other
            // outcome only hides the dialog.
            if (this.handleChangePwdMessage.getAndSet(false)) {
                this.hideDialog();
                if(message.arg1 == 200){
                    goChangePwdActivity();
                }else if(message.arg1 == 400 && (message.obj instanceof RestMessage)){
                    RestMessage restMessage = (RestMessage) message.obj;
                    if (restMessage.getErrorCode() == 2013) {
                        ToastHelper.showToast(this, R.string.prompt_for_check_pwd_failed);
                    }
                }
            }
        }else if(message.what == 4067){
            hideDialog();
            if(message.arg1 == 200){
                loadUserInfo();
            }else if(message.arg1 == 400 && (message.obj instanceof RestMessage)){
                RestMessage restMessage = (RestMessage) message.obj;
                switch (restMessage.getErrorCode()){
                    case 3069:
                        ToastHelper.showToast(this, R.string.string_not_change_name);
                        break;
                    case 3063:
                        ToastHelper.showToast(this, R.string.prompt_for_change_d_name_failed);
                        break;
                }
            }
        }else if(message.what == 4068){
            hideDialog();
            //成功
            if(message.arg1 == 200){
                String url=message.obj.toString();
                // Cancelling first stops a pending load of the old picture from overwriting the
                // new one.
                imageLoader.cancel(mProfilePicture);
                imageLoader.loadImage(url, mProfilePicture, 0);
            }else{
                ToastHelper.showToast(this, R.string.upload_picture_failure);
            }
        }else if(message.what == 4086){
            L.i(TAG, "BS_LOGOUT loginFrom: " + loginFrom);
            hideDialog();

            if (isOtherLogin) {
                Intent otherLaunchIntent = new Intent(this, OtherLoginActivity.class);
                // An otherLoginType equal to "loginModeOther" selects LOGIN_ACCOUNT, and any other
                // value, null included, selects LOGIN_SSO.
                if ("loginModeOther".equals(otherLoginType)) {
                    otherLaunchIntent.putExtra("other_login_from", "LOGIN_ACCOUNT");
                } else {
                    otherLaunchIntent.putExtra("other_login_from", "LOGIN_SSO");
                }
                otherLaunchIntent.putExtra("action", "other_logout");
                otherLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(otherLaunchIntent);
            } else {
                Intent launchIntent = new Intent(this, LoginActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.putExtra("intent_flag_out_from", true);
                startActivity(launchIntent);
            }
              preference.putString2("loginMode", "");
             finish();
        }else if(message.what==4094){
            hideDialog();
            ToastHelper.showToast(this, R.string.logout_failure);
            L.i(TAG, "logout failure : " + message.obj);
        }else if(message.what==5200){
           if(message.obj instanceof Boolean){
               boolean virtual_phone=(Boolean)message.obj;
               UserConfigPreferences.getInstance().setVirtualCellPhone(virtual_phone);
               if(!virtual_phone&&!TextUtils.isEmpty(identify)){
                   Intent accountInfoIntent=new Intent(this, AccountInfoActivity.class);
                   accountInfoIntent.putExtra("account",identify);
                   startActivity(accountInfoIntent);
               }
           }
        } else if (4062 == message.what) {
            loadUserInfo();
        }
        super.onMessage(message);
    }

    /**
     * Request code 2 matches the gallery branch of onActivityResult.
     */
    private void fromGallery() {
        // 创建一个图片选择的意图对象
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 设置选择的意图对象的类型
        intent.setType("image/*");
        // 开始执行系统onActivityResult回调的选择意图对象
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 1 matches the camera branch of onActivityResult. The photo is written to
     * tempFile through the URI built by FileUtils.
     */
    private void fromCamera() {
        // 创建一个照相的意图对象
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置使用前摄像头，否则默认后摄像头。
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        // 指定照相后生成的图片要存储的位置
        tempFile = new File(getExternalFilesDir("image"), PHOTO_FILE_NAME);
        // Deleting and recreating the file leaves an empty target for each capture. A failed
        // createNewFile is only printed, and the capture still starts.
        if(tempFile.exists()){
            L.i("delete temp file");
            tempFile.delete();
        }
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 将指定的创建好的图片文件的路径转换成Uri对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, tempFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, tempFile));
        }
        // 开始执行系统拍照的回调
        startActivityForResult(intent, 1);
    }

    /**
     * Request codes 1 and 2 hand the image to CommonUtils.cropJpeg. Request 3 carries a bitmap
     * that is uploaded. The base class is called afterwards in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从相册中获取图片
        if (requestCode == 2) {
            // 图片选择完以后跳转，会传回来新的意图对象
            if (data != null) {
                // 获取图片的Uri对象
                Uri uri = data.getData();
                // resultCode is not checked here. A cancelled pick normally returns null data,
                // which skips the crop.
                if (uri != null){
                    CommonUtils.cropJpeg(this, uri,"type_gallery");
                }
            }
        } else if (requestCode == 1) {
            // 调用系统照相结束了以后的回调方法
            if (resultCode == RESULT_OK) {
                /**
                 * 检查SD卡是否存在
                 */
                final Uri cameraUri = FileUtils.getFileUri(this, tempFile);
                // The URI is rebuilt from tempFile, not read from the result intent. Without
                // mounted storage only a toast is shown.
                if (hasSdcard() && tempFile != null && cameraUri != null) {
                    CommonUtils.cropJpeg(this, cameraUri, "type_camera");
                } else {
                    ToastHelper.showToast(this, R.string.sdcard_not_found);
                }
            }
        } else if (requestCode == 3) {
            // 调用系统裁剪结束了以后的回调方法
            if (data != null) {
                // 获取返回的bitmap图像的数据
                Bitmap image = data.getParcelableExtra("data");
                // The bitmap from the "data" extra is converted to bytes and uploaded. The upload
                // result later hides the loading dialog in onMessage.
                if (image != null) {
                    byte[] bytes = BitmapUtil.toByteArray(image);
                    if (bytes != null) {
                        try {
                            this.popupDialog(R.string.uploading_picture);
                            getAIDLService().uploadProfilePicture(bytes);
                        } catch (RemoteException e) {
                            L.e(TAG, e);
                        }
                    }
                }
            }

            // Runs whether or not an image came back. If the image came from the gallery, tempFile
            // is either null or a leftover from an earlier capture.
            if (tempFile != null && !tempFile.delete()) {
                L.e("del file error");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查SD卡是否存在
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so read-only storage is reported as missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Only the primary button logs out, and the second button just closes the dialog.
     */
    private void logoutPrompt(){
        DoubleButtonDialog exit = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_alert_title))
                .setContent(getString(R.string.logout_prompt))
                .build();

        exit.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                logout();
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        FragmentTransaction transition = getSupportFragmentManager()
                .beginTransaction();
        transition.add(exit, "Exist");
        transition.commitAllowingStateLoss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showSelectCaptureDialog(){
        // The null check covers a call made before initBottomInviteDialog has run in onCreate.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }

    }


}
