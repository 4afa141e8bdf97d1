package com.valvirex.android.activity.call.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * State of the call screen's buttons, scoped to JalrovikCallActivity. The Toolbar writes it as the
 * presenter reports the call; the More and Share dialogs observe it to enable, label and show their
 * items, and flip the toggles they send commands for.
 */
public class CallViewModel extends ViewModel {

    private final MutableLiveData<Boolean> inviteEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> chatEnabled = new MutableLiveData<>();
    private final MutableLiveData<Integer> chatMessageCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> requestSpeakProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> requestSpeakVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> audioOnlyEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> audioOnlyProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pipEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pipProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> keyboardEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> faceVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> faceProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationProgressing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> languageVisible = new MutableLiveData<>();

    private final MutableLiveData<Boolean> screenShareEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> photoShareEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> photoShareVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> whiteBoardEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shortCapEnabled = new MutableLiveData<>();

    private boolean shareScreen;
    private boolean shareImage;
    /**
     * A whiteboard is on in the call (whoever opened it).
     */
    private boolean whiteboardState;
    /**
     * This side opened the whiteboard being shared; stopping it asks first.
     */
    private boolean mineWhiteBoardSharing;
    private boolean liveStreaming;

    private static boolean isTrue(LiveData<Boolean> data) {
        return Boolean.TRUE.equals(data.getValue());
    }

    public LiveData<Boolean> getInviteEnabled() {
        return inviteEnabled;
    }

    public boolean isAddOtherButtonEnable() {
        return isTrue(inviteEnabled);
    }

    public void setAddOtherButtonEnable(boolean enable) {
        inviteEnabled.setValue(enable);
    }

    public LiveData<Boolean> getChatEnabled() {
        return chatEnabled;
    }

    public void setIMButtonState(boolean enable) {
        chatEnabled.setValue(enable);
    }

    public LiveData<Integer> getChatMessageCountData() {
        return chatMessageCount;
    }

    public int getChatMessageCount() {
        Integer count = chatMessageCount.getValue();
        return count == null ? 0 : count;
    }

    public void setChatMessageCount(int count) {
        chatMessageCount.setValue(count);
    }

    public void setImChatMessageCount(int count) {
        setChatMessageCount(count);
    }

    public LiveData<Boolean> getRequestSpeakProgressing() {
        return requestSpeakProgressing;
    }

    public boolean isSpeakRequested() {
        return isTrue(requestSpeakProgressing);
    }

    public void setSpeakRequested(boolean requested) {
        requestSpeakProgressing.setValue(requested);
    }

    public void setRequestSpeak(boolean requested) {
        setSpeakRequested(requested);
    }

    public LiveData<Boolean> getRequestSpeakVisible() {
        return requestSpeakVisible;
    }

    public void setRequestSpeakVisible(boolean visible) {
        requestSpeakVisible.setValue(visible);
    }

    public LiveData<Boolean> getRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordButtonEnable(boolean enable) {
        recordEnabled.setValue(enable);
    }

    /**
     * The record item waits (disabled) from the tap until the recording state comes back.
     */
    public void setRecordEnabled(boolean enable) {
        setRecordButtonEnable(enable);
    }

    public LiveData<Boolean> getRecordProgressing() {
        return recordProgressing;
    }

    public boolean isRecording() {
        return isTrue(recordProgressing);
    }

    public void setRecording(boolean recording) {
        recordProgressing.setValue(recording);
    }

    public LiveData<Boolean> getAudioOnlyEnabled() {
        return audioOnlyEnabled;
    }

    public boolean isAudioOnlyEnabled() {
        return isTrue(audioOnlyEnabled);
    }

    public void setAudioOnlyButtonEnable(boolean enable) {
        audioOnlyEnabled.setValue(enable);
    }

    public LiveData<Boolean> getAudioOnlyProgressing() {
        return audioOnlyProgressing;
    }

    public boolean isAudioOnly() {
        return isTrue(audioOnlyProgressing);
    }

    public void setAudioOnlyState(boolean audioOnly) {
        audioOnlyProgressing.setValue(audioOnly);
    }

    public LiveData<Boolean> getPipEnabled() {
        return pipEnabled;
    }

    public LiveData<Boolean> getPipProgressing() {
        return pipProgressing;
    }

    public void setPipShown(boolean shown) {
        pipProgressing.setValue(shown);
    }

    public LiveData<Boolean> getKeyboardEnabled() {
        return keyboardEnabled;
    }

    public void setKeyboardButtonEnable(boolean enable) {
        keyboardEnabled.setValue(enable);
    }

    public LiveData<Boolean> getFaceVisible() {
        return faceVisible;
    }

    public void setFaceVisible(boolean open) {
        faceVisible.setValue(open);
    }

    public LiveData<Boolean> getFaceProgressing() {
        return faceProgressing;
    }

    public boolean isFaceShown() {
        return isTrue(faceProgressing);
    }

    public void setFaceShown(boolean shown) {
        faceProgressing.setValue(shown);
    }

    public LiveData<Boolean> getAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean enable) {
        annotationEnabled.setValue(enable);
    }

    public LiveData<Boolean> getAnnotationVisible() {
        return annotationVisible;
    }

    public void setAnnotationVisible(boolean visible) {
        annotationVisible.setValue(visible);
    }

    public LiveData<Boolean> getAnnotationProgressing() {
        return annotationProgressing;
    }

    public boolean isAnnotationShown() {
        return isTrue(annotationProgressing);
    }

    public void setAnnotationShown(boolean shown) {
        annotationProgressing.setValue(shown);
    }

    public boolean isAnnotationOpened() {
        return isAnnotationShown();
    }

    public void setAnnotationOpened(boolean opened) {
        setAnnotationShown(opened);
    }

    public LiveData<Boolean> getLanguageVisible() {
        return languageVisible;
    }

    public LiveData<Boolean> getScreenShareEnabled() {
        return screenShareEnabled;
    }

    public void setShareScreenButtonEnable(boolean enable) {
        screenShareEnabled.setValue(enable);
    }

    public LiveData<Boolean> getPhotoShareEnabled() {
        return photoShareEnabled;
    }

    public void setShareImageButtonEnable(boolean enable) {
        photoShareEnabled.setValue(enable);
    }

    public LiveData<Boolean> getPhotoShareVisible() {
        return photoShareVisible;
    }

    public LiveData<Boolean> getWhiteBoardEnabled() {
        return whiteBoardEnabled;
    }

    public void setWhiteboardButtonEnable(boolean enable) {
        whiteBoardEnabled.setValue(enable);
    }

    public LiveData<Boolean> getShortCapEnabled() {
        return shortCapEnabled;
    }

    public void setCaptureButtonEnable(boolean enable) {
        shortCapEnabled.setValue(enable);
    }

    public boolean isShareScreen() {
        return shareScreen;
    }

    public void setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
    }

    public boolean isShareImage() {
        return shareImage;
    }

    public void setShareImage(boolean shareImage) {
        this.shareImage = shareImage;
    }

    public void setWhiteboardState(boolean whiteboardState) {
        this.whiteboardState = whiteboardState;
    }

    public boolean isMineWhiteBoardSharing() {
        return mineWhiteBoardSharing;
    }

    public void setMineWhiteBoardSharing(boolean sharing) {
        this.mineWhiteBoardSharing = sharing;
    }

    public boolean isWhiteBoardSharing() {
        return isMineWhiteBoardSharing();
    }

    public void setWhiteBoardSharing(boolean sharing) {
        setMineWhiteBoardSharing(sharing);
    }

    /**
     * Screen, image or whiteboard: any content this call is showing.
     */
    public boolean isContentSharing() {
        return shareScreen || shareImage || whiteboardState;
    }

    public boolean isLiveStreaming() {
        return liveStreaming;
    }
}
