/*
 * Shows the detail screen for one enterprise directory entry taken from the intent. The entry is
 * either a user (type 0) or a device (any other type), and the screen offers phone, voice, video
 * and CMR-number calls plus removal from the enterprise. onCreate reads the entry, fills the
 * header and rows, and wires the click handlers. onViewAndServiceReady then uses the bound service
 * to load the login response and the own profile, which decide whether the delete text and group
 * call button show and which isSelfContact reads. CMR query results, call state changes and
 * removal outcomes arrive later in onMessage, and the removal path ends by dismissing the wait
 * dialog.
 */
package com.valvirex.android.contact.activity;

import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.AppVersionPreference;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactDetailActivity extends BaseMobileActivity {

    private static final String TAG = EnterpriseContactDetailActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller puts a serializable DepartmentsMumber; without it
     * onCreate finishes at once.
     */
    public static final String ENTERPRISE_CONTACT_EXTRA = "m_enterprise_contact";
    /**
     * Ids sent with the removal request; the delete click clears the list and adds only this
     * contact's id, so each request carries exactly one id.
     */
    private List<String> selectedIds = new ArrayList<>();

    private ImageView backgroundImage;
    private TextView promptName;
    private TextView promptPhone;
    private TextView contactName;
    private TextView contactPhone;
    private TextView deleteUserText;
    private ImageView contactCapture;
    private ImageView contactBorder;
    private ImageView backgroundBlackImage;
    private ImageView nemoCapture;
    private ImageView closeImage;
    private Gson gson;
    private RelativeLayout dialPhoneLayout;
    private View phoneLine;

    private Toolbar toolbar;

    private RelativeLayout positionLayout;
    private TextView positionText;
    private TextView emailText;

    public ImageLoader imageLoader;
    private DepartmentsMumber contact;

    private ImageLoader imageCache;
    private LoginResponse loginResponse;
    private AppVersionPreference settings;
    private DatabaseAccessor databaseAccessor;
    private ProgressDialog waitDialog;
    /**
     * True when enterprise preferences hide phones for the current user id; it hides the phone row
     * whatever the contact's own hide value says.
     */
    private boolean phoneHidden;
    private TextView cmrNumberText;
    private RelativeLayout cmrLayout;
    /**
     * Number dialled by the CMR row; onCreate sets it for users, and a successful CMR query in
     * onMessage replaces it with the service's value.
     */
    private String cmrNumber;
    private String countryCode;
    private UserDevice userDevice;
    private boolean enterpriseAdmin;
    private View callGroupButton;
    /**
     * Stays null until onViewAndServiceReady loads it, so isSelfContact returns false before the
     * service is ready.
     */
    private UserProfile userProfile;
    private boolean muteCameraInCall, muteMicInCall;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, so it comes before super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_contact_detail);

        // Without an entry the screen closes, so the rest of onCreate can rely on contact being
        // set.
        contact = (DepartmentsMumber) getIntent().getSerializableExtra(ENTERPRISE_CONTACT_EXTRA);
        if (contact == null) {
            finish();
            return;
        }
        L.i(TAG, contact.toString());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backgroundImage = (ImageView) findViewById(R.id.bg_Operation_background);
        backgroundBlackImage = (ImageView) findViewById(R.id.bg_Operation_background_black);
        closeImage = (ImageView) findViewById(R.id.image_close);
        // An avatar gives a transparent status bar, a 245dp header and a close icon in place of
        // the toolbar; without one the toolbar shows over a 200dp header.
        if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
            setTransparentStatusBar();
            setHeaderHeight(true);
            toolbar.setVisibility(View.GONE);
            closeImage.setVisibility(View.VISIBLE);
        } else {
            setHeaderHeight(false);
            toolbar.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.GONE);
        }
        closeImage.setOnClickListener(v -> {
            finish();
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
        }

        // Call settings are read once here, so changes made while the screen is open only apply
        // after it is recreated.
        settings = new AppVersionPreference(this);
        muteCameraInCall = settings.isEnableMuteMic();
        muteMicInCall = settings.isEnableCloseCamera();
        databaseAccessor = new DatabaseAccessor();
        gson = new Gson();
        // Both loader fields hold ImageLoader.getInstance(); loadAvatar uses imageCache for the
        // round device picture and imageLoader for everything else.
        imageLoader = ImageLoader.getInstance();
        imageCache = ImageLoader.getInstance();
        enterpriseAdmin = EnterprisePreferences.getInstance().isEnterpriseAdmin();
        phoneHidden = EnterprisePreferences.getInstance().isHidePhone(UrlManager.getUserId());
        
        promptName = (TextView) findViewById(R.id.prompt_name);
        promptPhone = (TextView) findViewById(R.id.prompt_phone);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        contactCapture = (ImageView) findViewById(R.id.contact_capture);
        contactBorder = (ImageView) findViewById(R.id.contact_border);
        nemoCapture = (ImageView) findViewById(R.id.nemo_capture);
        deleteUserText = (TextView) findViewById(R.id.tv_delete_user);
        cmrLayout = (RelativeLayout) findViewById(R.id.dial_cmr);
        cmrNumberText = (TextView) findViewById(R.id.cmr_number);
        //dial phone
        dialPhoneLayout = (RelativeLayout) findViewById(R.id.dial_phone);
        phoneLine = findViewById(R.id.view_phone_line);
        positionLayout = (RelativeLayout) findViewById(R.id.rela_position);
        positionText = (TextView) findViewById(R.id.tv_position);
        emailText = (TextView) findViewById(R.id.contact_email_address);
        callGroupButton = findViewById(R.id.action_call_gb);
        callGroupButton.setOnClickListener(view -> {
            callVideo();
        });

        // The literal text "null" counts as no email; the divider is made INVISIBLE rather than
        // GONE, so it keeps its space.
        if (TextUtils.isEmpty(contact.getEmail()) || "null".equals(contact.getEmail())) {
            findViewById(R.id.layout_email_container).setVisibility(View.GONE);
            findViewById(R.id.email_divider_line).setVisibility(View.INVISIBLE);
        } else {
            emailText.setText(contact.getEmail());
        }

        // Type 0 is a user: the CMR number is "9" followed by the phone, e.g. phone "5551234"
        // gives "95551234", and the avatar fills both the round picture and the header background.
        if (contact.getType() == 0) {//user
            cmrNumber = "9" + contact.getPhone();
            findViewById(R.id.call_button).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.cmr_number)).setText(cmrNumber);
            ((TextView) findViewById(R.id.phone_number)).setText(contact.getPhone());
            promptName.setText(R.string.prompt_user_name);
            contactName.setText(contact.getName());
            contactPhone.setText(contact.getPhone());

            if (ClipboardHelper.isNotEmpty(contact.getAvatar())) {
                backgroundBlackImage.setVisibility(View.VISIBLE);
            }
            imageLoader.loadImage(contact.getAvatar(), contactCapture, R.drawable.ic_contact_big);
            imageLoader.loadBackgroundImage(contact.getAvatar(), backgroundImage, R.drawable.contact_detail_bg, true);

        } else {//CMR
            // Any other type is a device: the telephone layout replaces the dial row, and a
            // type-specific icon and the device number replace the avatar.
            findViewById(R.id.telphone_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.dial).setVisibility(View.GONE);
            findViewById(R.id.gap15).setVisibility(View.GONE);

            contactCapture.setVisibility(View.GONE);
            contactBorder.setVisibility(View.GONE);
            contactName.setText(contact.getName());
            nemoCapture.setVisibility(View.VISIBLE);
            contactPhone.setText(contact.getNumber());
            promptName.setText(R.string.cmr_name);
            promptPhone.setText(R.string.prompt_nemo_number);

            // For H.323 entries everything from the last "##" is cut off, e.g. "1001##x##y" shows
            // "1001##x"; numbers without "##" display unchanged.
            if (DeviceType.isH323(contact.getClientType())) {
                nemoCapture.setImageResource(R.drawable.ic_h323_big);
                String phone = contact.getNumber();
                if (TextUtils.isEmpty(phone) || !phone.contains("##")) {
                    // do nothing
                } else {
                    phone = phone.substring(0, phone.lastIndexOf("##"));
                }
                contactPhone.setText(phone);
                setDefaultBackground();
            } else if (DeviceType.isBruce(contact.getClientType())) {
                nemoCapture.setImageResource(R.drawable.ic_me_big);
                setDefaultBackground();
            } else if (DeviceType.isTVBox(contact.getClientType())) {
                imageLoader.loadResource(nemoCapture, R.drawable.ic_ce_big);
                setDefaultBackground();
            } else { //show nemo capture
                // Device types not matched above use the entry's own avatar, or defaults when it
                // has none.
                loadAvatar();
            }
        }

        //显示隐藏手机
        if (phoneHidden) {
            // The user-wide preference is checked first; the contact's hide value "PHONE" hides
            // the row too, and only when neither applies is it shown.
            dialPhoneLayout.setVisibility(View.GONE);
            phoneLine.setVisibility(View.GONE);
        } else if (contact != null && "PHONE".equals(contact.getHide())) {
            dialPhoneLayout.setVisibility(View.GONE);
            phoneLine.setVisibility(View.GONE);
        } else {
            dialPhoneLayout.setVisibility(View.VISIBLE);
            phoneLine.setVisibility(View.VISIBLE);
        }
        //显示职位
        if (TextUtils.isEmpty(contact.getPosition())) {
            // An empty or null position hides the whole position row rather than showing a blank
            // value.
            positionLayout.setVisibility(View.GONE);//隐藏职位
        } else {//否则显示
            positionLayout.setVisibility(View.VISIBLE);
            positionText.setText(contact.getPosition());
        }


        findViewById(R.id.dial_phone).setOnClickListener(v -> {
            // Tapping one's own entry does nothing; before the profile has loaded the check is
            // false, so the action goes ahead.
            if(!isSelfContact()){
                // Opens the dialer with the raw phone and no country code, leaving the user to
                // confirm the call.
                Intent phoneItent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhone()));
                phoneItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneItent);
            }
        });

        findViewById(R.id.dial_voice_layout).setOnClickListener(v -> {
            if(!isSelfContact()){
                callVoice();
            }
        });
        findViewById(R.id.dial_video).setOnClickListener(v -> {
            if(!isSelfContact()) {
                callVideo();
            }
        });

        // The CMR row has no self check and dials cmrNumber with the mute settings captured in
        // onCreate.
        findViewById(R.id.dial_cmr).setOnClickListener(v -> {
            new MakeCallManager(this).callWithSettings(cmrNumber, muteCameraInCall, muteMicInCall);

        });

        // The delete text is made visible only by onViewAndServiceReady, for admins viewing
        // another user's entry.
        deleteUserText.setOnClickListener(v -> {
            selectedIds.clear();
            selectedIds.add(contact.getId());
            showDeleteDialog();
        });


    }

    /**
     * For a user the phone is prefixed with its country code, while a device's number is used
     * alone; an empty number places no call. When the contact's hide value is "PHONE" the country
     * code is dropped, e.g. code "44" and phone "5551234" dial "445551234" normally but "5551234"
     * when hidden. The call is audio only.
     */
    private void callVoice() {

        String number = null;
        String countryCode = "";
        if (contact.getType() == 0) { //show user number
            number = contact.getPhone();
            countryCode = contact.getcCode();
        } else {
            number = contact.getNumber();
        }
        if (ClipboardHelper.isNotEmpty(number)) {
            if (contact != null && "PHONE".equals(contact.getHide())) {
                new MakeCallManager(this).call(number, CallMode.CallMode_AudioOnly);
            } else {
                new MakeCallManager(this).call(countryCode + number, CallMode.CallMode_AudioOnly);
            }
        }
    }

    /**
     * 判断是否为自身通讯录
     */
    private boolean isSelfContact() {
        // True only for a user entry whose numeric id equals the signed-in profile's id.
        return (contact.getType() == 0 ) && userProfile != null && Long.parseLong(contact.getId()) == userProfile.getId();
    }

    /**
     * Runs once the service is bound. For user entries it stores the login response and starts the
     * CMR query, whose answer comes back through onMessage. It shows the delete text only to an
     * admin viewing someone other than the logged-in user. It then loads the own profile, which
     * isSelfContact uses and which hides the group call button on one's own entry.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        if (contact == null) return;
        String userId = contact.getId();
        if (userId == null) return;

        if (this.contact.getType() == 0) {
            try {
                this.loginResponse = service.getLoginResponse();
                // The CMR number is not returned here; it arrives later as message 4523.
                service.queryUserCmr(Long.parseLong(userId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // If getLoginResponse failed, loginResponse stays null and the delete text is set to
            // GONE.
            if (enterpriseAdmin && loginResponse != null) {
                if (contact.getId().equals(String.valueOf(loginResponse.getUserProfile().getId()))) {
                    deleteUserText.setVisibility(View.GONE);
                } else {
                    deleteUserText.setVisibility(View.VISIBLE);
                }
            } else {
                deleteUserText.setVisibility(View.GONE);
            }
        }

        try {
            this.userProfile = service.getMyProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (contact.getType() == 0) {
            if(userProfile != null && Long.parseLong(userId) == userProfile.getId()) {
                callGroupButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the number and country-code handling exactly as callVoice does, but starts a video
     * call through callWithSettings with the camera and mic settings read in onCreate.
     */
    private void callVideo() {
        String number = null;
        String countryCode = "";
        if (contact.getType() == 0) { //show user number
            number = contact.getPhone();
            countryCode = contact.getcCode();
        } else {
            number = contact.getNumber();
        }
        if (ClipboardHelper.isNotEmpty(number)) {
            if (contact != null && "PHONE".equals(contact.getHide())) {
                new MakeCallManager(this).callWithSettings(number, muteCameraInCall, muteMicInCall);
            } else {
                new MakeCallManager(this).callWithSettings(countryCode + number, muteCameraInCall, muteMicInCall);
            }
        }
    }

    /**
     * Used by device types with a fixed icon, so their header shows the default drawable instead
     * of an avatar.
     */
    private void setDefaultBackground() {
        backgroundImage.setImageResource(R.drawable.contact_detail_bg);
    }

    /**
     * With an avatar, the dark overlay is shown and the picture loads into the header background
     * with a gray placeholder and error image. The same picture also loads into the device icon,
     * with ic_nemo_big as its placeholder and error image. Without an avatar, both views get their
     * default drawables.
     */
    private void loadAvatar() {
        String pic = contact.getAvatar();
        if (!ClipboardHelper.isEmpty(pic)) {
            backgroundBlackImage.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
            // the background transformation is only applied above API 17
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                requestOptions.transform(imageLoader.getBackgroundTransformation());
            }
            imageLoader.loadImage(pic, backgroundImage, requestOptions);

            new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.ic_nemo_big).error(R.drawable.ic_nemo_big);
            imageCache.loadImage(this, pic, nemoCapture, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);

        } else {
            nemoCapture.setImageResource(R.drawable.ic_nemo_big);
            backgroundImage.setImageResource(R.drawable.contact_detail_bg);
        }
    }

    @Override
    public void onMessage(Message message) {
        // Messages are told apart by what; for 4523 only arg1 200 updates the number, and an empty
        // string leaves the CMR row hidden.
        if (4523 == message.what) {
            if (message.arg1 == 200) {
                cmrNumber = (String) message.obj;
                if (!cmrNumber.isEmpty()) {
                    cmrNumberText.setText(cmrNumber);
                    cmrLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (3003 == message.what) {
            // Call state and reason come from the message's data bundle under the keys "state" and
            // "reason".
            CallState state = (CallState) message.getData().getSerializable("state");
            onCallStateChanged(state, message.getData().getString("reason"));
        } else if (5116 == message.what) {
            // 5116 reports a successful removal and 5117 a failed one.
            onRemoveUserSuccess(message.obj);
        } else if (5117 == message.what) {
            // A failure carries either a response Bundle or a Throwable; any other obj type
            // produces no feedback, and the wait dialog stays open.
            if (message.obj instanceof Bundle) {
                onRemoveUserFailed((Bundle) message.obj, null);
            } else if (message.obj instanceof Throwable) {
                onRemoveUserFailed(null, (Throwable) message.obj);
            }
        }
    }

    //-----------------------------------------删除成员------------------------------

    private void onRemoveUserSuccess(Object msg) {
        // The removed entry is closed after the wait dialog is dismissed and the success toast is
        // shown.
        dismissWaitDialog();
        L.i(TAG, "removeUserSuccess: " + msg);
        ToastHelper.showToast(EnterpriseContactDetailActivity.this, R.string.remove_user_success, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Either argument may be null. A Bundle's "data" string is parsed as EnterpriseError only when
     * "isJSON" is true. Error code 1001 shows the request-error toast, and any other code or
     * unparsed data shows the generic removal failure. A Throwable is logged and also shows the
     * generic failure.
     */
    private void onRemoveUserFailed(Bundle data, Throwable throwable) {
        dismissWaitDialog();
        if (data != null) {
            boolean isJson = data.getBoolean("isJSON");
            String returnData = data.getString("data");
            L.i(TAG, "removeUserFail: " + returnData);
            EnterpriseError errorCode = null;
            if (isJson) {
                errorCode = gson.fromJson(returnData, EnterpriseError.class);
            }
            if (errorCode != null) {
                if (errorCode.getErrorCode() == 1001) {
                    ToastHelper.showToast(EnterpriseContactDetailActivity.this, R.string.request_error, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(EnterpriseContactDetailActivity.this, R.string.remove_user_fail, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(EnterpriseContactDetailActivity.this, R.string.remove_user_fail, Toast.LENGTH_SHORT);
            }
        }
        if (throwable != null) {
            L.i(TAG, "1001: " + throwable.getMessage());
            ToastHelper.showToast(EnterpriseContactDetailActivity.this, R.string.remove_user_fail, Toast.LENGTH_SHORT);
        }
    }

    private void onCallStateChanged(CallState state, String reason) {
        // Only a disconnect gives feedback, as a toast built from the reason; all other states are
        // ignored.
        if (state == CallState.CALL_STATE_DISCONNECTED) {
            AlertUtil.callToaseText(reason);
        }
    }

    /**
     * Builds a red-styled confirm dialog naming the contact; only the primary button starts
     * removeUser, and the second button's handler does nothing.
     */
    private void showDeleteDialog() {
        String name = contact.getName();
        DoubleButtonDialog.Builder builder = new DoubleButtonDialog.Builder();
        builder.setSureButtonBg(R.drawable.bg_red_style_button);
        builder.setTitle(getString(R.string.delete_from_enterprise_user));
        builder.setContent(getString(R.string.confirm_delete_user, name));
        builder.setPrimaryButton(getString(R.string.remove_string));
        DoubleButtonDialog removeUser = builder.build();
        removeUser.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {

            @Override
            public void onPrimaryButtonClicked(Button button) {
                removeUser();
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(removeUser, "Exist");
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // at the cost that it may not survive a restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * The wait dialog opens only after the request was sent without a RemoteException, and a
     * RemoteException goes to the failure handler instead. With no service bound, nothing happens
     * and no feedback is shown.
     */
    private void removeUser() {

        if (getAIDLService() != null) {
            try {
                getAIDLService().removeUserFromEnterprise(selectedIds);
                showWaitDialog();
            } catch (RemoteException e) {
                e.printStackTrace();
                onRemoveUserFailed(null, e);
            }
        }
    }

    /**
     * The dialog is created once and reused; the visible/added check keeps the same fragment from
     * being added twice on repeated requests.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
            waitDialog.setCancelable(true);
        }
        if (!waitDialog.isVisible() && !waitDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(waitDialog, "EnterpriseContactDetailActivity");
            transaction.commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        // Does nothing when the dialog was never created or is not visible.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Make the statusBar Transparent if the layout under the statusBar.
     */
    private void setTransparentStatusBar() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the translucent flags are cleared first. The layout flags let the header extend under
        // the status bar; below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Gives the background and the dark overlay the same full width and height, so the overlay
     * covers the header exactly. Both views must have FrameLayout parameters for the casts to
     * succeed. The height is converted from 245dp or 200dp to pixels for the screen density.
     */
    private void setHeaderHeight(boolean haveAvatar) {
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        FrameLayout.LayoutParams bgBlackParams = (FrameLayout.LayoutParams) backgroundBlackImage.getLayoutParams();
        bgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bgBlackParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (haveAvatar) {
            bgParams.height = DensityUtil.dpToPx(this, 245.0F);
            bgBlackParams.height = DensityUtil.dpToPx(this, 245.0F);
        } else {
            bgParams.height = DensityUtil.dpToPx(this, 200.0F);
            bgBlackParams.height = DensityUtil.dpToPx(this, 200.0F);
        }
        backgroundImage.setLayoutParams(bgParams);
        backgroundBlackImage.setLayoutParams(bgBlackParams);
    }

}
