/*
 * Turns a dialled number into an outgoing call screen. An entry point first stores the request in
 * fields. On Android 6 and later it then checks camera and microphone permission, or asks for it.
 * execute asks the server what the number is, and checkPwd, showEnterPwd and the prompt dialogs
 * loop until a password passes or the user gives up. tryMakeCall then polls on the main thread for
 * up to five ticks, and executeMakeCall saves a call record and starts JalrovikCallActivity. Most
 * failure and cancel paths end in goHomeOrNot, which closes the waiting dialog and then either
 * logs out an anonymous session or returns to MainActivity.
 */
package com.valvirex.android.business;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.widget.Button;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.manager.DeviceManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.dialog.DialogManager;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/**
 * Resolves a dialled number through the server, runs the permission and password steps, then
 * starts JalrovikCallActivity. The fields hold the most recent request. Each entry point overwrites
 * most of them, and any it leaves out (for example ipcFormListData, scheduledEventId or hostPwd)
 * keep their values from an earlier request on the same instance.
 */
public class MakeCallManager {

    private static final String TAG = "MakeCallManager";

    /**
     * Host activity. It supplies the fragment manager for every dialog and the context for
     * permission checks and toasts, and it starts the call screen. Casts to BaseActivity or
     * AnonymousAttendConferenceActivity decide whether the AIDL service steps run at all.
     */
    private FragmentActivity activity;

    /**
     * Server answer for the current number, filled in by execute's onNext. isConference and
     * executeMakeCall read it, so they are only reached after a successful lookup.
     */
    private CallUrlInfoRestData data;

    private DatabaseAccessor database;

    /**
     * Failed checks of typed passwords since the last pass or the last limit prompt. The third
     * failure shows the limit prompt and resets the count to zero.
     */
    private int errorTimes;

    /**
     * The one waiting dialog this instance tracks. showWaitingDialog replaces it and
     * dismissWaitingDialog sets it back to null.
     */
    private ProgressDialog waitingDialog;

    private String number;

    /**
     * Added to the call intent only when not empty, so both null and "" leave the liveId extra
     * out.
     */
    private String liveId;

    /**
     * Meeting password. It comes from the caller, or is replaced by the saved meeting password for
     * the user's own number, or by dialog input. It is then sent to checkPwd and spliced into a
     * CONFNO call URL.
     */
    private String pwd;

    /**
     * Set only by the seven-argument callWithSettings and passed on unchanged as the
     * scheduledEventId extra.
     */
    private String scheduledEventId;

    /**
     * Set only by the seven-argument callWithSettings and passed on unchanged as the hostPwd
     * extra.
     */
    private String hostPwd;

    /**
     * Changed only by the eight-argument call. When it is CallMode_Observer, the isSvcOrHard extra
     * is left out of the call intent.
     */
    private CallMode callMode = CallMode.CallMode_AudioVideo;

    private boolean allowRingReminder = true;

    private boolean allowCameraControl = true;

    /**
     * Copied onto userDevice with setPublicNemo when the call starts.
     */
    private boolean isPublicNemo;

    /**
     * Muting choices sent as call-setting extras. audioMute is also pushed to the host's AIDL
     * service with setMicMute after the call screen starts.
     */
    private boolean audioMute = false;
    private boolean videoMute = false;

    /**
     * Set true by every callWithSettings and anonymous entry point. The plain call overloads do
     * not touch it.
     */
    private boolean callWithSetting = false;

    private boolean quitWhenCallFinish = false;

    /**
     * When true, anonymousLogout asks the AIDL service to log out after a failed or cancelled
     * attempt. It is also passed as the anonymousCall extra.
     */
    private boolean anonymousCall = false;
    /**
     * Copy of execute's argument. goHomeOrNot reads it to choose logging out over returning home.
     */
    private boolean isAnonymousLogin;
    /**
     * One-shot flag set by anonymousLoginAndCall. goHomeOrNot clears it before opening
     * MainActivity, so a later failure does not navigate a second time.
     */
    private boolean isGoHome;
    /**
     * Passed unchanged as the anonymous_from extra.
     */
    private String intentFrom;

    private boolean localSavedPwd = false;
    /**
     * Overrides the server display name on userDevice only; the saved call record still takes the
     * server's name.
     */
    private String hardcodeDisplayName;
    /**
     * Interval subscription from tryMakeCall. It is disposed as soon as one call has started, so
     * no later tick starts another.
     */
    private Disposable disposable;
    private UserDevice userDevice;
    /**
     * Set only by callIPCToMeeting and passed as the ipc extra.
     */
    private IpcFormListData ipcFormListData;

    /**
     * Each construction runs one detectMcu step, which may raise the stored retry count in
     * preferences.
     */
    public MakeCallManager(FragmentActivity activity ) {
        this.activity = activity;
        database = new DatabaseAccessor();

        //detect the mcu
        detectMcu();
    }

    /**
     * Same as call(number, ""): an empty liveId, no password and audio-video mode.
     */
    public void call(String number) {
        call(number, "");
    }

    /**
     * Passes a null password and liveId, allows ring reminder and camera control, and sets no
     * public flag or display-name override.
     */
    public void call(String number, CallMode callMode) {
        call(number, null, callMode, null, true,
                true, false, null);
    }

    /**
     * liveId stays null, so no liveId extra is added later.
     */
    public void callWithPassword(String number, String pwd) {
        call(number,pwd, null);
    }

    public void call(String number, String liveId) {
        call(number,null,liveId);
    }

    public void call(String number, String pwd,String liveId) {
        call(number, pwd, CallMode.CallMode_AudioVideo, liveId, true,
                true, false, null);
    }

    /**
     * Only the number, the mute flags and the IPC data change here. anonymousCall, liveId, pwd,
     * callMode and callWithSetting keep whatever an earlier request left.
     */
    public void callIPCToMeeting(String number, boolean audioMute, boolean videoMute, IpcFormListData ipcFormListData) {
        L.i(TAG, "callIPCToMeeting number : " + number + ", audioMute : " + audioMute + ", videoMute : " + videoMute+",ipcFormListData: "+ipcFormListData);
        this.number = number;
        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.ipcFormListData = ipcFormListData;
        L.i(TAG, "execute: call 113");
        // Runtime permissions exist only from Android 6 (M). Earlier versions grant camera and
        // microphone at install, so execute runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    /**
     * Main non-anonymous entry. It resets anonymousCall to false but leaves audioMute, videoMute
     * and callWithSetting as earlier requests set them.
     */
    public void call(String number, String pwd, CallMode callMode, String liveId, boolean allowRingReminder,
                     boolean allowCameraControl, boolean isPublicNemo, String hardcodeDisplayName) {

        L.i(TAG, "number : " + number + ", liveId : " + liveId + ", displayName : " + hardcodeDisplayName);
        anonymousCall = false;
        this.number = number;
        this.liveId = liveId;
        this.allowRingReminder = allowRingReminder;
        this.allowCameraControl = allowCameraControl;
        this.isPublicNemo = isPublicNemo;
        this.hardcodeDisplayName = hardcodeDisplayName;
        this.callMode = callMode;
        this.pwd = pwd;
        L.i(TAG, "execute: call 113");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }



    /**
     * The anonymousCall argument both sets the field and goes to execute, so isAnonymousLogin
     * matches it. A failure or cancel then logs the anonymous session out when the host is
     * AnonymousAttendConferenceActivity.
     */
    public void anonymousCall(String number, String pwd, boolean audioMute, boolean videoMute,
                              boolean anonymousCall, boolean quitWhenCallFinish) {
        this.number = number;
        this.liveId="";
        this.pwd = pwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;

        this.anonymousCall = anonymousCall;
        this.quitWhenCallFinish = quitWhenCallFinish;


        L.i(TAG, "execute: call 140");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(anonymousCall);
            } else {
                requestPermission(anonymousCall);
            }
        } else {
            execute(anonymousCall);
        }
    }


    /**
     * isGoHome set here makes the first failure or cancel open MainActivity. execute(false) keeps
     * isAnonymousLogin false, so goHomeOrNot reaches that branch instead of the logout branch.
     */
    public void anonymousLoginAndCall(String number, boolean audioMute, boolean videoMute,
                               boolean isGoHome,String intentFrom, boolean quitWhenCallFinish) {
        this.number = number;
        this.liveId="";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.quitWhenCallFinish = quitWhenCallFinish;
        this.callWithSetting = true;

        this.anonymousCall = isAnonymousLogin;

        this.isGoHome = isGoHome;
        this.intentFrom = intentFrom;

        L.i(TAG, "execute: call 141");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }


    /**
     * Like the four-argument form, but keeps the given liveId instead of clearing it to "".
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute, String pwd, String liveId){
        this.number = number;
        this.anonymousCall = false;
        this.liveId=liveId;
        this.pwd = pwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        L.i(TAG, "execute: call 168");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    public void callWithSettings(String number, boolean audioMute, boolean videoMute, String pwd){
        this.number = number;
        this.anonymousCall = false;
        this.liveId="";
        this.pwd = pwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        L.i(TAG, "execute: call 168");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    /**
     * Clears pwd. A protected number that is not the user's own meeting number therefore always
     * opens the password dialog.
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute){
        this.number = number;
        this.anonymousCall = false;
        this.liveId="";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        L.i(TAG, "execute: call 168");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    /**
     * Passes null for scheduledEventId, pwd and hostPwd, so all three are cleared.
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute, boolean localSavedPwd) {
        L.i(TAG, "execute: call 196");
        callWithSettings(number, audioMute, videoMute, localSavedPwd, null,null,null);
    }


    /**
     * The only entry point that sets hostPwd, scheduledEventId and localSavedPwd.
     */
    public void callWithSettings(String number, boolean audioMute, boolean videoMute, boolean localSavedPwd,
            String scheduledEventId, String pwd, String hostPwd) {
        this.number = number;
        this.anonymousCall = false;
        this.liveId="";
        this.pwd = pwd;
        this.hostPwd = hostPwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;

        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;

        this.localSavedPwd = localSavedPwd;
        this.scheduledEventId = scheduledEventId;

        L.i(TAG, "execute: call 197");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }



    /**
     * Both camera and microphone must be granted. If either is missing, the callers request both
     * together.
     */
    private boolean isGetPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 显示等待对话框
     * @param s key
     */
    private void showWaitingDialog(String s){
        // A previous dialog that is still shown is dismissed first, so only one waiting dialog is
        // on screen and the field never loses track of one. The argument becomes the new dialog's
        // owner tag.
        try {
            if (waitingDialog != null && !waitingDialog.isHidden()) {
                L.i(TAG, "dismissWaitingDialog, key : " + waitingDialog.getOwnerTag());
                waitingDialog.dismissAllowingStateLoss();
            }
            L.i(TAG, "showWaitingDialog, key : " + s);
            waitingDialog = ProgressDialog.showDialog(activity.getSupportFragmentManager(),
                    activity.getString(R.string.waiting_connecting), s);
            // Not cancellable. The dialog stays until a later step dismisses it: the password
            // dialog, a prompt, the call start or goHomeOrNot.
            waitingDialog.setCancelable(false);
        } catch (Exception e) {
            // Any exception while showing is caught, and the flow goes on without a waiting
            // dialog.
            L.i(TAG, "showWaitingDialog, exe : " + e.getMessage());
        }
    }

    /**
     * 取消等待对话框
     */
    private void dismissWaitingDialog() {
        try {
            if (waitingDialog != null && waitingDialog.isVisible()) {
                L.i(TAG, "dismissWaitingDialog, key : " + waitingDialog.getOwnerTag());
                waitingDialog.dismissAllowingStateLoss();
            }
            // Cleared even when the dialog was not visible, so the next showWaitingDialog creates
            // a fresh one.
            waitingDialog = null;
        } catch (Exception e) {
            L.i(TAG, "dismissWaitingDialog, exe : " + e.getMessage());
        }
    }

    /**
     * 申请相机和录音权限，获得后发起呼叫
     */
    private void requestPermission(boolean anonymousCall){
        // A finishing activity cannot host the permission dialog. The request is dropped without
        // calling execute or goHomeOrNot.
        if (activity.isFinishing()) {
            return;
        }

        try {
            RxPermissions rxPermissions = new RxPermissions(activity);
            // RxPermissions emits a single boolean that is true only when every requested
            // permission is granted.
            rxPermissions.request(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            }).subscribe(permission -> {
                if(permission){
                    execute(anonymousCall);
                }else {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // A denial ends the flow here. The primary button opens the app's permission
                    // settings, the second button does nothing, and goHomeOrNot is not called, so
                    // isGoHome stays set.
                    DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                            activity.getString(R.string.permission_request),
                            activity.getString(R.string.permission_camera_and_audio_tips),
                            null, null, new DoubleButtonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onPrimaryButtonClicked(Button button) {
                                    PermissionUtils.gotoPermissionSettings(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(Button button) {
                                }
                            }, activity.getString(R.string.permission_camera_and_audio_tips));

                }
            });
        } catch (Exception e) {
            L.i(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * 向服务器查询呼叫链接
     * @param anonymousCall 是否是匿名呼叫
     */
    private void execute(boolean anonymousCall){
        // Recorded before anything else, so every failure path below that goes through goHomeOrNot
        // knows whether to log out.
        isAnonymousLogin = anonymousCall;

        // An empty or null number is rejected before any waiting dialog or network request.
        if (TextUtils.isEmpty(number)) {
            ToastHelper.showToast(activity, R.string.invalid_dial_number);
            goHomeOrNot();
            return;
        }
        showWaitingDialog("getCallUrl");

        // The waiting dialog tagged getCallUrl stays up until a later step in the chain dismisses
        // it.
        MeetingManager.getInstance().observeCallUrlInfo(number)
                .subscribe(new SubscriberCallback<Object>("getCallUrlInfo") {
                    @Override
                    public void onException(Throwable throwable) {
                        L.i(TAG, "getCallUrlInfo onException: " + throwable.getMessage());
                        ToastHelper.showToast(activity, R.string.query_dial_number_error);
                        goHomeOrNot();
                    }

                    @Override
                    public void onHttpError(HttpException e, String errorData, boolean hasDisposed) {
                        L.i(TAG, "getCallUrlInfo onHttpError: " + e.getMessage()
                                + " errorData: " + errorData);

                        dismissWaitingDialog();
                        // A 400 status shows the invalid-number message; any other status shows
                        // the general query error.
                        if(e.code() == 400){
                            ToastHelper.showToast(activity, R.string.dial_error_invalid_nemo_number);
                        }else{
                            ToastHelper.showToast(activity, R.string.query_dial_number_error);
                        }
                        goHomeOrNot();
                    }

                    @Override
                    public void onNext(Object o, boolean hasDisposed) {
                        userDevice = new UserDevice();
                        try {
                            // Writes the untyped result out as JSON and parses it back into
                            // CallUrlInfoRestData. This turns whatever object the observable emits
                            // into the typed answer.
                            data = JsonHelper.fromJson(JsonHelper.toJson(o),
                                    CallUrlInfoRestData.class);
                            L.i(TAG, "onDone: data:" + data.toString());
                            // PSTN numbers get a hint toast and the flow ends without a call.
                            if (data != null && "PSTN".equals(data.getNumberType())) {
                                showPSTNHint(activity);
                                goHomeOrNot();
                                return;
                            }

                            // Password branch, for numbers that are not the user's own meeting
                            // room and whose answer has isEnablePwd set. A password already
                            // supplied is checked as saved, so a rejection reopens the dialog
                            // without counting; without one, the dialog opens directly.
                            if (!database.isMyCMRNumber(number) && data.isEnablePwd()) {
                                if (ClipboardHelper.isEmpty(pwd)
                                        && database.queryCallRecordByNumber(number) != null) {
                                    L.i(TAG, "callRecord pwd:******");
                                }

                                if (ClipboardHelper.isNotEmpty(pwd)) {
                                    checkPwd(true);
                                } else {
                                    showEnterPwd();
                                }

                            } else {

                                L.i(TAG, "isMyCMRNumber:" + database.isMyCMRNumber(number));
                                L.i(TAG, "isEnablePwd:" + data.isEnablePwd());

                                // For the user's own number there are two cases. If the preference
                                // asks for it, the meeting number and password are queried again
                                // and this call ends. Otherwise the saved meeting password, if
                                // any, is checked before calling.
                                if (database.isMyCMRNumber(number)) {
                                    if (UserConfigPreferences.getInstance().getShouldQueryMeetingPwd()) {
                                        L.i(TAG, "query user meeting no & pwd, uid : "
                                                + (database.getLoginUser() != null ? database.getLoginUser().getId() : Long.valueOf(
                                                UserConfigPreferences.getInstance().getStringWithDefault(
                                                        "_key_user_profile_id", "0"))));
                                        // The user id comes from the logged-in user. Failing that,
                                        // it is the _key_user_profile_id preference parsed as a
                                        // long, with "0" as the default.
                                        MeetingManager.getInstance().queryUserCmr(
                                                database.getLoginUser() != null ? database.getLoginUser().getId() :
                                                        Long.valueOf(UserConfigPreferences.getInstance().getStringWithDefault(
                                                                "_key_user_profile_id", "0")));
                                        goHomeOrNot();
                                        return;
                                    }else{
                                        pwd = UserConfigPreferences.getInstance().getStringWithDefault(
                                                "_key_my_meeting_passwd", "");
                                        if(ClipboardHelper.isNotEmpty(pwd)){
                                            checkPwd(true);
                                            return;
                                        }
                                    }
                                }
                                L.i(TAG, "execute call");
                                // Reached when no password is needed, or for the user's own number
                                // with no saved password: starts the connection polling.
                                tryMakeCall();
                            }
                        } catch (Exception ex) {
                            L.i(TAG, "call url date parse error : " + ex.getMessage() +
                                    "， data : " + JsonHelper.toJson(o));
                            ToastHelper.showToast(activity, "数据异常，请重试");
                            goHomeOrNot();
                        }
                    }
                });
    }

    /**
     * 匿名用户 退出登录
     * 普通用户 返回首页
     */
    private void goHomeOrNot() {
        // Runs first on every call here, so the waiting dialog closes before any logout or
        // navigation.
        dismissWaitingDialog();
        if (isAnonymousLogin) {
            anonymousLogout();
        } else if (isGoHome) {
            // Cleared before navigating, so the redirect happens at most once per
            // anonymousLoginAndCall request.
            isGoHome = false;
            new AppSettingsPreferences(activity).setNoviceGuidance(false);
            UserConfigPreferences.getInstance().setLoginFrom("accountPwdLogin");
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing activities of the task.
            // MainActivity becomes the only one and back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            // Called after finish, so the slide-out animation applies to this closing activity.
            activity.overridePendingTransition(0, R.anim.slide_out_left);
        }
    }

    private void showPSTNHint(FragmentActivity activity) {
        // Emits one item on the Android main thread, so the toast shows there whatever thread
        // onNext ran on.
        Observable.just(0).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(integer ->
                        ToastHelper.showToast(activity, R.string
                                .dial_error_invalid_nemo_number));
    }

    /**
     * 匿名呼叫时退出登录
     */
    private void anonymousLogout() {
        // Only an anonymous call hosted by AnonymousAttendConferenceActivity logs out; any other
        // combination does nothing. A RemoteException from the service is printed and swallowed.
        if(anonymousCall && activity instanceof AnonymousAttendConferenceActivity){
            try {
                L.i(TAG, "this is an anonymous call, should logout when cancel call");
                ((AnonymousAttendConferenceActivity)activity).getAIDLService().logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * isSavedPass is true when the password came from the caller or from preferences, and false
     * when it was typed into the dialog. It decides whether a rejection reopens the dialog or
     * counts toward the retry limit.
     */
    private void checkPwd(boolean isSavedPass) {
        L.i(TAG, "check pwd:******,number:" + number);
        MeetingManager.getInstance().checkConferencePwdAsync(number, pwd)
                .subscribe(new DefaultHttpObserver<Object>("checkConferencePwd") {

                    @Override
                    public void onException(Throwable throwable) {
                        L.e(TAG, throwable);
                        // Non-HTTP failures neither count toward the limit nor reopen the dialog;
                        // they end the flow.
                        ToastHelper.showToast(activity, R.string.query_dial_number_error);
                        goHomeOrNot();
                    }

                    @Override
                    public void onHttpError(HttpException e, String errorData, boolean hasDisposed) {

                        super.onHttpError(e, errorData, hasDisposed);

                        // A rejected password for the user's own meeting number does not prompt.
                        // The meeting data is refreshed with queryUserCmr and the flow ends.
                        if (database != null && database.isMyCMRNumber(number)) {
                            MeetingManager.getInstance().queryUserCmr(
                                    database.getLoginUser() != null ? database.getLoginUser().getId() :
                                            Long.valueOf(UserConfigPreferences.getInstance().getStringWithDefault(
                                                    "_key_user_profile_id", "0")));
                            goHomeOrNot();
                            return;
                        }

                        // A rejected saved password opens the dialog so the user can type one,
                        // without touching errorTimes.
                        if (isSavedPass) {
                            showEnterPwd();
                        } else {
                            // Only failures of a password typed into the dialog count toward the
                            // limit. errorTimes is reset to zero by a successful check or on
                            // reaching the limit, so the count spans repeated dialog attempts.
                            errorTimes++;

                            // Posted to the main thread because both outcomes show dialogs. For
                            // example, typed failures that bring errorTimes to 1 or 2 show the
                            // error prompt with a retry. The one that brings it to 3 shows the
                            // limit prompt and sets it back to 0.
                            Observable.just(errorTimes).
                                    observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(integer -> {
                                        if (integer == 3) {
                                            errorTimes = 0;
                                            showMaxRetryTimesPrompt();
                                        } else {
                                            if (activity != null && !activity.isFinishing()) {
                                                showErrorPwdPrompt();
                                            } else {
                                                //can not show dialog, activity is null or finish
                                                L.e(TAG, "activity is null or is finishing.");
                                                goHomeOrNot();
                                            }
                                        }
                                    });

                        }
                    }

                    @Override
                    public void onNext(Object o, boolean hasDisposed) {
                        L.i(TAG, "checkPwd code:" + JsonHelper.toJson(o));
                        // A pass resets the failure count, and the call goes on to the connection
                        // polling.
                        errorTimes = 0;
                        tryMakeCall();

                    }
                });
    }

    /**
     * CONFERENCE and VIRTUALNEMO numbers get the conference wording in the password prompts; every
     * other type gets the device wording.
     */
    private boolean isConference() {
        return data.getNumberType().equals("CONFERENCE")
                || data.getNumberType().equals("VIRTUALNEMO");
    }

    /**
     * Both actions of this prompt end the flow through goHomeOrNot, so the user has to dial again.
     */
    private void showMaxRetryTimesPrompt() {
        dismissWaitingDialog();
        String message = isConference() ? activity.getString(R.string.conf_password_validation_limit) :
                activity.getString(R.string.nemo_password_validation_limit);


        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                () -> goHomeOrNot(),
                () -> goHomeOrNot(),
                activity.getString(R.string.dialog_alert_title),
                message,
                R.string.sure,
                0
        );
    }

    /**
     * The primary action reopens the password dialog, looping back into checkPwd(false); the
     * second action ends the flow.
     */
    private void showErrorPwdPrompt() {
        dismissWaitingDialog();
        String message = isConference() ? activity.getString(R.string.conference_pwd_error) :
                activity.getString(R.string.xiaoyu_pwd_error);

        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                () -> showEnterPwd(),
                () -> goHomeOrNot(),
                activity.getString(R.string.dialog_alert_title),
                message,
                R.string.sure,
                R.string.cancel
        );
    }

    /**
     * 输入密码
     */
    private void showEnterPwd() {
        // The waiting dialog is closed first so it does not sit over the password dialog.
        dismissWaitingDialog();
        if (activity != null && !activity.isFinishing()) {
            DialogManager.getInstance().showPasswordDialog(activity.getSupportFragmentManager(),
                    activity.getString(R.string.input_room_pwd),
                    false,
                    null,
                    new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onPassword(String password) {
                            // Stored in the field so that checkPwd, and later the CONFNO URL in
                            // executeMakeCall, use the typed value.
                            pwd = password;
                            if (pwd != null)
                                L.i(TAG, "input pwd.length = " + pwd.length());
                            // The waiting dialog returns while the typed password is checked;
                            // checkPwd's prompts or the call start dismiss it.
                            showWaitingDialog("EnterPwd");
                            checkPwd(false);
                        }

                        @Override
                        public void onCloseClicked(ImageView closeIcon) {
                            //软键盘收起
                            activity.getWindow().
                                    setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            // Closing the dialog counts as a cancel and ends the flow.
                            goHomeOrNot();
                        }
                    },
                    "roomPassword");
        } else {
            L.i(TAG, "activity state is not allow popup dialog!");
            goHomeOrNot();
        }
    }

    private int isWebSocketConnected(long attempt){
        L.i(TAG, "isWebSocketConnected : " + attempt);
        return (int) attempt;
    }

    /**
     * Called once per tick, with attempt running from 1 to 5. On attempt 5 the call starts
     * whatever the push socket state, so a call never waits past the fifth tick.
     */
    private void retryMakeCall(long attempt) {
        L.i(TAG, "retryMakeCall : " + attempt);
        if(attempt >= 5){
            executeMakeCall();
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
            return;
        }

        // A host that is not a BaseActivity has no socket to check, so the call goes out on the
        // first tick.
        if(activity instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) activity;

            //检测 Websocket
            if(baseActivity.getAIDLService() != null){
                // Only reached with a service. With a null service the tick passes without action,
                // and attempt 5 still forces the call.
                try {
                    // When connected, the call goes out and the interval is disposed so later
                    // ticks cannot start a second call. When not connected, the push socket is
                    // started (the anonymous start: no login started it for an anonymous join)
                    // and the next tick checks again.
                    if(baseActivity.getAIDLService().isPushConnected()){
                        L.i(TAG, "retryMakeCall, Websocket conected");
                        executeMakeCall();
                        if(disposable != null && !disposable.isDisposed()){
                            disposable.dispose();
                        }
                    }else{
                        L.i(TAG, "retryMakeCall, reconnect Websocket");
                        baseActivity.getAIDLService().anonymousStartPush();
                    }

                } catch (Exception e) {
                    // An exception from the service is printed and only this tick ends; the
                    // interval keeps running.
                    e.printStackTrace();
                }
            }
        }else{
            executeMakeCall();
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
        }
    }

    private void tryMakeCall() {
        // intervalRange(1, 5, 0, 2000 ms) emits 1 at once and then 2, 3, 4 and 5 two seconds
        // apart, at 0, 2, 4, 6 and 8 s. They are observed on the main thread, so the dialogs and
        // startActivity in executeMakeCall run there.
        disposable = Observable.intervalRange(1, 5, 0, 2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attempt -> {
                    retryMakeCall(attempt);
                });
    }

    /**
     * Connect to remote Nemo
     */
    private void executeMakeCall() {
        // Closes the waiting dialog that the lookup or the password check left open.
        dismissWaitingDialog();


        // Fresh device object for this call. Its id is the value part of the server's call URL,
        // parsed as a long, or 0 when parsing fails.
        userDevice = new UserDevice();
        userDevice.setNemoNumber(number);
        userDevice.setType(2);
        userDevice.setAvatar(data.getAvatar());
        userDevice.setId(ClipboardHelper.parseLong(RemoteUri.getUriValue(data.getCallUrl()), 0L));
        userDevice.setPublicNemo(isPublicNemo);
        if (hardcodeDisplayName != null) {
            userDevice.setDisplayName(hardcodeDisplayName);
        } else {
            userDevice.setDisplayName(data.getDisplayName());
        }

        CallRecord callRecord = new CallRecord();
        callRecord.setDailNumber(number);
        // Two fixed dial numbers take their record display names from string resources instead of
        // the server answer.
        if (number.equals("188188")) {
            callRecord.setDisplayName(activity.getString(R.string.callCloudVideoServiceCenter));
        } else if (number.equals("288288")) {
            callRecord.setDisplayName(activity.getString(R.string.callServiceCenter));
        } else {
            callRecord.setDisplayName(data.getDisplayName());
        }
        callRecord.setStartTime(System.currentTimeMillis());
        callRecord.setUserPictureUrl(data.getAvatar());
        callRecord.setDeviceId(ClipboardHelper.parseLong(RemoteUri.getUriValue(data.getCallUrl()), 0l));
        callRecord.setRemoteUrl(data.getCallUrl());

        boolean isVirtualConference = false;
        boolean isMyCMRNumber = database.isMyCMRNumber(number);
        String remoteUrl = data.getCallUrl();
        UserProfile profile = null;

        int callType;
        // Maps the server number type to the numeric call type that is saved in the record and
        // sent as the callType extra. NEMO, VIRTUALNEMO, PSTN and unknown types all give 1 with
        // the HARD device type.
        switch (data.getNumberType()) {
            case "NEMO":
                callRecord.setDeviceType(DeviceType.HARD.getValue());
                callType = 1;
                break;
            case "APP":
            case "SOFT":
                // APP and SOFT peers are described by a UserProfile. userDevice is set to null, so
                // only the profile reaches the call screen.
                profile = new UserProfile();
                profile.setProfilePicture(data.getAvatar());
                profile.setDisplayName(data.getDisplayName());
                profile.setId(ClipboardHelper.parseLong(RemoteUri.getUriValue(data.getCallUrl()),
                        0l));
                profile.setCellPhone(number);
                userDevice = null;
                callRecord.setDeviceType(DeviceType.SOFT.getValue());
                callType = 2;
                break;
            case "CONFERENCE":
                // A group device type makes the conference type 4, otherwise 3. Either way the
                // call is marked as a virtual conference.
                callType = DeviceType.isGroup(data.getDeviceType()) ? 4 : 3;
                callRecord.setDeviceType(DeviceType.CONFNO.getValue());
                isVirtualConference = true;
                break;
            case "H323":
                if (data.getDisplayName() == null) {
                    if(number.contains("##")){
                        String displayName = number.substring(number.indexOf("##") + "##".length());
                        userDevice.setDisplayName(displayName);
                        callRecord.setDisplayName(displayName);
                    }
                }
                callType = 5;
                callRecord.setDeviceType(DeviceType.H323.getValue());
                break;
            case "TVBOX":
                callType = 7;
                callRecord.setDeviceType(DeviceType.TVBOX.getValue());
                break;
            case "VIRTUALNEMO":
                callRecord.setDeviceType(DeviceType.HARD.getValue());
                callType = 1;
                break;
            case "BRUCE":
                callType = 6;
                callRecord.setDeviceType(DeviceType.BRUCE.getValue());
                break;
            case "PSTNGW":
                callType = 11;
                callRecord.setDeviceType(DeviceType.PSTNGW.getValue());
                break;
            case "PSTN":
                callType = 1;
                callRecord.setDeviceType(DeviceType.HARD.getValue());
                break;
            default:
                callType = 1;
                callRecord.setDeviceType(DeviceType.HARD.getValue());
        }

        callRecord.setCallType(callType);
        callRecord.setCallStatus(1);
        L.e(TAG, "call: " + callRecord.toString());
        // The record is saved before the CALL_STATE_CHANGE broadcast is sent.
        database.createOrUpdateCallRecord(callRecord);

        Intent intent = new Intent();
        intent.setAction(IntentActions.Receiver.CALL_STATE_CHANGE);
        activity.sendBroadcast(intent);

        Intent callIntent = new Intent(activity, JalrovikCallActivity.class);

        // For a CONFNO URL with a non-empty password, "**" and the password are inserted before
        // the first "@". For example, "123456@CONFNO" with pwd "8888" gives index 6 and becomes
        // "123456**8888@CONFNO".
        if(remoteUrl.contains("@CONFNO") && !TextUtils.isEmpty(pwd)){
            int index = remoteUrl.indexOf("@");
            remoteUrl = remoteUrl.substring(0, index) + "**"+pwd+remoteUrl.substring(index, remoteUrl.length());
        }
        // Only APP and SOFT numbers pass the profile and cell phone to the call screen. Every
        // other type passes userDevice.
        if (data.getNumberType().equals("APP") || data.getNumberType().equals("SOFT")) {
            // profile is never null here, because the APP and SOFT cases of the switch above
            // always create it.
            CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, profile, null,
                    PeerType.PeerType_Peer, callMode, remoteUrl,
                    profile.getCellPhone(), "app_telephone");
        } else {
            CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, null, userDevice,
                    PeerType.PeerType_Peer, callMode, remoteUrl,
                    "", "app_contact");
        }
        // In observer mode the isSvcOrHard extra is not added at all, so the call screen sees its
        // default for it.
        if (callMode != CallMode.CallMode_Observer) {
            callIntent.putExtra("isSvcOrHard", true);
        }
        callIntent.putExtra("isVirtualConference", isVirtualConference);
        callIntent.putExtra("virtualConferenceName", data.getDisplayName());
        callIntent.putExtra("callee_uri_alias",data.getAlias());
        callIntent.putExtra("callWithSetting", callWithSetting);
        callIntent.putExtra("callSettingAudioMute", audioMute);
        callIntent.putExtra("callSettingVideoMute", videoMute);
        callIntent.putExtra("anonymousCall", anonymousCall);
        callIntent.putExtra("quitWhenCallFinish", quitWhenCallFinish);
        callIntent.putExtra("isGroupVc", false);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("callType", callType);
        callIntent.putExtra("callNumber", number);
        // The liveId extra is added only when liveId is not empty.
        if (ClipboardHelper.isNotEmpty(liveId)) {
            callIntent.putExtra("liveId", liveId);
        }
        callIntent.putExtra("isCurrentNumber", isMyCMRNumber);
        callIntent.putExtra("key_ring_reminder", allowRingReminder);
        callIntent.putExtra("key_control_camera", allowCameraControl);
        callIntent.putExtra("anonymous_from", intentFrom);
        callIntent.putExtra("scheduledEventId", scheduledEventId);
        callIntent.putExtra("hostPwd", hostPwd);
        callIntent.putExtra("ipc", ipcFormListData);
        activity.startActivity(callIntent);

        // After the call screen starts, the host's AIDL service receives the audio mute choice. A
        // RemoteException is printed, and the call has already been started by then.
        if(activity instanceof  BaseActivity){
            BaseActivity baseActivity = (BaseActivity)activity;
            if(baseActivity.getAIDLService() != null){
                try {
                    //设置主页面 反映静音状态
                    baseActivity.getAIDLService().setMicMute(audioMute);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        L.i(TAG, "[END] make call, number: " + number + ":myCMRNumber:" + isMyCMRNumber
                + ",audioMute: " + audioMute + ",videoMute: " + videoMute);
    }

    /**
     * Runs one detection step at most. Nothing happens unless both a saved address and a saved
     * result exist.
     */
    private void detectMcu(){
        int max = UserConfigPreferences.getInstance().getInt("mcuDetectMaxCount");
        int retry = UserConfigPreferences.getInstance().getInt("mcuDetectRetryCount");
        int timeOut = UserConfigPreferences.getInstance().getInt("mcuDetectTimeout");
        String mcuAddr = UserConfigPreferences.getInstance().getString("mcuDetectAddress");
        String detectResult = UserConfigPreferences.getInstance().getString("mcuDetectResult");

        L.i(TAG, "detectMcu, maxCount : "+ max + ", retryCount : " + retry
                + ", timeout : " + timeOut + ", addr : " + mcuAddr);

        if(TextUtils.isEmpty(mcuAddr) || TextUtils.isEmpty(detectResult)){
            return;
        }

        // Each step raises the stored retry count by one until it reaches the stored maximum. With
        // max 3 and retry 1, detectNetwork receives 2 and 2 is saved. Once retry equals 3, no
        // further detection runs until these preferences change.
        if(retry < max){
            DeviceManager.getInstance().detectNetwork(mcuAddr, timeOut, detectResult, ++retry);
            UserConfigPreferences.getInstance().saveInt("mcuDetectRetryCount",
                    retry);
        }
    }
}
