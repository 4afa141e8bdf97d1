/*
 * Runs screen sharing for a call activity: it binds RecordService, obtains MediaProjection
 * consent, and forwards each captured frame to a FrameRepeater and to NativeDataSourceManager.
 * Sharing starts in steps. startScreenShare checks overlay permission, requestScreenCapture asks
 * for capture consent, onActivityResult starts recording and then startDualStream asks the AIDL
 * service to publish the content. Dual-stream callbacks arriving through
 * handleDualStreamStateChanged set the sharing flags, notify the MeetingView and move the app
 * behind the share toolbar. The setters for the AIDL service, call index, view, adapter and roster
 * must be called before the matching paths run, or those paths do nothing or only log.
 */
package com.valvirex.android.mvp.presenter2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.log.L;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.utils.FloatPermissionUtil;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.mvp.view.MeetingView;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.valvirex.android.recordingscreen.FrameListener;
import com.valvirex.android.recordingscreen.FrameRepeater;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.recordingscreen.floatdialog.ScreenShareFloatWindowManager;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.overlay.compat.FloatPermissionCompat;
import com.jalrovik.overlay.compat.RomUtils;
import com.jalrovik.common.widget.toast.ToastHelper;

import api.service.IServiceAidl;

import java.util.List;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Screen share control
 */
public class JalrovikShareContentControl {

    private static final String TAG = "JalrovikShareContentControl";

    /**
     * Holds the cast context; it is used for permission requests, service binding,
     * startActivityForResult and moving the task to the background.
     */
    private JalrovikCallActivity activity;
    private MeetingView shareCallView;
    /**
     * Set only in onServiceConnected and cleared in release; most methods check it for null and
     * quietly do nothing while the service is not connected.
     */
    private RecordService recordService;
    /**
     * Stays null below API 21 or when initRecordingScreen throws; requestScreenCapture and
     * onActivityResult use it without a null check.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Null until setDualStreamService is called; until then startDualStream and stopDualStream
     * only log.
     */
    private IServiceAidl dualStreamService;

    /**
     * isSharingScreen and isSharingImages change only through state callbacks,
     * checkContentDualStream and release, while isDualStreamActive is also set directly by the
     * start and stop calls.
     */
    private boolean isSharingScreen = false;
    private boolean isSharingImages = false;
    private boolean hasContentSender = false;
    private boolean isDualStreamActive = false;

    /**
     * Records the bindService result so that release unbinds the activity side only once.
     */
    private boolean serviceBound;
    /**
     * Comes from setSourceId or, if still empty, is filled from the service on the first frame.
     */
    private String sourceId;
    private MediaProjection mediaProjection;
    private FrameRepeater contentSink;
    private byte[] contentData;
    private FrameListener frameListener;
    /**
     * Counts frames pushed to the native source and is used to log only every tenth one.
     */
    private long frameCount;

    /**
     * Reapplied to the call adapter when a dual stream reports the idle state.
     */
    private RosterInfo lastRosterInfo;


    /**
     * While this is false, stopScreenRecord also stops the screen dual stream.
     */
    private boolean isApShare = false;

    private JalrovikCallAdapter callAdapter;
    /**
     * Passed as the call index to both AIDL start and stop calls; it is 0 until setMainCallIndex
     * runs.
     */
    private int mainCallIndex;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to RecordBinder works only for a RecordService running in the same process.
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getService();
            // The listener can only be attached once the service exists, because
            // registerFrameListener returns early without it.
            registerFrameListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The cast means the context must be a JalrovikCallActivity or construction fails. Setup runs
     * only on API 21+, and any exception is only printed, so projectionManager and contentSink can
     * stay null after this.
     */
    public JalrovikShareContentControl(Context activity) {
        this.activity = (JalrovikCallActivity) activity;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initRecordingScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initRecordingScreen() throws Exception {
        L.i(TAG, "initRecordingScreen!");
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If storage permission is missing, one request asks for it, plus audio when audio is also
        // missing; otherwise audio is requested alone. These requests are asynchronous, and
        // binding goes ahead without waiting for the user.
        boolean recordGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, recordGranted ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    102);
        } else if (!recordGranted) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    103);
        }

        Intent intent = new Intent(activity, RecordService.class);
        // Binding is asynchronous, so recordService stays null until onServiceConnected fires.
        serviceBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Built with whatever sourceId is set now, usually none at construction; setSourceId
        // passes a later id to the sink.
        if (contentSink == null) {
            contentSink = new FrameRepeater(sourceId);
        }
    }

    /**
     * 注册帧数据的监听
     */
    private void registerFrameListener() {
        // Without a service nothing is attached, so callers retry later: onServiceConnected,
        // moveScreenShareToBack and onActivityResult all call this again.
        if (recordService == null) {
            return;
        }
        // One listener instance is created and reused for every later registration.
        if (frameListener == null) {
            frameListener = new FrameListener() {
                @Override
                public void onFrame(byte[] data, int width, int height, int pixelStride, int rowStride) {
                    // Any exception in a frame is printed and that frame is dropped; capture
                    // continues with the next one.
                    try {
                        if (recordService != null) {
                            // Picks up the service's source id the first time a frame arrives with
                            // none set.
                            if(TextUtils.isEmpty(sourceId)){
                                sourceId = recordService.getSourceId();
                            }
                            contentData = data;
                            // The repeater gets every frame, but the native push below needs a
                            // source id, so frames before one is known reach only the repeater.
                            contentSink.setFrameData(contentData, width, height, pixelStride, rowStride);
                            if (sourceId != null) {
                                NativeDataSourceManager.putContentData2(sourceId, data, data.length, width, height, pixelStride, rowStride, 0, true);
                                // The count is taken before it is incremented, so frames 0, 10 and
                                // 20 are logged while 1 to 9 are not.
                                if (frameCount % 10 == 0) {
                                    L.i(TAG,
                                            "putContentData2, frameCount : " + frameCount + ", sourceId : " + sourceId + "  width:" + width + ", height:" + height + ", pixelStride=" + pixelStride +
                                                    ", rowStride : " + rowStride);

                                }
                                frameCount++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // An existing listener is never replaced; requestScreenCapture and stopScreenRecord set it
        // to null, which lets the next call reinstall this one.
        if (recordService.getFrameListener() == null) {
            recordService.setFrameListener(frameListener);
        }


    }


    /**
     * Acts only while recording runs: it prepares the service, sends the task back (false applies
     * only when this is the task's root activity) and tells the view. The listener is
     * re-registered in every case.
     */
    public void moveScreenShareToBack() {
        if (recordService != null && recordService.isRunning()) {
            recordService.prepareMoveToBack();
            activity.moveTaskToBack(false);
            if (shareCallView != null) {
                shareCallView.onMovedToBack();
            }
        }
        registerFrameListener();

    }

    /**
     * 开始共享屏幕
     */
    public void startScreenShare() {
        // Overlay permission is checked only on API 23 and later; older versions get a tip toast
        // instead. When the check returns false, capture is started later from the dialog callback
        // or from onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasFloatPermission = checkOverlayPermission();
            L.i(TAG,"has float screen permission:"+hasFloatPermission);
            if (hasFloatPermission) {
                requestScreenCapture();
            }
        } else {
            ToastHelper.showToast(activity, activity.getString(R.string.sharescreen_tips), Toast.LENGTH_LONG);
        }
    }

    /**
     * Delegates to the floating window singleton, which tracks annotation lines for that join
     * number.
     */
    public void subscribeAnnotationLines(String joinNumber) {
        ScreenShareFloatWindowManager.getInstance().subscribeLines(joinNumber);
    }

    /**
     * 悬浮窗权限检查
     *
     * @return 是否有权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkOverlayPermission() {
        // vivo部分系统需要进行全局权限单独检测、申请
        if (RomUtils.isVivo()) {
            L.i(TAG, "current is vivo phone:" + Settings.canDrawOverlays(activity));
            //vivo全局浮层权限
            boolean canGotoSettingPage = FloatPermissionUtil.getInstance().needRequestPermission(activity);
            if (canGotoSettingPage){
                DialogUtil.showSettingPermissionDialog(activity
                        ,(int checkState) -> {
                                    if (checkState== 1) {
                                        requestScreenCapture();
                                    } else {
                                        FloatPermissionCompat.getInstance().openOverlaySettings(activity);
                                    }
                                });
            }
            return !canGotoSettingPage;
        }else if (!Settings.canDrawOverlays(activity)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 1120);
                return false;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 请求截屏，录制中则停止录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {
        // Works as a toggle. A running recorder is stopped and the view is told false; an idle one
        // triggers the consent screen with request code 101. Without a service it only logs.
        if (recordService != null) {
            if (recordService.isRunning()) {
                L.i(TAG, "recordService is isRunning");
                // The frame listener is detached before stopping, so it receives no frames from
                // the stopping recorder.
                recordService.setFrameListener(null);
                recordService.stopRecord();
                if (shareCallView != null) {
                    shareCallView.onScreenRecordStateChanged(false);
                }
            } else {
                Intent captureIntent = projectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(captureIntent, 101);
            }
        } else {
            L.i(TAG, "recordService is null");
        }
    }

    /**
     * 处理悬浮窗权限设置和mediaProjection请求结果
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored for the overlay settings screen; permission is checked again,
        // and capture is requested only if it is now granted.
        if (requestCode == 1120) {
            if (Settings.canDrawOverlays(activity)) {
                requestScreenCapture();
            }
        } else if (requestCode == 101) {
            // A declined consent screen does nothing, and the view keeps its previous state.
            if (resultCode == Activity.RESULT_OK) {
                // Re-registers the listener, because an earlier stop cleared it on the service.
                registerFrameListener();
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // The running flag and the projection are given to the service before startRecord.
                recordService.setRunning(true);
                recordService.setMediaProjection(mediaProjection);
                recordService.startRecord();
                if (shareCallView != null) {
                    shareCallView.onScreenRecordStateChanged(true);
                }

                // Type 0 is the screen type in updateDualStreamState, so this publishes the screen
                // with annotation off.
                startDualStream(0, false);
            }
        }
    }

    public void startDualStream(int dualStreamType, boolean enableAnnotation) {
        L.i(TAG, "startDualStream, mainCallIndex : " + mainCallIndex + ", type : " + dualStreamType+",enableAnnotation:"+enableAnnotation);
        if (dualStreamService != null) {
            try {
                // The active flag is set only if the remote call returns without a
                // RemoteException.
                dualStreamService.dualStreamStart(mainCallIndex, 2, dualStreamType,enableAnnotation);
                isDualStreamActive = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 共享流状态改变的回调
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleDualStreamStateChanged(Bundle content) {
        //处理错误码
        String reason = content.getString("dualStreamReason");
        int dualStreamState = content.getInt("dualStreamState");
        L.i(TAG, "handleDualStreamStateChanged, reason : " + (!TextUtils.isEmpty(reason) ? ErrorCodePreferences.getInstance().getByLocale(reason) : null) + ", state : " + dualStreamState);
        // Only this exact reason string shows the toast; the state is still processed below.
        if ("SIG:479".equals(reason)) {
            ToastHelper.showToast(activity, R.string.share_content_max_tip);
        }
        // state 0: idle
        if (dualStreamState == 0 && lastRosterInfo != null) {
            L.i(TAG, "stop local dual stream, request last roster info");
            callAdapter.setRosterInfo(lastRosterInfo);
        }

        updateDualStreamState(content);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void updateDualStreamState(Bundle content) {
        // Bundle.getInt returns 0 for missing keys, so a bundle without a state reads as idle and
        // one without a type reads as a screen share.
        int callIndex = content.getInt("callIndex");
        int state = content.getInt("dualStreamState");
        int mode = content.getInt("dualStreamMode");
        int type = content.getInt("dualStreamType");
        String reason = content.getString("dualStreamReason");
        reason = !TextUtils.isEmpty(reason) ? ErrorCodePreferences.getInstance().getByLocale(reason) : null;
        L.i(TAG, "dualSteamChanged, callIndex = " + callIndex + "  state = " + state + "  mode = " + mode + "   type : " + type + "  reason = " + reason);

        //更新状态：type 3 为图片，0 为屏幕；state 2 为共享中，0 为空闲
        if (type == 3) {
            if (state == 2) {
                isSharingImages = true;
                isDualStreamActive = true;
                if (shareCallView != null) {
                    shareCallView.onShareImagesStarted();
                }
            } else if (state == 0) {
                isSharingImages = false;
                isDualStreamActive = false;
                if (shareCallView != null) {
                    shareCallView.onShareImagesStopped();
                    shareCallView.onDualStreamStopped();
                    shareCallView.clearImageShare();
                }
            }
        } else if (type == 0) {
            if (state == 2) {
                // isSharingScreen must be true before moveToBackSharingScreen, which checks it.
                isSharingScreen = true;
                isDualStreamActive = true;
                if (shareCallView != null) {
                    shareCallView.onShareScreenStarted();
                }

                // False is passed, so the toolbar callback turns audio recording off.
                moveToBackSharingScreen(false);

            } else if (state == 0) {
                isSharingScreen = false;
                isDualStreamActive = false;

                if (shareCallView != null) {
                    shareCallView.onShareScreenStopped();
                    shareCallView.onDualStreamStopped();
                }

                // With no floating window listener registered, the view returns to the call.
                // Otherwise the floating window stops and the app comes back, unless a floating
                // cell is showing.
                if(ScreenShareFloatWindowManager.getInstance().getStateListener() == null){
                    if (shareCallView != null) {
                        shareCallView.returnToCall();
                    }

                }else{
                    if(!FloatWindowManager.isFloatCellShow()){
                        L.i(TAG,"stopScreenAndBackApp4");
                        ScreenShareFloatWindowManager.getInstance().stopAndBackToApp();
                    }
                }



            }
        }
        L.i(TAG, "dualSteamChanged : isSharingScreen : " + isSharingScreen + ", isSharingImages : " + isSharingImages);
    }

    /**
     * 只有在共享屏幕时才后台，否则不进行操作。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void moveToBackSharingScreen(boolean isApshare3) {
        L.i(TAG, "moveTobackSharingScreen, isApShare : " + isApshare3);
        // Nothing happens unless the service exists, is recording and the screen flag is set.
        if (recordService != null && recordService.isRunning() && isSharingScreen) {
            if (moveTaskToBack()) {
                // In every toolbar callback, audio recording is set to the given flag; code 0 also
                // returns the view to the call.
                recordService.showShareToolbar((requestCode) -> {
                    if (requestCode == 0 && shareCallView != null) {
                        shareCallView.returnToCall();
                    }
                    if (recordService != null) {
                        recordService.setAudioRecording(isApshare3);
                    }
                });
            }else{
                L.i(TAG, "moveTaskToBack : false ,app failed move to back");
            }
        }
    }

    /**
     * Returns the result of Activity.moveTaskToBack(true), which sends the whole task back whether
     * or not this is the root activity, and returns false without an activity.
     */
    public boolean moveTaskToBack() {
        L.i(TAG, "moveTaskToBack");
        if (activity != null) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            return activity.moveTaskToBack(true);
        }
        return false;
    }


    /**
     * 设置是否需要录制音频
     *
     * @param enableAudioRecording
     */
    public void setRecordingAudio(boolean enableAudioRecording) {
        // Only applies once the service is connected; before that the setting is dropped.
        if (recordService != null) {
            recordService.setAudioRecording(enableAudioRecording);
        }
    }

    /**
     * Stops in this order: the screen dual stream (unless isApShare is set), then the recorder
     * after its listener is detached, then the annotation session if the peer opened one. The
     * sharing flags are left for the state callback to clear.
     */
    public void stopScreenRecord() {
        if(!this.isApShare){
            stopDualStream(0);
        }
        L.i(TAG, "stopScreenRecord, isApshare : " + isApShare);
        if (recordService != null) {
            recordService.setFrameListener(null);
            recordService.stopRecord();
        }

        if(ShareContentManager.getInstance().isPeerOpenAnnotation()){
            ShareContentManager.getInstance().stopAnnotationAndDisconnectWs(dualStreamService);
        }

    }

    /**
     * Type 3 is the image share type in updateDualStreamState.
     */
    public void stopDualStreamDefault()
    {
        stopDualStream(3);
    }

    public void stopDualStream(int type) {
        L.i(TAG, "stopDualStream, mainCallIndex : " + mainCallIndex + ", type : " + type);
        if (dualStreamService != null) {
            try {
                // The active flag is cleared only when the remote call succeeds.
                dualStreamService.stopDualStream(mainCallIndex, 2, type);
                isDualStreamActive = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        try {
            // recordService is cleared before unbinding, so frame callbacks and other methods see
            // null from then on. Any exception is only logged with its message.
            if (recordService != null) {
                RecordService service = recordService;
                recordService = null;
                service.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Log.i("onDestroy", e.getMessage());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // projectionManager is non-null only if the API 21 setup ran, and serviceBound
            // prevents a second unbind.
            if (projectionManager != null && serviceConnection != null && activity != null && serviceBound) {
                activity.unbindService(serviceConnection);
                serviceBound = false;
            }
        }
        if (contentSink != null) {
            contentSink.stop();
        }

        // Only the screen flag is reset here; the image and dual-stream flags keep their values.
        isSharingScreen = false;
    }

    public void setDualStreamService(IServiceAidl dualStreamService) {
        this.dualStreamService = dualStreamService;
    }

    /**
     * Passes the id to the sink and to the service if each already exists; the service can also
     * fill it in on the first frame.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
        if (contentSink != null) {
            contentSink.setSourceId(sourceId);
        }
        if (recordService != null) {
            recordService.setSourceId(sourceId);
        }
    }

    public void setShareCallView(MeetingView shareCallView) {
        this.shareCallView = shareCallView;
    }

    public void setMainCallIndex(int mainCallIndex) {
        this.mainCallIndex = mainCallIndex;
    }

    public void setCallAdapter(JalrovikCallAdapter callAdapter) {
        this.callAdapter = callAdapter;
    }

    public void setLastRosterInfo(RosterInfo lastRosterInfo) {
        this.lastRosterInfo = lastRosterInfo;
    }

    public boolean isDualStreamActive() {
        return isDualStreamActive;
    }

    /**
     * check if has content sender
     */
    public boolean hasContentSender() {
        return hasContentSender;
    }


    public boolean isSharingScreen() {
        return isSharingScreen;
    }

    public boolean isSharingImages() {
        return isSharingImages;
    }

    /**
     * The pen colour a peer annotates this share with (JalrovikCallPresenter). The share keeps no
     * pen of its own, so it is only logged.
     */
    public void setAnnotationColor(String color) {
        L.i(TAG, "setAnnotationColor : " + color);
    }

    /**
     * If a non-zero content sender pid matches a participant in the content roster, another party
     * is sharing: the local flags are cleared and hasContentSender is set. For example, pid 5 with
     * participants 3 and 5 matches at 5. An empty list or a pid of 0 sets hasContentSender to
     * false. When nothing matches, all flags stay as they are.
     */
    public void checkContentDualStream(RosterInfo rosterInfo) {
        int contentPid = rosterInfo.getContentSenderPid();
        L.i(TAG, "checkContentDualStream, contentPid : " + contentPid);
        List<RosterElement> rosterElements = rosterInfo.getContentRosterElements();
        if (rosterElements == null || rosterElements.size() <= 0 || contentPid == 0) {
            hasContentSender = false;
        } else {
            for (RosterElement roster : rosterElements) {
                if (contentPid == roster.getParticipantId()) {
                    isSharingScreen = false;
                    isSharingImages = false;
                    isDualStreamActive = false;
                    hasContentSender = true;
                    // Both branches return after the first match. A floating window stops only
                    // when its listener is registered and no floating cell is showing.
                    if(ScreenShareFloatWindowManager.getInstance().getStateListener() == null){
                        return;

                    }else{
                        if(!FloatWindowManager.isFloatCellShow()){
                            L.i(TAG,"stopScreenAndBackApp5");
                            ScreenShareFloatWindowManager.getInstance().stopAndBackToApp();
                        }
                    }
                    return;
                }
            }
        }
    }
}
