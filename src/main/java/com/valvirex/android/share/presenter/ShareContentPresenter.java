/*
 * Drives screen sharing in a call. It asks for overlay and capture consent, gets a
 * MediaProjection, and runs recording through a bound RecordService whose frames go to a
 * FrameRepeater and to NativeDataSourceManager under sourceId. The normal path runs
 * checkAndStartScreenShare, then hasOverlayPermission, then toggleScreenRecord, which starts the
 * capture consent screen with request code 101. The host activity must forward its results to
 * onActivityResult, which starts the dual stream on the remote service and begins recording. The
 * share flags are updated only through handleDualStreamStateChanged, either directly or through
 * onDualStreamChanged, or through the setters, and they feed the isXxx queries.
 */
package com.valvirex.android.share.presenter;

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
import android.util.Log;
import android.utils.FloatPermissionUtil;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.business.apsharescreen.ApShareScreenInterface;
import com.valvirex.android.call.ControlClientBase;
import com.valvirex.android.recordingscreen.FrameListener;
import com.valvirex.android.recordingscreen.FrameRepeater;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.recordingscreen.floatdialog.ScreenShareFloatWindowManager;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.jalrovik.app.module.floatwindow.FloatWindowManager;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.overlay.compat.FloatPermissionCompat;
import com.jalrovik.overlay.compat.RomUtils;

import java.util.List;

import api.service.IServiceAidl;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class ShareContentPresenter extends ControlClientBase {
    private static final String TAG = "ShareContentPresenter";
    private Activity activity;
    private ShareStateCallback view;
    private RecordService recordService;
    /**
     * Holds the most recent frame buffer delivered by the recording callback.
     */
    private byte[] frameData;// 帧数据
    /**
     * Key under which frames are handed to the native source manager. If it is empty, the frame
     * callback fills it from the record service.
     */
    private String sourceId;
    private FrameRepeater screenRecorder;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private int mainCallIndex;

    /**
     * 是否正在共享屏幕
     */
    private boolean sharingScreen = false;
    /**
     * 是否停止共享屏幕
     */
    private boolean screenStopped = false;

    /**
     * 是否共享图片
     */
    private boolean sharingImage = false;
    /**
     * 是否暂停共享屏幕
     */
    private boolean screenPaused = false;

    private boolean contentReady = false;

    private boolean apShare = false;

    private FrameListener recordingCallback;

    /**
     * Counts frames sent to the native side; only every tenth one is logged.
     */
    private long frameCount;

    private ApShareScreenInterface apShareScreen;

    /**
     * Result of bindService, checked in onDestroy so the activity unbinds at most once.
     */
    private boolean serviceBound ;

    public ShareContentPresenter(BaseActivity activity, int mainCallIndex, String sourceId, ShareStateCallback view) {
        super();
        this.activity = activity;
        this.view = view;
        this.sourceId = sourceId;
        this.mainCallIndex = mainCallIndex;

        // A failure while setting up recording is only printed, so the presenter is still built,
        // with a null recordService and null projection manager.
        try {
            initRecording();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initRecording() throws Exception {
        L.i(TAG,"initRecordingScreen!");
        // Returns early on KitKat and below. The projection manager and frame repeater then stay
        // null and no service is bound.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
            return;
        }
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        // If storage write is missing, the request also includes audio when that is missing too,
        // under code 102. If only audio is missing, it is asked alone under code 103.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    recordPermission != PackageManager.PERMISSION_GRANTED
                            ? new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}
                            : new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        } else if(recordPermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.RECORD_AUDIO},103);
        }

        // init the recording service
        Intent serviceIntent = new Intent(activity, RecordService.class);
        // Binding is asynchronous: recordService stays null until onServiceConnected runs, and
        // until then toggleScreenRecord only logs.
        serviceBound = activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if(screenRecorder == null) {
            screenRecorder = new FrameRepeater(sourceId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void checkAndStartScreenShare(){
        // Only API levels above Lollipop go on to the overlay check. On Lollipop itself, a tip
        // toast is shown instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                boolean hasPermission = hasOverlayPermission();
                L.i(TAG, "has float screen permission:" + hasPermission);
                if (hasPermission) {
                    toggleScreenRecord();
                }
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showToast(activity, activity.getString(R.string.sharescreen_tips),Toast.LENGTH_LONG);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasOverlayPermission(){
        boolean hasPermission = true;
        // On vivo devices the check uses the device-specific permission helper. A dialog then
        // either starts recording (type 1) or opens the overlay settings.
        if (RomUtils.isVivo()) {
            L.i(TAG, "current is vivo phone:" + Settings.canDrawOverlays(activity));
            if (FloatPermissionUtil.getInstance().needRequestPermission(activity)) {
                hasPermission = false;
                DialogUtil.showSettingPermissionDialog(activity, type -> {
                    if(type == 1) {
                        toggleScreenRecord();
                    }else{
                        FloatPermissionCompat.getInstance().openOverlaySettings(activity);
                    }
                });
            }
        } else if (!Settings.canDrawOverlays(activity)) {
            try {
                // Opens the system overlay settings with request code 1120. onActivityResult
                // rechecks the permission for that code and toggles recording.
                Intent settingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(settingIntent, 1120);
                // This is reached only after the settings screen starts. If no activity handles
                // the intent, hasPermission stays true and the caller goes on to toggle recording.
                hasPermission = false;
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }
        return hasPermission;
    }

    /**
     * Pushes the new id to both the frame repeater and the service, if they exist, so all three
     * agree.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
        if (screenRecorder != null) {
            screenRecorder.setSourceId(sourceId);
        }
        if (recordService != null) {
            recordService.setSourceId(sourceId);
        }
    }

    public void setAudioRecording(boolean audio) {
        if (recordService != null) {
            recordService.setAudioRecording(audio);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void toggleScreenRecord() {
        if (recordService != null) {
            // Toggles the recording: a running recording is stopped, otherwise capture consent is
            // requested.
            if (recordService.isRunning()) {
                L.i(TAG,"recordService is isRunning");
                // The frame listener is detached before stopping, so a later bindRecordingCallback
                // sees none and installs it again.
                recordService.setFrameListener(null);
                recordService.stopRecord();
                if (view != null) {
                    view.onScreenRecordChanged(false);
                }
            } else {
                // The user's answer arrives in onActivityResult with request code 101.
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(captureIntent, 101);
            }
        } else {
            L.i(TAG,"recordService is null");
        }
    }

    public void stopScreenRecord() {
        // In application sharing mode the remote dual stream is left alone, and only local
        // recording stops.
        if(!apShare) {
            stopDualStream(0);
        }
        L.i(TAG, "stopScreenRecord, isApshare : " + apShare);
        if (recordService != null) {
            recordService.setFrameListener(null);
            recordService.stopRecord();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleDualStreamStateChanged(Bundle data) {
        // Missing keys read as 0 or null. onDualStreamChanged passes only state and type, so
        // callIndex is 0 in that case.
        int callIndex = data.getInt("callIndex");
        int dualState = data.getInt("dualStreamState");
        int dualMode = data.getInt("dualStreamMode");
        int dualStreamType = data.getInt("dualStreamType");
        String reason = data.getString("dualStreamReason");
        L.i(TAG, "handleDualStreamStateChanged, callIndex = " + callIndex + "  state = " + dualState + "  mode = " + dualMode + "   type : " + dualStreamType + "  reason = " + reason);
        // Type 3 updates only the image flags and type 0 only the screen flags; other types are
        // just logged. Within each type, state 2 marks a start, state 0 a stop, and state 3 a
        // pause for images or a stop for the screen.
        if (dualStreamType == 3) {
            if (dualState == 2) {
                sharingImage = true;
                if (view != null) {
                    view.onImageShareStarted();
                }
            } else if (dualState == 0) {
                if (view != null) {
                    view.onImageShareStopped();
                }
                sharingImage = false;
                screenPaused = false;
            } else if (dualState == 3) {
                sharingImage = false;
                screenPaused = true;
            } else {
                sharingImage = false;
            }
        } else if (dualStreamType == 0) {
            if (dualState == 2) {
                if (view != null) {
                    view.onScreenShareStarted();
                }
                sharingScreen = true;

                // Once the remote side confirms the screen share, the app moves to the background
                // and the share toolbar is shown, if recording is running.
                stopScreenAndBack(false);
            } else if (dualState == 0) {
                if (view != null) {
                    view.onScreenShareStopped();
                }
                sharingScreen = false;
                screenStopped = false;
                // 回到应用界面
                if(ScreenShareFloatWindowManager.getInstance().getStateListener() == null){
                    if (view != null) {
                        view.onBackToApp();
                    }
                }else {
                    L.i(TAG,"stopScreenAndBackApp2");
                    ScreenShareFloatWindowManager.getInstance().stopAndBackToApp();
                }

            } else if (dualState == 3) {
                if(ScreenShareFloatWindowManager.getInstance().getStateListener() == null){
                    if (view != null) {
                        view.onBackToApp();
                    }
                }else if (!FloatWindowManager.isFloatCellShow()) {
                    L.i(TAG,"stopScreenAndBackApp3");
                    ScreenShareFloatWindowManager.getInstance().stopAndBackToApp();
                }
                sharingScreen = false;
                screenStopped = true;
            } else {
                sharingScreen = false;
            }
        }
        L.i(TAG,"handleDualStreamStateChanged : isSharingScreen : " + sharingScreen + ", isSharingImage : " + sharingImage);
    }

    @Override
    public void onResume() {
        // While recording is running, returning to the app sends its task back to the background
        // again and tells the view. The frame callback is then re-attached in case the service
        // lost it.
        if (recordService != null && recordService.isRunning()) {
            activity.moveTaskToBack(false);
            if(view != null) {
                view.onMovedToBackground();
            }
        }

        bindRecordingCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding uses the service object first. Any exception is logged by message only and
            // cleanup continues.
            if(recordService != null) {
                recordService.unbindService(serviceConnection);
            }
        }catch (Exception e){
            Log.i("onDestroy",e.getMessage());
        }
        recordService = null;
        // The activity binding is released only if initRecording got past its API check and
        // bindService reported success; serviceBound then guards against a second unbind.
        if(mediaProjectionManager != null && serviceConnection != null && activity != null && serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
        if(screenRecorder != null){
            screenRecorder.stop();
        }
        sharingScreen = false;
    }

    public void moveToBackground(){
        if(activity != null){
            activity.moveTaskToBack(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void stopScreenAndBack(boolean audio) {
        // Acts only when recording is running and the screen share has been confirmed. The toolbar
        // callback re-applies the audio flag every time, and a value of 0 also returns to the app.
        if (recordService != null && recordService.isRunning()) {
            if(sharingScreen) {
                moveToBackground();
                recordService.showShareToolbar((data) -> {
                    if (data == 0) {
                        if (view != null) {
                            view.onBackToApp();
                        }
                    }
                    if(recordService != null) {
                        recordService.setAudioRecording(audio);
                    }
                });
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1120 returns from the overlay settings screen. If the permission is now granted and
        // the service is bound, recording is toggled the same way as in toggleScreenRecord.
        if (requestCode == 1120) {
            if (Settings.canDrawOverlays(activity) && recordService != null) {
                if (recordService.isRunning()) {
                    recordService.setFrameListener(null);
                    recordService.stopRecord();
                    if (view != null) {
                        view.onScreenRecordChanged(false);
                    }
                } else {
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    activity.startActivityForResult(captureIntent, 101);
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            // Application sharing hands off to apShareScreen; otherwise the view is told, the
            // remote dual stream is requested and local recording begins.
            if(apShare) {
                if(apShareScreen!= null) {
                    apShareScreen.startScreen();
                }
            }else {
                if (view != null) {
                    view.onScreenRecordChanged(true);
                }
                startDualStream(0, false);
                startRecording(true);
            }
        }
    }

    public void startRecording(boolean audio) {
        // Starting needs a bound service that is not running and a projection from the consent
        // result. The frame listener is attached before startRecord, so the first frames reach it.
        if (recordService != null && !recordService.isRunning() && mediaProjection != null) {
            bindRecordingCallback();
            recordService.setMediaProjection(mediaProjection);
            recordService.startRecord();
            return;
        }else if (recordService != null){
            recordService.isRunning();
        }
    }

    public void startDualStream(int rotation, boolean sendVideo){
        L.i(TAG, "startDualStream, mainCallIndex : " + mainCallIndex + ", type : " + rotation);
        if (getRemoteService() != null) {
            try {
                // The rotation argument is logged as the type and passed through as the third
                // value. Remote errors are only printed.
                getRemoteService().dualStreamStart(mainCallIndex, 2, rotation, sendVideo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopImageShare(){
        this.stopDualStream(3);
    }


    /**
     * type 0 stops the screen stream (used by stopScreenRecord), and 3 the image stream (used by
     * stopImageShare).
     */
    public void stopDualStream(int type){
        L.i(TAG, "stopDualStream, mainCallIndex : "+ mainCallIndex + ", type : "+ type);
        if(getRemoteService() != null){
            try {
                getRemoteService().stopDualStream(mainCallIndex, 2, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        clientCallback = callback;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for a binder from RecordService running in this process.
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getService();
            // Attaches the frame callback as soon as the service becomes available.
            bindRecordingCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindRecordingCallback(){
        if(recordService == null){
            return;
        }
        // One listener is created lazily and reused for the life of the presenter.
        if(recordingCallback == null) {
            recordingCallback = new FrameListener() {
                @Override
                public void onFrame(byte[] bytes, int width, int height, int pixelStride, int rowStride) {
                    try {
                        if (recordService != null) {
                            // Takes the service's source id if none was set, so frames can still
                            // be routed.
                            if (StringUtils.isEmpty(sourceId)) {
                                sourceId = recordService.getSourceId();
                            }
                            frameData = bytes;
                            // screenRecorder is null if initRecording returned early or failed.
                            // Any exception in this callback is caught below, so one bad frame
                            // does not stop later ones.
                            screenRecorder.setFrameData(frameData, width, height, pixelStride, rowStride);
                            if(sourceId!=null) {
                                NativeDataSourceManager.putContentData2(sourceId, bytes, bytes.length, width, height, pixelStride, rowStride, 0, true);
                                // Logs frames 0, 10, 20 and so on, to keep the log small at frame
                                // rate.
                                if(frameCount%10 == 0){
                                    L.i(TAG,"putContentData2, frameCount : "+ frameCount +", sourceId : " + sourceId+ "  width:"+width+", height:"+height+", pixelStride="+pixelStride +", rowStride : "+ rowStride);
                                }
                                frameCount++;
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // An existing listener is never replaced; it is cleared only by the stop paths, which set
        // it to null.
        if(recordService.getFrameListener() == null){
            recordService.setFrameListener(recordingCallback);
        }
    }

    public boolean isSharingScreen() {
        return sharingScreen;
    }

    public void setSharingScreen(boolean sharingScreen) {
        this.sharingScreen = sharingScreen;
    }

    public boolean isScreenStopped() {
        return screenStopped;
    }

    public void setScreenStopped(boolean screenStopped) {
        this.screenStopped = screenStopped;
    }

    public boolean isSharing(){
        return sharingImage || sharingScreen;
    }

    public boolean isSharingImage() {
        return sharingImage;
    }

    public void setSharingImage(boolean sharingImage) {
        this.sharingImage = sharingImage;
    }

    public boolean isScreenPaused() {
        return screenPaused;
    }

    public void setScreenPaused(boolean screenPaused) {
        this.screenPaused = screenPaused;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void setContentReady(boolean contentReady) {
        this.contentReady = contentReady;
    }

    public void setMainCallIndex(int mainCallIndex) {
        this.mainCallIndex = mainCallIndex;
    }

    /**
     * True if the screen share was stopped (type 0, state 3) or the image share was paused (type
     * 3, state 3).
     */
    public boolean isScreenStoppedOrPaused() {
        return screenStopped || screenPaused;
    }

    public void setApShare(boolean applicationShare) {
        this.apShare = applicationShare;
    }

    public ApShareScreenInterface getApShareScreen() {
        return apShareScreen;
    }

    public void setApShareScreen(ApShareScreenInterface apShareScreen) {
        this.apShareScreen = apShareScreen;
    }


    /**
     * Reacts only when the roster names a positive content sender pid that matches one of its
     * content elements. It then feeds a type 0, state 3 event through
     * handleDualStreamStateChanged, which marks the screen share as stopped.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
        public void onDualStreamChanged(RosterInfo rosterInfo) {
            L.i(TAG, "dualSteamChanged" + " rosterInfo=" + rosterInfo);
            if (rosterInfo == null) {
                return;
            }
            int contentSenderPid = rosterInfo.getContentSenderPid();
            List<RosterElement> rosterElements = rosterInfo.getContentRosterElements();
            L.i(TAG, "dualSteamChanged" + " contentSenderPid=" + contentSenderPid + ",contentElements=" + rosterElements);
            if (contentSenderPid <= 0 || rosterElements == null || rosterElements.size() == 0) {
                return;
            }
            RosterElement contentElement = findContentRosterElement(contentSenderPid, rosterElements);
            L.i(TAG, "dualSteamChanged" + " rosterElement=" + contentElement);
            if (contentElement == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("dualStreamState", 3);
            bundle.putInt("dualStreamType", 0);
            this.handleDualStreamStateChanged(bundle);

        }

    /**
     * Linear search that returns the first element whose participant id equals the pid. It returns
     * null for pid 0, for an empty or null list, or when nothing matches.
     */
    private RosterElement findContentRosterElement(int contentPid, List<RosterElement> rosterElements) {
        if (contentPid == 0 || rosterElements == null || rosterElements.size() == 0) {
            return null;
        }
        for (RosterElement rosterElement : rosterElements) {
            if (contentPid == rosterElement.getParticipantId()) {
                return rosterElement;
            }
        }
        return null;
    }

}
