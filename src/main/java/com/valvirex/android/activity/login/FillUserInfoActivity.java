/*
 * Collects a display name and password from a user whose phone number and verification code arrive
 * in the launching intent, then registers and logs in through the bound AIDL service. The complete
 * button validates the password and calls doRegister, which shows a non-cancelable wait dialog and
 * sends the request. Results come back as messages in onMessage, whose branches pass through login
 * success, server config, a national-day gift request and the cloud meeting room lookup, ending on
 * the post-register guide, the invite list or the main screen. Fields such as loginResponse,
 * nationalActive and meetingNumberShown carry state between those branches. Helpers for picking
 * and cropping a photo from the camera or gallery are also included.
 */
package com.valvirex.android.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.CmrPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.view.PasswordView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.InterceptTipManager;
import com.jalrovik.util.file.FileUtils;

import api.service.IServiceAidl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 完善用户信息界面
 */

public class FillUserInfoActivity extends BaseMobileActivity
{

	// UI references.
	private EditText accountEdit;

	/**
	 * Password input; its inner EditText feeds the text-change stream that drives the complete
	 * button.
	 */
	private PasswordView passwordView;

	/**
	 * Its checked state is mirrored into licenseAccepted by the change listener.
	 */
	private CheckBox licenseCheckBox;

	private ButtonStyle completeButton;

	private TextView licenseContent;

	/**
	 * Request code for camera capture; the gallery and crop results use the literals 2 and 3 in
	 * onActivityResult.
	 */
	public static final int requestCodeCamera = 1; // 拍照
	/**
	 * Assigned only in openCamera when external storage is mounted, and read again for the camera
	 * and crop results.
	 */
	private File tempPhotoFile; // 默认拍摄的图片文件书签

	/** 用来存放用户上传的图片 */
	private static final String tempPhotoFileName = "temp_photo.jpg";

	/**
	 * Extra key under which the caller must put the phone number; read once in onCreate.
	 */
	public static final String phoneIntentKey = "flag_intent_phone";

	/**
	 * Extra key for the verification code, read alongside the phone number in onCreate.
	 */
	public static final String verificationCodeIntentKey = "flag_intent_verificationCode";

	/**
	 * Null if the extra is missing; sent both as the login phone and as the user's cell phone in
	 * doRegister.
	 */
	private String phoneNumber;

	private String verificationCode;

	/**
	 * Re-read from the view at several points; the copy taken in doRegister is what gets sent.
	 */
	private String password;

	private String displayName;

	/**
	 * Filled at the end of onCreate and sent with the register parameters.
	 */
	private String serialNumber;

	/**
	 * Brand and model joined without a separator, filled in onCreate.
	 */
	private String deviceModel;

	/**
	 * Created lazily by showWaitDialog and reused for every later show and hide.
	 */
	private ProgressDialog waitDialog;

	private Handler handler;

	/**
	 * Stores the first meeting room number when the guide screen is opened.
	 */
	private CmrPreferences preferenceHelper;

	/**
	 * Supplies the stored login response whose user id drives the meeting room sync.
	 */
	private DatabaseAccessor databaseAccessor;

	private static final String logTag = "fillUserInfoActivity";

	/**
	 * Set when the success payload arrives; read later by the national-day step.
	 */
	private LoginResponse loginResponse;

	/**
	 * Reset in onCreate and updated with the size of each friend-request list.
	 */
	private int friendRequestCount;

	/**
	 * Cached checkbox state so the password watcher can test it without querying the view.
	 */
	private boolean licenseAccepted;

	// check meeting number is show or not show to user
	private boolean meetingNumberShown = false;

	/**
	 * Becomes true once the national-day answer arrives, success or failure; until then the 4520
	 * branch does nothing.
	 */
	private boolean nationalActive;

	/**
	 * Per the InputFilter contract, returning an empty string drops the inserted text, while null
	 * keeps it unchanged.
	 */
	private final InputFilter emojiFilter = new InputFilter() {
		// Besides its character ranges, the pattern also matches the '@' character.
		Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]|[@]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emojiPattern.matcher(source);
			// One match anywhere rejects the whole inserted chunk, so pasting "ab@c" inserts
			// nothing and shows a toast.
			if (emojiMatcher.find()) {
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.no_support_emotion);
				return "";
			}
			return null;
		}
	};

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 23 and later, dark status bar icons keep them visible on the white bar; below
		// that, clearing translucency and drawing the bar background lets setStatusBarColor take
		// effect.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
		}
		setContentView(R.layout.activity_fill_userinfo);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The helpers are created before any listener below can use them.
		preferenceHelper = new CmrPreferences(this);
		handler = new Handler();
		databaseAccessor = new DatabaseAccessor();
		licenseCheckBox = (CheckBox) findViewById(R.id.cb_accept_license);
		licenseContent = (TextView) findViewById(R.id.license_content);
		accountEdit = findViewById(R.id.et_account);
		// setFilters replaces the whole filter array, so this emoji filter is the only filter left
		// on the field.
		accountEdit.setFilters(new InputFilter[] {emojiFilter});
		passwordView = findViewById(R.id.et_password);
		completeButton = findViewById(R.id.bt_complete);
		friendRequestCount = 0;
		// Missing extras leave these fields null.
		phoneNumber = getIntent().getStringExtra(phoneIntentKey);
		verificationCode = getIntent().getStringExtra(verificationCodeIntentKey);
		// Long-pressing the license text switches both fields to plain text input; returning false
		// leaves the long click unconsumed.
		licenseContent.setOnLongClickListener(view -> {
			accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			passwordView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
			return false;
		});
		// Initial state is read once because the listener fires only on later changes.
		licenseAccepted = licenseCheckBox.isChecked();
		licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
				// Both fields are re-read so the button reflects current text; checking the box
				// with an empty password keeps it disabled.
				licenseAccepted = flag;
				displayName = accountEdit.getText().toString();
				password = passwordView.getText().toString();
				if (flag && StringUtils.isNotEmpty(displayName) && StringUtils.isNotEmpty(password))
				{
					completeButton.setEnabled(true);
				}
				else
				{
					completeButton.setEnabled(false);
				}
			}
		});

		// Only password edits and checkbox toggles re-evaluate the button; RxBinding also emits
		// the current text on subscribe, so the state is set at startup.
		RxTextView.textChanges(passwordView.getEditText()).observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
			displayName = accountEdit.getText().toString();
			if (StringUtils.isNotEmpty(displayName) && licenseAccepted && charSequence.toString().length() > 0) {
				completeButton.setEnabled(true);
			}
			else {
				completeButton.setEnabled(false);
			}
		});
		completeButton.setOnClickListener(view -> {
			AnalyticsReporter.onEvent(FillUserInfoActivity.this, "register_set_info2_complete");
			hideInputMethod();
			password = passwordView.getText().toString();
            // Whitespace-only input is rejected first, e.g. "   " trims to length 0.
            if (password.trim().length() <= 0) {
                ToastHelper.showToast(FillUserInfoActivity.this, R.string.string_space_input_tip);
                return;
            }
			// The password-rule check runs only after the blank check passes.
			if (CheckUtil.isInvalidPassword(password)) {
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.srt_password_new_rule_toast);
				return;
			}
			doRegister();
		});

		licenseContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsReporter.onEvent(FillUserInfoActivity.this, "register_page_service_protocol");
				// The terms-of-service URL is passed to the web page activity under a fixed extra
				// key.
				String url = UrlManager.getInstance().getTosUrl();

				Intent intent = new Intent(FillUserInfoActivity.this, WebPageActivity.class);
				intent.putExtra("webpageactivity.key.url", url);
				startActivity(intent);
			}
		});
		deviceModel = Build.BRAND + Build.MODEL;
		serialNumber = CommonUtils.getSerialNumber(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InterceptTipManager.getInstance().scheduleTip(this);
	}

	private void doRegister() {
		// With no bound service, nothing happens and no dialog is shown.
		IServiceAidl aidlService = getAIDLService();
		if (aidlService != null) {
			showWaitDialog();

			try {
				password = passwordView.getText().toString();
				displayName = accountEdit.getText().toString();
				AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(this);
				// The two literal 1 arguments are passed as is, together with CPU figures read
				// from app settings.
				RegistLoginParams registParams = new RegistLoginParams(phoneNumber, password, verificationCode, serialNumber, deviceModel, 1, appSettingsPreferences.getCpuFrequency(), appSettingsPreferences.getCpuCoreCount(), 1);
				RegistLoginParams.User user = new RegistLoginParams.User();
				user.setCellPhone(phoneNumber);
				user.setDisplayName(displayName);
				registParams.setUser(user);
				// The outcome does not come back here; it arrives later as a message in onMessage.
				aidlService.registerAndLogin(registParams);

			} catch (RemoteException e) {
				e.printStackTrace();
				// Pending transactions run first so the dialog added by commitAllowingStateLoss is
				// attached before it is dismissed.
				getSupportFragmentManager().executePendingTransactions();
				waitDialog.dismissAllowingStateLoss();
				ToastHelper.showToast(this, R.string.http_connect_failure_exception);
			}
		}
	}

	@Override
	protected void onViewAndServiceReady(IServiceAidl aidlService) {
		super.onViewAndServiceReady(aidlService);
	}

	@Override
	public void onMessage(Message msg) {

		int what = msg.what;

		// This branch dispatches on the type of msg.obj: exception, REST error, login response, or
		// anything else.
		if (4080 == what) {
			Object obj = msg.obj;
			if (obj instanceof Exception)
			{
				hideWaitDialog();
				showNetworkError((Exception) obj);
			}
			else if (obj instanceof RestMessage)
			{
				hideWaitDialog();
				showRestError((RestMessage) obj);
			}
			else if (obj instanceof LoginResponse)
			{

				// Saved for the national-day step, and the wait dialog stays up because more steps
				// follow.
				loginResponse = (LoginResponse) obj;
				handleLoginSuccess(loginResponse);
			}
			else
			{
				hideWaitDialog();
				// unknown error
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.http_connect_failure_exception);
			}
			// The button is re-enabled after every outcome of this branch.
			completeButton.setEnabled(true);
		}
		else if (4072 == what) {
			// The friend-request list is acted on only when this activity is top of the task, so a
			// background instance does not navigate.
			if (isTopActivity(FillUserInfoActivity.this, FillUserInfoActivity.class.getName())) {
				Object obj = msg.obj;
				if (obj instanceof List)
					handleFriendRequests((List<FriendReqData>) obj);
			}
		}else if (4087 == what) {
			// Uses the response saved in the 4080 branch; it does nothing if that response or its
			// profile is missing.
			subscribeNationalDay(loginResponse);
		}else if (msg.what == 4520) {
			// Until the national-day answer has arrived, this message is ignored.
			if (nationalActive) {
				try {
					CloudMeetingRoom currentCmr = getAIDLService().getCloudMeetingRoom();
					L.i(logTag, "second cmr:" + currentCmr);
					if (currentCmr != null) {
						// The flag stops a second guide launch if handleFirstCloudMeetingRoom
						// already opened it.
						if (!meetingNumberShown) {
							hideWaitDialog();
							goToGuideAfterRegister(currentCmr.getMeetingNumber());
						}
					} else { //CMR不存在
						hideWaitDialog();
						goMainActivity();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else if(msg.what == 5093){
			// A payload of any other type still continues the flow, with null as the response.
			if(msg.obj instanceof NationalResponse){
				handleNationalResponse((NationalResponse) msg.obj);
			}else{
				handleNationalResponse(null);
			}

		}else if(msg.what == 5094){
			handleNationalActiveFailure(msg.obj);
		}
	}

	private void handleNationalResponse(NationalResponse nationalResponse) {
		// Success and failure both set the flag, so a later 4520 message goes ahead either way.
		nationalActive = true;
		if(nationalResponse!=null){
			UserConfigPreferences.getInstance().saveNationalResponse(nationalResponse);
			checkUserDbAndEnter();
		}else {
			checkUserDbAndEnter();
		}
	}

	private void handleNationalActiveFailure(Object ob) {
		nationalActive = true;
		L.i(logTag,"nationalActiveFail");
		checkUserDbAndEnter();
	}

	private void checkUserDbAndEnter(){
		// A missing file or key counts as false and leads to the first-room path.
		SharedPreferences userDbCreatedInfo = getSharedPreferences("isUserDbCreatedBeforeLogin", Context.MODE_PRIVATE);
		boolean isUserDbCreatedBeforeLogin = userDbCreatedInfo.getBoolean("isUserDbCreatedBeforeLogin", false);
		L.i(logTag,"isUserDbCreatedBeforeLogin:"+isUserDbCreatedBeforeLogin);
		// show login mode by default
		new AppSettingsPreferences(this).putString2("loginMode", "loginModeXy");
		// Only when the flag is false is the meeting room lookup done; otherwise the dialog closes
		// and the main screen opens.
		if (!isUserDbCreatedBeforeLogin) {
			handleFirstCloudMeetingRoom();
		} else {
			hideWaitDialog();
			goMainActivity();
		}
	}


	public void showNetworkError(Exception exception) {
		AlertUtil.alertNoNetwork();
	}

	public void showRestError(RestMessage obj) {
		// Known codes get specific toasts, 1000003 shows a dialog instead, and any other code
		// falls back to the generic connection toast.
		int errCode = obj.getErrorCode();
		switch (errCode) {
			// 用户名或密码不正确
			case 2001:
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.string_invalid_account_pwd);
				break;
			// 该账号已经在其它设备上登陆
			case 2009:
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.conflict_login_text);
				break;
			case 2034:
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.string_vertification_code_error);
				break;
			case 2037:
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.string_vertification_code_expired);
				break;
			case 1000003:
				showAccountDeletedDialog();
				break;
			default:
				ToastHelper.showToast(FillUserInfoActivity.this, R.string.http_connect_failure_exception);
		}
	}
	/**
	 * 登录成功
	 */
	public void handleLoginSuccess(LoginResponse loginResponse) {

        // The wait dialog stays shown here; a failed config request is only logged.
        new AppSettingsPreferences(this).setNoviceGuidance(true);
		IServiceAidl aidlService = getAIDLService();
		try {
			aidlService.fetchServerConfig(false, true);
		} catch (RemoteException e) {
			L.e("fetchServerConfig failure" + e);
		}
	}

	public void subscribeNationalDay(LoginResponse loginResponse) {

		IServiceAidl aidlService = getAIDLService();
		try {
			// Without a user profile, no gift request is sent.
			if (loginResponse != null && loginResponse.getUserProfile() != null) {
				long userId = loginResponse.getUserProfile().getId();
				aidlService.nationalActiveGift(userId, "NATIONAL_DAY");
			}
		} catch (RemoteException e) {
			L.e("fetchServerConfig failure" + e);
		}
	}

	/**
	 * 跳转到会议室界面
	 */
	public void goToGuideAfterRegister(String cmrInfo) {
		// Set before starting the guide so later message branches skip a second launch.
		meetingNumberShown = true;
		Intent intent = new Intent(FillUserInfoActivity.this, GuideAfterRegisterActivity.class);
		intent.putExtra("m_cmr_number", cmrInfo);
		startActivity(intent);
	}

	/**
	 * 处理邀请
	 */
	public void handleFriendRequests(List<FriendReqData> friendReqDataList) {
		// A non-empty list opens the invite screen; an empty one goes straight to the main screen.
		friendRequestCount = friendReqDataList.size();
		if (friendRequestCount > 0) {
			goToInviteMessages(friendReqDataList);
			return;
		}
		goMainActivity();
	}

	/**
	 * 初始化服务
	 */
	public void syncInviteFriends() {
		try {
			getAIDLService().syncFriendInvitation();
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 处理邀请消息
	 */
	private void goToInviteMessages(List<FriendReqData> friendReqDataList) {
		// Each request is copied into a UserProfile, with the message id carried in the extend
		// field.
		Intent inviteIntent = new Intent(FillUserInfoActivity.this, InviteMsgActivity.class);
		ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();
		for (FriendReqData data : friendReqDataList) {
			UserProfile userProfile = new UserProfile();
			userProfile.setId(data.getId());
			userProfile.setCellPhone(data.getCellPhone());
			userProfile.setDisplayName(data.getDisplayName());
			userProfile.setProfilePicture(data.getProfilePicture());
			userProfile.setExtend(data.getMsgId());
			profiles.add(userProfile);
		}
		inviteIntent.putParcelableArrayListExtra("invitation_list", profiles);
		startActivity(inviteIntent);
		// Finishing means Back from the invite screen does not return here.
		finish();
	}


	/**
	 * 打开系统图库选择图片
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2 matches the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * 打开系统相机拍照
	 */
	private void openCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If storage is not mounted, no output URI is set and tempPhotoFile keeps its previous
		// value.
		if (isExternalStorageMounted()) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempPhotoFileName);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					FileUtils.getFileUri(FillUserInfoActivity.this, tempPhotoFile));
		}
		startActivityForResult(intentFromCapture, requestCodeCamera); // 在onActivityResult 中进行缩图处理
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 打开图库返回图片路径
		if (requestCode == 2) {
			// The gallery branch does not check resultCode; a cancelled pick is skipped because
			// data or its URI is null.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					CommonUtils.cropJpeg(FillUserInfoActivity.this, uri, "type_gallery");
				}
			}
		} else if (requestCode == requestCodeCamera) {// 拍照返回缩略图
			// Only RESULT_OK is handled; the photo is cropped from the URI rebuilt for
			// tempPhotoFile.
			if (resultCode == Activity.RESULT_OK) {
				if (isExternalStorageMounted()) {// 如果sdcard可用，先获得图片路径
					CommonUtils.cropJpeg(FillUserInfoActivity.this,
							FileUtils.getFileUri(FillUserInfoActivity.this, tempPhotoFile), "type_camera");
				} else {
					ToastHelper.showToast(FillUserInfoActivity.this, R.string.sdcard_not_found, Toast.LENGTH_SHORT);
				}

			}
		} else if (requestCode == 3) {// cut jpeg file back
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
			}
			// Any exception here, including a null tempPhotoFile when the camera was never used,
			// is only logged.
			try {
				tempPhotoFile.delete();
			} catch (Exception e) {
				L.e("del file error", e);
			}
		}
		// The superclass is called after every branch, whatever the request code.
		super.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * 检查sdcard是否已挂载
	 * @return boolean
	 */
	private boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示菜单
	 */
	public void selectCapture(View v) {
		// Callback position 1 opens the camera after permission is granted, and 2 opens the
		// gallery.
		String[] titles = new String[] {getResources().getString(R.string.from_camera) + "::1",
				getResources().getString(R.string.from_local_gallery) + "::2"};
		new PopupUpSelect(this, titles, pos -> {
			if (pos == 1) {
				// If permission is denied, nothing happens.
				PermissionUtils.requestCameraPermission(FillUserInfoActivity.this).subscribe(aBoolean -> {
					if (aBoolean) {
						openCamera();
					}
				});
			} else if (pos == 2) {
				openGallery();
			}
		}, null);
	}

	private boolean isTopActivity(Context mContext, String className) {
		// A null context or empty class name counts as not on top.
		if (mContext == null || StringUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity's class name is compared.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0
				&& className.equals(list.get(0).topActivity.getClassName())) {
			return true;
		} else
			return false;
	}

	private void handleFirstCloudMeetingRoom() {
		try {
			// If no room exists yet, a sync is started for the stored user's id and the wait
			// dialog stays shown; the room is checked again in the 4520 branch.
			CloudMeetingRoom firstCmr = getAIDLService().getCloudMeetingRoom();
			L.i(logTag, "first cmr:" + firstCmr);
			if (firstCmr == null) {
				MeetingManager.getInstance().syncCloudMeetingRooms(
						databaseAccessor.getLoginResponse().getUserProfile().getId());
			} else {
				hideWaitDialog();
				if (!meetingNumberShown) {
					goToGuideAfterRegister(firstCmr.getMeetingNumber());
					// The number is saved only on the path that opens the guide.
					preferenceHelper.setNumber(firstCmr.getMeetingNumber());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void showWaitDialog() {
		// Built once and made non-cancelable, so the user cannot dismiss it while the request
		// runs.
		if (waitDialog == null) {
			waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
			waitDialog.setCancelable(false);
		}
		// The isAdded check stops the same fragment being added twice; commitAllowingStateLoss
		// lets this run after state is saved.
		if (!waitDialog.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(waitDialog, "FillUserInfoActivity").commitAllowingStateLoss();
			L.i("fillUserInfoActivity", "show wait dialog");
		}
	}

	public void hideWaitDialog() {
		L.i("fillUserInfoActivity", "dismiss wait dialog");
		// Only a visible dialog is dismissed, so calling this with no dialog shown is harmless.
		if (waitDialog != null && waitDialog.isVisible()) {
			waitDialog.dismissAllowingStateLoss();
		}
	}

	private void showAccountDeletedDialog() {
		// Shows the deleted-account message with a single acknowledge button and no click
		// callback.
		SingleButtonDialog.showDialog(getSupportFragmentManager(),
				getString(R.string.account_has_been_deleted),
				getString(R.string.delete_account_register_fail),
				getString(R.string.dialog_alert_Known), null,
				"showRegisteredLockDialog");
	}
}
