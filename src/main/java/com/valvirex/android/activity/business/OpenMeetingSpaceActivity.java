/*
 * Collects a company name and phone number so the current user can open a meeting space, then
 * shows either a success or a failure panel. initView finds the views and caches the screen size,
 * and initData reads the user's enterprise from EnterprisePreferences and attaches the presenter's
 * company popup. The open button either asks CreateEnterprisePresenter to open the space for an
 * enterprise the user already belongs to, or to create an enterprise first. Results come back as
 * Messages to OpenMeetingHandler, which forwards each code to a private method. Those methods
 * either switch between the three top-level layouts or hand the result back to the presenter.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.mvp.view.CloudRoomView;
import com.valvirex.android.mvp.presenter.CreateEnterprisePresenter;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.SpaceResponse;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.view.RoundedImageView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Description:开通会议空间页面.
 */

public class OpenMeetingSpaceActivity extends JalrovikBaseActivity implements View.OnClickListener, CloudRoomView {

    /**
     * Only one of these three layouts is visible at a time: layoutControl is the input form, and
     * the other two hold the outcome of an open request.
     */
    private static final String TAG = "OpenMeetingSpaceActivity";
    private NestedScrollView layoutOpenSuccess;
    private RelativeLayout layoutControl;
    private RelativeLayout layoutOpenFail;

    private EditText etPhoneNumber;
    private EditText etEnterpriseName;
    private ButtonStyle btOpen;

    private TextView tvEnterpriseInfo;

    private RoundedImageView userPicture;
    private TextView tvMeetingNumber;
    private TextView tvMeetingName;
    private TextView tvMeetingState;
    private TextView tvEnterpriseName;
    private TextView tvSpace;
    private TextView tvActiveEnd;
    private ButtonStyle btStartMeeting;

    private TextView tvOpenInfo;
    private TextView tvFailInfo;

    private RelativeLayout imageClose;
    /**
     * This is the same object as mPresenter, kept with its concrete type so the handler callbacks
     * can call presenter-specific methods without casting.
     */
    private CreateEnterprisePresenter mMeetingSpacePresenter;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set in initView and passed to the presenter's company popup in initData, so initView has to
     * run first.
     */
    private int screenWidth;
    private int screenHeight;

    private String enterpriseId;
    private String enterpriseName;
    /**
     * Reloaded from preferences in onClick, because creating an enterprise may have changed these
     * values after initData.
     */
    private boolean isUserInEnterprise;
    private ImageLoader imageLoader;

    private CloudMeetingRoom cloudMeetingRoom;
    private LoginResponse loginResponse;

    /**
     * Taken from cloudMeetingRoom just before the open request and passed to requestEpidemicGive.
     */
    private String meetingNumber;

    /**
     * Set in onClick and read in handleOpenSuccess: true on the create-enterprise path, where a
     * success toast with the enterprise name is shown, and false on the direct open path.
     */
    private boolean isShowToast;

    @Override
    protected void beforeSetContentView() {
        // With ADJUST_PAN the window is shifted rather than resized when the keyboard opens, so
        // the scroll and relative layouts keep their size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above, the dark status bar colour is set directly and LAYOUT_STABLE keeps
            // content insets steady when system bars change.
            int statusColor = Color.rgb(19, 21, 23);
            getWindow().setStatusBarColor(statusColor);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //注意，要清除 FLAG_TRANSLUCENT_STATUS flag
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.rgb(19, 21, 23));
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // mPresenter is the base-class field; the same instance is returned and also stored as
        // mMeetingSpacePresenter.
        mPresenter = new CreateEnterprisePresenter(this);
        mMeetingSpacePresenter = (CreateEnterprisePresenter) mPresenter;
        return mPresenter;
    }

    @Override
    protected void initView() {
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        layoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        layoutOpenSuccess = (NestedScrollView) findViewById(R.id.layout_open_success);
        layoutOpenFail = (RelativeLayout) findViewById(R.id.layout_open_fail);

        //输入页面
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPhoneNumber.setOnClickListener(this);
        etEnterpriseName = (EditText) findViewById(R.id.et_company);
        etEnterpriseName.setOnClickListener(this);

        btOpen = (ButtonStyle) findViewById(R.id.bt_open);
        btOpen.setOnClickListener(this);

        tvEnterpriseInfo = (TextView) findViewById(R.id.tv_enterprise_info);

        //成功页面
        userPicture = (RoundedImageView) findViewById(R.id.user_profile_picture);

        tvMeetingNumber = (TextView) findViewById(R.id.tv_meeting_number);
        tvMeetingName = (TextView) findViewById(R.id.tv_meetingroom_name);
        tvEnterpriseName = (TextView) findViewById(R.id.tv_enterprise);
        tvSpace = (TextView) findViewById(R.id.tv_space);
        tvActiveEnd = (TextView) findViewById(R.id.tv_end_active);

        btStartMeeting = (ButtonStyle) findViewById(R.id.bt_start_meeting);
        btStartMeeting.setOnClickListener(this);

        imageClose = (RelativeLayout) findViewById(R.id.rela_close);
        imageClose.setOnClickListener(this);

        //开通失败页面
        tvMeetingState = (TextView) findViewById(R.id.tv_meeting_info_state);

        tvOpenInfo = (TextView) findViewById(R.id.tv_open_info);
        tvFailInfo = (TextView) findViewById(R.id.tv_open_fail_info);

        // The open button is enabled only while the company field has text, so an empty name
        // cannot be submitted from the create path; for example, typing "A" enables it and
        // deleting it disables it again.
        RxTextView.textChanges(etEnterpriseName).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<CharSequence>) s -> {
                    if (s.toString().length() > 0) {
                        btOpen.setEnabled(true);
                    } else {
                        btOpen.setEnabled(false);
                    }
                });

        // Returning false lets the EditText still handle the touch normally; the listener only
        // restores the cursor that initData hides when the field is locked.
        etEnterpriseName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etEnterpriseName.setCursorVisible(true);
                return false;
            }
        });
        etPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etPhoneNumber.setCursorVisible(true);
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_meeting_space;
    }

    @Override
    protected void initData() {
        imageLoader = ImageLoader.getInstance();
        // All three values are keyed by the current user id, so switching accounts gives different
        // results.
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        isUserInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());

        // The page always opens on the input form; the success and failure panels appear only
        // after an open result arrives.
        layoutControl.setVisibility(View.VISIBLE);
        layoutOpenSuccess.setVisibility(View.GONE);
        layoutOpenFail.setVisibility(View.GONE);

        // Each HTML resource is parsed in its own try block, so a failure on one leaves only that
        // TextView empty and does not stop initData.
        try {
            String content = getString(R.string.string_info_explain_tip);
            tvOpenInfo.setText(Html.fromHtml(content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String content = getString(R.string.describe_fail_explain_tip);
            tvFailInfo.setText(Html.fromHtml(content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An enterprise counts as usable only when an id exists and the user is marked as a
        // member; otherwise the field stays editable and the hint text is shown.
        if (StringUtils.isNotEmpty(enterpriseId) && isUserInEnterprise) {
            // The field is filled and locked, and the button is enabled directly, because a locked
            // field cannot be typed into to trigger the text-change watcher.
            etEnterpriseName.setEnabled(false);
            etEnterpriseName.setText(enterpriseName);
            tvEnterpriseInfo.setVisibility(View.GONE);
            etEnterpriseName.setCursorVisible(false);
            btOpen.setEnabled(true);
        } else {
            tvEnterpriseInfo.setVisibility(View.VISIBLE);
            etEnterpriseName.setCursorVisible(true);
            etEnterpriseName.setEnabled(true);
        }

        if (mMeetingSpacePresenter != null) {
            // The popup is anchored to the company field and sized from the cached screen width
            // and height.
            mMeetingSpacePresenter.showEnterprisePopup(etEnterpriseName, screenWidth, screenHeight, this);
        }
    }

    @Override
    protected Messenger getMessenger() {
        // A new Messenger is built on each call; every one wraps a handler bound to this activity,
        // so messages sent to it end up in OpenMeetingHandler.
        return new Messenger(new OpenMeetingHandler(this));
    }

    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {

    }

    public static class OpenMeetingHandler extends SafeHandler<OpenMeetingSpaceActivity> {

        public OpenMeetingHandler(OpenMeetingSpaceActivity parent) {
            super(parent);
        }

        @Override
        public void handleMessage(OpenMeetingSpaceActivity activity, Message message) {
            // Codes not listed here are ignored; each listed code maps to exactly one private
            // method of the activity.
            switch (message.what) {
                case 5156:
                    // A result that is not a SpaceResponse is passed on as null, so
                    // handleOpenSuccess only closes the wait dialog and leaves the form visible.
                    if (message.obj instanceof SpaceResponse) {
                        activity.handleOpenSuccess((SpaceResponse) message.obj);
                    } else {
                        activity.handleOpenSuccess(null);
                    }
                    break;
                case 5157:
                    activity.handleOpenFail(message.obj);
                    break;
                case 5046:
                    // The payload is cast to a list without checking, so the sender must put a
                    // List of CompanyResponse in obj for this code.
                    activity.enterpriseFuzzyMatchingSuccess((List<CompanyResponse>) message.obj);
                    break;
                case 5047:
                    activity.enterpriseFuzzyMatchingFail();
                    break;
                case 5035:
                    activity.createEnterpriseSuccess();
                    break;
                case 5037:
                    // These codes expect a Bundle in obj, which is handed unchanged to the
                    // presenter's failure handler.
                    activity.createEnterpriseFail((Bundle) message.obj);
                    break;
                case 5050:
                    activity.handleApplySuccess();
                    break;
                case 5051:
                    activity.handleApplyFail((Bundle) message.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleOpenSuccess(SpaceResponse response) {
        L.i(TAG, "handleOpenSuccess :" + response);
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.hideWaitDialog();
        }
        // Read again because the create-enterprise path may have saved a new name since initData.
        enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());
        if (response != null) {
            int count = response.getCount();
            long expireTime = response.getExpireTime();
            String userName = response.getUserName();
            // Success needs a non-zero count, a non-zero expiry and an empty userName; for example
            // count 5, a set expiry and userName "" shows the success panel, while any set
            // userName shows the failure panel that names that user.
            if (count != 0 && expireTime != 0l && StringUtils.isEmpty(userName)) {
                layoutControl.setVisibility(View.GONE);
                layoutOpenSuccess.setVisibility(View.VISIBLE);
                layoutOpenFail.setVisibility(View.GONE);

                tvEnterpriseName.setText(enterpriseName);
                tvMeetingNumber.setText(response.getNumber());
                // Meeting name and avatar are filled only if updateCloudMeetingRoom and
                // updateLoginResponse delivered data earlier; otherwise those views keep their
                // layout defaults.
                if (cloudMeetingRoom != null) {
                    tvMeetingName.setText(cloudMeetingRoom.getDisplayName());
                }
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    imageLoader.loadImage(loginResponse.getUserProfile().getProfilePicture(), userPicture, R.drawable.ic_contact_detail_user_capture);
                }
                // The count is turned into a string and put into the space text template; for
                // example, a count of 20 becomes "20".
                String spaceNumber = "" + response.getCount();
                tvSpace.setText(getString(R.string.string_space_info, spaceNumber));
                tvActiveEnd.setText("疫情结束");

                if (isShowToast) {
                    ToastHelper.showToast(this, getString(R.string.string_create_success_tip_ok, enterpriseName), Toast.LENGTH_SHORT);
                }
            } else {
                layoutControl.setVisibility(View.GONE);
                layoutOpenSuccess.setVisibility(View.GONE);
                layoutOpenFail.setVisibility(View.VISIBLE);
                tvMeetingState.setText(getString(R.string.string_meeting_other_tip, response.getUserName()));
            }
        }
    }

    private void handleOpenFail(Object object) {
        L.i(TAG, "handleOpenFail :" + object);
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.hideWaitDialog();
        }
        // The layouts are not changed, so the input form stays on screen and the user can press
        // open again.
        ToastHelper.showToast(this, "申请开通失败", Toast.LENGTH_SHORT);
    }

    private void enterpriseFuzzyMatchingSuccess(List<CompanyResponse> companyResponses) {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.showSearchResults(companyResponses);
        }
    }

    private void enterpriseFuzzyMatchingFail() {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.dismissPopup();
        }
    }

    private void createEnterpriseSuccess() {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.onCreateSuccess();
        }
    }

    private void createEnterpriseFail(Bundle data) {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.onCreateFailure(data);
        }
    }

    private void handleApplySuccess() {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.showPendingTip();
        }
    }

    private void handleApplyFail(Bundle data) {
        if (mMeetingSpacePresenter != null) {
            mMeetingSpacePresenter.onApplyFailure(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_open:
                // Preferences are read again here rather than reusing the values from initData, so
                // the branch reflects the latest enterprise state.
                enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                isUserInEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
                if (StringUtils.isNotEmpty(enterpriseId) && isUserInEnterprise) {
                    // 企业存在 并且为用户所在企业，对接申请开通会议接口
                    if (mMeetingSpacePresenter != null && cloudMeetingRoom != null) {
                        isShowToast = false;
                        meetingNumber = cloudMeetingRoom.getMeetingNumber();
                        // The request carries the room's meeting number, the current user id and
                        // the enterprise id.
                        mMeetingSpacePresenter.requestEpidemicGive(meetingNumber, UrlManager.getUserId(), enterpriseId, true);
                    }

                } else { // 企业不存在 or 不为用户所在企业，对接创建企业接口
                    if (mMeetingSpacePresenter != null) {
                        isShowToast = true;
                        // The presenter builds the create request itself; this activity passes
                        // nothing but sets the toast flag first.
                        mMeetingSpacePresenter.submitCreate();
                    }
                }
                break;
            case R.id.bt_start_meeting:
                // finish() follows so that going back from the invitation screen does not return
                // to this page.
                startActivity(new Intent(this, InvitationActivity.class));
                finish();
                break;
            case R.id.et_company:
                etEnterpriseName.requestFocus();
                etEnterpriseName.setCursorVisible(true);
                break;
            case R.id.et_phone_number:
                etPhoneNumber.setCursorVisible(true);
                break;
            case R.id.rela_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public MvpModel createModel() {
        // No model is used; data comes only through the presenter callbacks and handler messages.
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    public void updateLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        if (loginResponse != null) {
            if (loginResponse.getUserProfile() != null) {
                String phoneNumber;
                // A phone number already on the profile is shown read-only; without one the user
                // may type it.
                if (StringUtils.isNotEmpty(loginResponse.getUserProfile().getCellPhone())) {
                    etPhoneNumber.setEnabled(false);
                } else {
                    etPhoneNumber.setEnabled(true);
                }
                String inputPhoneNumber = loginResponse.getUserProfile().getCellPhone();
                // Everything up to and including the first '-' is removed; for example "12-345"
                // shows as "345", and a value without '-' is shown unchanged.
                if (StringUtils.isNotEmpty(inputPhoneNumber) && inputPhoneNumber.contains("-")) {
                    phoneNumber = inputPhoneNumber.substring(inputPhoneNumber.indexOf("-") + 1);
                } else {
                    phoneNumber = inputPhoneNumber;
                }
                etPhoneNumber.setText(phoneNumber);
            }
        }
    }

    @Override
    public void updateCloudMeetingRoom(CloudMeetingRoom cloudMeetingRoom) {
        // Only stored here; it is needed by the direct open path in onClick and for the meeting
        // name in handleOpenSuccess.
        this.cloudMeetingRoom = cloudMeetingRoom;
    }
}
