/*
 * Entry point the call screen uses for the floating window. It checks the overlay permission,
 * shows the window in audio or video mode through the FloatWindowManager it creates, and forwards
 * hold, mute, time and layout updates to it. Without the permission it shows a dialog whose
 * confirm button opens the overlay settings. It also picks which stream the video window shows and
 * trims the call time for the audio window.
 */
package com.jalrovik.app.module.floatwindow;

import android.content.Intent;
import android.log.L;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.shared.SDKLayoutInfo;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.overlay.compat.FloatPermissionCompat;

import java.util.List;

/**
 * 悬浮窗管理类
 */
public class FloatWindowPresenter {

    private static final String TAG = "FloatWindowPresenter";
    private AppCompatActivity activity;
    private FloatWindowManager floatWindowManager;
    private FloatPermissionCompat permissionCompat;

    /**
     * The manager is built here, so its view and params exist before any show call.
     */
    public FloatWindowPresenter(AppCompatActivity activity) {
        this.activity = activity;
        this.floatWindowManager = new FloatWindowManager(activity);
        this.permissionCompat = FloatPermissionCompat.getInstance();
    }

    /**
     * 是否已授权悬浮窗权限
     */
    public boolean isGrantedFloatPermission() {
        boolean hasPermission = permissionCompat.hasOverlayPermission(activity);
        return hasPermission;
    }

    public boolean isShowLocalVideo(int layoutId) {
        // True when the video cell shows the participant with this id; with no layout info the
        // manager returns -1, so then only an id of -1 matches.
        return floatWindowManager.getLayoutId() == layoutId;
    }

    /**
     * 显示hold文案
     */
    public void showHoldHint(boolean micMute) {
        L.i(TAG, "showHoldHint");
        // updateHoldMode applies the state even when the window is hidden.
        floatWindowManager.updateHoldMode(true, micMute);
    }

    /**
     * 取消hold文案
     */
    public void hideHoldHint(boolean micMute) {
        L.i(TAG, "hideHoldHint");
        floatWindowManager.updateHoldMode(false, micMute);
    }

    /**
     * 显示小窗
     * 1.判断权限问题
     * 2.没有权限的则弹出权限窗口，引导到设置页面设置权限
     *
     * @param isAudioMode   是否是音频模式
     * @param sdkLayoutInfo 视频模式下小窗需要显示的信息
     */
    public void showFloatWindow(boolean isHoldMode, boolean isAudioMode, boolean isMute, SDKLayoutInfo sdkLayoutInfo) {
        // Without the permission nothing is shown; only the request dialog appears.
        L.i(TAG, "checkIsNeedShowFloatWindow"
                + " isAudioMode:" + isAudioMode
                + ", sdkLayoutInfo:" + sdkLayoutInfo);
        // 已授权
        if (isGrantedFloatPermission()) {
            // 语音模式
            if (isAudioMode) {
                floatWindowManager.showFloatWindow(isHoldMode, FloatWindowManager.WINDOW_TYPE_AUDIO, isMute);
            } else {
                // 视频模式下的小的控制窗显示
                floatWindowManager.showFloatWindow(isHoldMode, FloatWindowManager.WINDOW_TYPE_VIDEO, sdkLayoutInfo.isAudioMute());
                // In video mode sdkLayoutInfo must be non-null, since its audio mute flag is read.
                // It is applied after showing, because updateSDKLayoutInfo ignores input while the
                // window is hidden.
                floatWindowManager.updateSDKLayoutInfo(sdkLayoutInfo);
            }
        } else {
            // 申请权限
            showRequestPermissionDialog(activity);
        }
    }

    /**
     * 显示权限请求弹框
     */
    private void showRequestPermissionDialog(FragmentActivity activity) {
        L.i(TAG, "showRequestPermissionDialog");
        DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                activity.getString(R.string.string_float_permission_title),
                activity.getString(R.string.string_float_permission_content), Gravity.START,
                activity.getString(com.jalrovik.net.R.string.string_dialog_ok),
                activity.getString(com.jalrovik.net.R.string.string_dialog_cancel),
                new DoubleButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button primaryBtn) {
                        // Opens the system overlay settings for this activity; the cancel button
                        // does nothing.
                        FloatPermissionCompat.getInstance().openOverlaySettings(activity);
                    }

                    @Override
                    public void onSecondButtonClicked(Button secondBtn) {
                    }
                }, "showRequestPermissionDialog");
    }


    /**
     * 关闭悬浮窗
     */
    public void dismissFloatWindow() {
        L.i(TAG, "dismissFloatWindow");
        floatWindowManager.destroyFloatWindow();
        floatWindowManager.updateSDKLayoutInfo(null);
    }

    /**
     * 关闭悬浮窗并回到通话界面
     */
    public void backToMainActivity() {
        L.i(TAG, "backToMainActivity");
        floatWindowManager.destroyFloatWindow();
        // The window is removed before the call activity starts with the INCOMING action.
        Intent intent = new Intent(activity, JalrovikCallActivity.class);
        intent.setAction(IntentActions.Call.INCOMING);
        activity.startActivity(intent);
        floatWindowManager.updateSDKLayoutInfo(null);
    }

    /**
     * 更新小窗显示的布局信息
     */
    public void updateSDKLayoutInfo(SDKLayoutInfo sdkLayoutInfo) {
        L.i(TAG, "updateSDKLayoutInfo:" + sdkLayoutInfo);
        floatWindowManager.updateSDKLayoutInfo(sdkLayoutInfo);
    }

    /**
     * 更新语音状态
     */
    public void updateAudioState(boolean isMute) {
        L.i(TAG, "updateAudioState:" + isMute);
        floatWindowManager.updateAudioMuteState(isMute);
    }

    /**
     * 相机状态的更新
     */
    public void updateVideoState(boolean isMute, SDKLayoutInfo.MuteReason muteReason) {
        // muteReason must be non-null, since its name is logged.
        L.i(TAG, "updateVideoMuteState:" + isMute + ", reason:" + muteReason.name());
        floatWindowManager.updateVideoMuteState(isMute, muteReason);
    }

    /**
     * 音频模式需要显示通话时间，去掉开头的"00:"
     */
    public void updateCallTime(String timeStr) {
        // Null becomes an empty string. Only one leading "00:" is removed: "00:05:12" becomes
        // "05:12", and "00:00:07" becomes "00:07".
        if (timeStr == null) {
            timeStr = "";
        }
        String zeroTime = "00:";
        // 00:12
        if (timeStr.startsWith(zeroTime)) {
            timeStr = timeStr.substring(zeroTime.length());
        }

        // The manager forwards this only in audio mode.
        floatWindowManager.updateCallTime(timeStr);
    }

    public boolean isFloatWindowShowing() {
        // Reads the static flag, so it reflects whichever manager instance showed the window.
        return FloatWindowManager.isFloatCellShow();
    }

    /**
     * 跳转
     */
    public void backToCallActivity() {
        L.i(TAG, "backToCallActivity");

        // Sends only the package-scoped broadcast, not the fixed-action one that
        // FloatWindowManager.backToCallActivity also sends.
        Intent intent = new Intent(activity.getPackageName() + ".ACTION_FLOAT_WINDOW_START_CALL_ACTIVITY");
        activity.sendBroadcast(intent);
    }

    /**
     * 依次取辅流、与ID匹配的画面、活跃发言者，都没有则取list的第一个
     */
    @Nullable
    public SDKLayoutInfo getLayoutInfo(List<SDKLayoutInfo> sdkLayoutInfoList, @NonNull String id) {
        // Returns null only for a null or empty list; otherwise it falls back to the first
        // element. For example, if A is the active speaker and B has remote id "x", an id of "x"
        // returns B, because the id match comes before the active speaker.
        if (sdkLayoutInfoList == null || sdkLayoutInfoList.size() == 0) return null;

        // 取辅流
        for (SDKLayoutInfo layoutInfo : sdkLayoutInfoList) {
            if (layoutInfo.isContent()) {
                return layoutInfo;
            }
        }

        // 按ID匹配
        if (StringUtils.isNotEmpty(id)) {
            // An empty id skips this pass entirely.
            for (SDKLayoutInfo layoutInfo : sdkLayoutInfoList) {
                if (id.equals(layoutInfo.getRemoteID())) {
                    return layoutInfo;
                }
            }
        }

        // 取活跃发言者
        for (SDKLayoutInfo layoutInfo : sdkLayoutInfoList) {
            if (layoutInfo.isActiveSpeaker()) {
                return layoutInfo;
            }
        }

        return sdkLayoutInfoList.get(0);
    }
}
