/*
 * Owns the floating call window. It builds the shared FloatWindowParams and
 * WindowManager.LayoutParams, creates the FloatCellView with both, and adds it to or removes it
 * from the system window manager. showFloatWindow pushes only the type, mute and hold values that
 * changed into the view before adding it, and the update methods forward later call state, several
 * of them only while the window is shown. The shown state is a static flag, so it is shared by
 * every instance. Show and hide are announced by broadcasts whose action is the package name plus
 * a fixed suffix, and a click on the window sends broadcasts asking to return to the call screen.
 */
package com.jalrovik.app.module.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.log.L;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.valvirex.android.R;
import com.valvirex.shared.SDKLayoutInfo;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.overlay.compat.FloatPermissionCompat;

public class FloatWindowManager {

  public static final int WINDOW_TYPE_VIDEO = 0;
  public static final int WINDOW_TYPE_AUDIO = 1;
  private static final String ACTION_SHOW_FLOAT_WINDOW = ".ACTION_SHOW_FLOAT_WINDOW";
  public static final String ACTION_REQUEST_PERMISSION = ".ACTION_REQUEST_FLOAT_PERMISSION";
  private static final String TAG = "FloatWindowManager";

  private WindowManager windowManager;
  private Activity activity;
  private WindowManager.LayoutParams wmParams;
  private FloatWindowParams floatWindowParams;
  private FloatCellView floatCellView;

  /**
   * Everything is built at once, so the view exists before any show call; the activity serves as
   * the context for the view, broadcasts, toasts and pixel conversions.
   */
  public FloatWindowManager(Activity activity) {
    this.activity = activity;
    this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

    initFloatWindow();
  }

  /**
   * initFloatCellView must run last, because the view's constructor reads both the params and the
   * layout params.
   */
  public void initFloatWindow() {
    initFloatWindowParams();
    initWindowLayoutParams();
    initFloatCellView();
  }

  public void backToCallActivity() {
    L.i(TAG, "checkIsNeedBackToCallActivity");
    try {
      // Sends a package-scoped broadcast and then one with a fixed action; any exception is logged
      // and not rethrown.
      Intent intent = new Intent(activity.getPackageName() + ".ACTION_FLOAT_WINDOW_START_CALL_ACTIVITY");
      activity.sendBroadcast(intent);
      Intent intent1 = new Intent();
      intent1.setAction("jalrovik.floatcall.action");
      activity.sendBroadcast(intent1);
    } catch (Exception e) {
      e.printStackTrace();
      L.i(TAG, "e.getMessage(): " + e.getMessage());
    }
  }

  public int getLayoutId() {
    // The participant id shown in the video cell, or -1 when it has none.
    return floatCellView.getLayoutId();
  }

  private void initFloatWindowParams() {
    floatWindowParams = new FloatWindowParams();
    floatWindowParams.screenWidth = ScreenUtil.getRealScreenWidth(activity);
    floatWindowParams.screenHeight = ScreenUtil.getRealScreenHeight(activity);
    floatWindowParams.windowType = WINDOW_TYPE_VIDEO;
    floatWindowParams.videoModeWindowWidth = DensityUtil.dpToPx(activity, 160);
    // 16:9
    floatWindowParams.videoModeWindowHeight = (floatWindowParams.videoModeWindowWidth / 16) * 9;
    floatWindowParams.audioModeWindowWidth = DensityUtil.dpToPx(activity, 64);
    // Only the window height is fixed for audio mode; the root layout inside follows its content.
    floatWindowParams.audioModeWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    floatWindowParams.startX = DensityUtil.dpToPx(activity, 16);
    floatWindowParams.startY = ScreenUtil.getStatusBarHeight(activity);
    floatWindowParams.statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
  }

  private void initWindowLayoutParams() {
    wmParams = new WindowManager.LayoutParams();
    // NOT_FOCUSABLE leaves key input with the app underneath, NOT_TOUCH_MODAL lets touches outside
    // the overlay reach the windows behind it, and KEEP_SCREEN_ON keeps the screen on while the
    // overlay is shown.
    wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_SCALED
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    // android8.0及以上使用新的悬浮窗类型
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; both types need the
      // overlay permission that FloatWindowPresenter checks before showing.
      wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    wmParams.format = PixelFormat.RGBA_8888;
    // With START and TOP, x and y are offsets from the top-left corner, which is what the drag
    // code writes.
    wmParams.gravity = Gravity.START | Gravity.TOP;
    wmParams.width = DensityUtil.dpToPx(activity, 160);
    wmParams.height = DensityUtil.dpToPx(activity, 90);

    wmParams.x = 0;
    // The window starts at the left edge, just below the status bar.
    wmParams.y = ScreenUtil.getStatusBarHeight(activity);
  }

  private void initFloatCellView() {
    floatCellView = new FloatCellView(activity, floatWindowParams, wmParams);
    // A click on the overlay leads to backToCallActivity.
    floatCellView.setFloatWindowClickListener(this::backToCallActivity);
  }

  public void showFloatWindow(boolean isHoldMode, int windowType, boolean isMute) {
    // On a type change, the window becomes 160x90 dp for video or 64x90 dp for audio, and the view
    // is re-laid out for the new mode.
    if (floatWindowParams.windowType != windowType) {
      floatWindowParams.windowType = windowType;
      if (windowType == WINDOW_TYPE_VIDEO) {
        wmParams.width = DensityUtil.dpToPx(activity, 160);
        wmParams.height = DensityUtil.dpToPx(activity, 90);
      } else {
        wmParams.width = DensityUtil.dpToPx(activity, 64);
        wmParams.height = DensityUtil.dpToPx(activity, 90);
      }
      floatCellView.updateLayout(floatWindowParams.windowType);
    }

    // Only changed values are pushed, compared against what the shared params last stored, so
    // repeat calls with the same state do no UI work.
    if (isMute != floatWindowParams.isMute) {
      floatWindowParams.isMute = isMute;
      floatCellView.updateMicState(isMute);
    }

    if (isHoldMode != floatWindowParams.isHoldMode) {
      floatWindowParams.isHoldMode = isHoldMode;
      floatCellView.updateHoldState(isHoldMode, floatWindowParams.isMute);
    }

    // The static flag stops a second addView. If addView throws, for example without the overlay
    // permission, the flag stays false and a toast shows the permission message, so a later call
    // can try again.
    if (windowManager != null && floatCellView != null && wmParams != null && !isFloatCellShow) {
      try {
        windowManager.addView(floatCellView, wmParams);
        isFloatCellShow = true;
        sendShowFloatBroadcast();
      } catch (Exception e) {
        L.i(TAG, "windowManager.addView failed : " + e.getMessage());
        ToastHelper.showToast(activity, R.string.string_float_permission_content);
      }
    }
  }

  /**
   * Show and hide use the same action; receivers tell them apart by the isShow extra, which is
   * true here and false in sendHideFloatBroadcast.
   */
  private void sendShowFloatBroadcast() {
    Intent intent = new Intent(activity.getPackageName() + ACTION_SHOW_FLOAT_WINDOW);
    intent.putExtra("isShow", true);
    activity.sendBroadcast(intent);
  }

  private void sendHideFloatBroadcast() {
    Intent intent = new Intent(activity.getPackageName() + ACTION_SHOW_FLOAT_WINDOW);
    intent.putExtra("isShow", false);
    activity.sendBroadcast(intent);
  }

  public void updateSDKLayoutInfo(SDKLayoutInfo layoutInfo) {
    // Ignored while hidden or in audio mode, so a layout info sent before the window is shown is
    // dropped.
    if (isFloatCellShow && floatWindowParams.windowType == WINDOW_TYPE_VIDEO) {
      floatCellView.setSDKLayoutInfo(layoutInfo);
    }
  }

  /**
   * Unlike the mute updates, this stores and applies the hold state even when the window is not
   * shown.
   */
  public void updateHoldMode(boolean needHoldMode, boolean micMute) {
    // 更新 needHoldMode 状态
    floatWindowParams.isHoldMode = needHoldMode;
    floatCellView.updateHoldState(needHoldMode, micMute);
  }

  public void updateCallTime(String timeStr) {
    // The time is shown only in audio mode, and setCallTime also skips it in hold mode.
    if (floatWindowParams.windowType == WINDOW_TYPE_AUDIO) {
      floatCellView.setCallTime(timeStr);
    }
  }

  public void updateAudioMuteState(boolean micMute) {
    // While hidden, the stored mute flag is not updated, so the next showFloatWindow compares
    // against the older value and pushes the change then.
    if (isFloatCellShow) {
      floatWindowParams.isMute = micMute;
      floatCellView.updateMicState(micMute);
    }
  }

  public void updateVideoMuteState(boolean videoMute, SDKLayoutInfo.MuteReason muteReason) {
    if (isFloatCellShow && floatWindowParams.windowType == WINDOW_TYPE_VIDEO) {
      floatCellView.updateVideoState(videoMute, muteReason);
    }
  }

  public void destroyFloatWindow() {
    L.i(TAG, "destroyFloatWindow called");
    try {
      // Does nothing unless shown. The attached check avoids removing a view the window manager no
      // longer holds, yet the flag and the hide broadcast are still reset. Exceptions are logged
      // only.
      if (windowManager != null && floatCellView != null && isFloatCellShow) {
        // 如果view已经从window中移除，则不调用removeViewImmediate
        if (floatCellView.isAttachedToWindow()) {
          // 调用 windowManager 的 removeViewImmediate 方法移除浮动窗口
          windowManager.removeViewImmediate(floatCellView);
        }
        // 更新浮动窗口的状态
        isFloatCellShow = false;
        // 发送悬浮窗移除广播
        sendHideFloatBroadcast();
      }
    } catch (Exception e) {
      L.i(TAG, "exception: " + e.getMessage());
    }
  }

  /**
   * Static, so one flag covers every FloatWindowManager and is read by
   * FloatWindowPresenter.isFloatWindowShowing.
   */
  private static boolean isFloatCellShow = false;

  public static boolean isFloatCellShow() {
    return isFloatCellShow;
  }

  /**
   * Skipped when the activity is finishing. The confirm button opens the overlay settings and only
   * prints a failure; the cancel button does nothing.
   */
  public static void showRequestPermissionDialog(FragmentActivity activity) {
    if (!activity.isFinishing()) {
      DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
          activity.getString(R.string.string_float_permission_title),
          activity.getString(R.string.string_float_permission_content), Gravity.START,
          activity.getString(com.jalrovik.net.R.string.string_dialog_ok),
          activity.getString(com.jalrovik.net.R.string.string_dialog_cancel),
          new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button primaryBtn) {
              FloatPermissionCompat permissionCompat = FloatPermissionCompat.getInstance();
              try {
                permissionCompat.openOverlaySettings(activity);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onSecondButtonClicked(Button secondBtn) {
            }
          }, "showRequestPermissionDialog");

    }
  }
}
