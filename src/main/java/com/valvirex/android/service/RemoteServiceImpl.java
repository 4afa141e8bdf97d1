/*
 * Serves the app's AIDL service interface by forwarding nearly every call to a module fetched by
 * tag from a ModuleContainer: business, call, audio, network, push, sharing or activity proxy.
 * Modules are looked up again on each call and never cached. The only state kept here is the list
 * of client Messengers and a ready flag. Clients register a Messenger for events, and
 * dispatchToClients sends each Message to all of them, dropping any whose process has died. A few
 * methods do real work: the login methods translate parameters into the network layer's
 * LoginParams, and getJoinedCircles, getShares and getLatestShareThumbnail assemble and sort their
 * results.
 */
package com.valvirex.android.service;

import android.log.L;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.ClipboardHelper;

import api.service.IServiceAidl;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.BusinessModule;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AiUserInfoResponse;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CodeLoginParams;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.RegistLoginParams;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ScanningSignParams;
import com.valvirex.android.rest.model.ScheduleMeetingParams;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.oauth.OauthLoginParams;
import com.valvirex.android.rest.model.oauth.WechatBindPhoneParams;
import com.valvirex.android.rest.model.oauth.WechatLoginParams;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.sharing.SharingModule;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.Information;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vulture.debug.DebugPreferences;
import vulture.module.audio.AudioModule;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.CallModule;
import vulture.module.network.NetworkModule;
import vulture.module.push.XyPushModule;

/**
 * Extends the generated AIDL Stub. When called from another process, each overriding method runs
 * on one of the host process's binder threads, and several can run at once. Nothing here catches
 * runtime exceptions thrown by the modules; they propagate out of the method that made the call.
 */
public class RemoteServiceImpl extends IServiceAidl.Stub {

    // 使用线程安全的集合
    private List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
    /**
     * Read through the private getters on every call rather than cached per module, so a module
     * registered or replaced in the container later is picked up by the next call.
     */
    private ModuleContainer modules;
    /**
     * Volatile so that a value written on one binder thread is seen by reads on any other thread
     * without further locking.
     */
    private volatile boolean serviceReady;

    /**
     * The container is stored as given. Modules may still be registered in it after construction,
     * since every lookup happens at call time.
     */
    public RemoteServiceImpl(ModuleContainer modules) {
        this.modules = modules;
    }

    /**
     * Set by the service once every module is registered.
     */
    public void setServiceReady(boolean ready) throws RemoteException {
        this.serviceReady = ready;
    }

    /**
     * No null or duplicate check: the Messenger is appended as is and receives every later
     * dispatch until it is unregistered or a send to it fails.
     */
    @Override
    public void registerCallback(Messenger messenger) throws RemoteException {
        this.clients.add(messenger);
    }

    /**
     * Removes only the first equal entry, so a Messenger registered twice needs two unregister
     * calls. Messenger equality compares the underlying binder, so a Messenger unparcelled from a
     * later call by the same client still matches the registered one.
     */
    @Override
    public void unregisterCallback(Messenger messenger) throws RemoteException {
        this.clients.remove(messenger);
    }

    public void dispatchToClients(Message message) {
        L.i("send message to client client size: " + (clients == null ? 0 : clients.size()));
        // 这个list为空直到有client死掉为止:)
        List<Messenger> deadClients = null;
        for (Messenger client : clients) {
            try {
                // Message.obtain(message) makes a fresh copy for each client, so the caller's
                // message is never handed to send itself. Each client's copy is independent of the
                // others, and the caller keeps ownership of the original.
                client.send(Message.obtain(message));
            } catch (RemoteException e) {
                L.i("client is dead, remove it: " + client);

                if (deadClients == null) {
                    deadClients = new ArrayList<Messenger>();
                }
                deadClients.add(client);
            }
        }
        // Removal runs at most once per dispatch, and only when a send failed. Each mutation of a
        // copy-on-write list copies its whole array, so batching avoids one copy per dead client.
        if (deadClients != null) {
            clients.removeAll(deadClients);
        }
    }

    @Override
    public boolean checkNeedLogin() throws RemoteException {
        // Answered by the business module alone; nothing in this class tracks login state.
        return getBusinessModule().checkNeedLogin();
    }

    @Override
    public LoginResponse getLoginResponse() throws RemoteException {
        return getBusinessModule().getLoginResponse();
    }

    @Override
    public LoginResponse getLastLoginUser() throws RemoteException {
        return getBusinessModule().getLastLoginUser();
    }

    /**
     * The business module's login user is the signed-in account's profile. getUserProfile,
     * findCircleUser, getJoinedCircles and getShares all read the current user's id from this
     * method.
     */
    @Override
    public UserProfile getMyProfile() throws RemoteException {
        return getBusinessModule().getLoginUser();
    }

    @Override
    public UserDevice getCurrentDevice() throws RemoteException {
        // Answered from the business module's login device, the device record for the signed-in
        // account.
        return getBusinessModule().getLoginDevice();
    }

    /**
     * Posts message code 6001 to the activity proxy module with a null first argument and returns
     * at once. The value has to match what that module handles, and no result comes back through
     * this call.
     */
    @Override
    public void refreshProvision() throws RemoteException {
        Message message = Message.obtain();
        message.what = 6001;
        modules.sendMessage(null, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    @Override
    public void sendActivationCode(String phoneNumber, String deviceSn, String type)
            throws RemoteException {
        getBusinessModule().sendActivationCode(phoneNumber, deviceSn, type);
    }

    @Override
    public void register(RegisterParams params) throws RemoteException {
        getBusinessModule().register(params);
    }

    @Override
    public void signIn(SignParams params) throws RemoteException {
        // The AIDL name signIn maps to the module's sign method; scanningSignIn further down maps
        // to scanningSign in the same way.
        getBusinessModule().sign(params);
    }

    @Override
    public void queryUser(String account) throws RemoteException {
        getBusinessModule().queryUser(account);
    }

    @Override
    public void queryContactOnline(String uri) throws RemoteException {
        getBusinessModule().queryContactOnline(uri);
    }

    @Override
    public void queryContactOnlineWithLabel(String uri, String label) throws RemoteException {
        // Same module method as queryContactOnline, using its overload that also takes a label.
        getBusinessModule().queryContactOnline(uri, label);
    }

    @Override
    public void updateDisplayName(String displayName) throws RemoteException {
        getBusinessModule().updateDisplayName(displayName);
    }

    @Override
    public List<UserProfile> getContacts() throws RemoteException {
        return getBusinessModule().getContacts();
    }

    @Override
    public void changeCallMode(int callIndex, CallMode callmode, boolean audioMute, boolean videoMute) throws RemoteException {
        // The call index picks which call the module changes; both mute flags are passed along
        // with the new mode.
        getCallModule().changeCallMode(callIndex, callmode, audioMute, videoMute);
    }

    @Override
    public void prepareCall(boolean enableDebug, String remoteUri, PeerType peertype, CallMode callmode, String phone, String callerNumber, String localType, String liveId, List<String> calleeUriAliases, String scheduledEventId) throws RemoteException {
        // The cast holds for calls arriving through binder, because the AIDL stub unmarshals a
        // List parameter into a java.util.ArrayList. A direct in-process call passing another List
        // type, such as Arrays.asList or an unmodifiable list, throws ClassCastException here. The
        // list is passed on, not copied.
        getCallModule().prepareCall(enableDebug, remoteUri,peertype,callmode,phone,callerNumber,localType,liveId,(ArrayList<String>) calleeUriAliases,scheduledEventId);
    }

    @Override
    public void dropCall(int callIndex, String reason) throws RemoteException {
        // The reason string is passed to the call module unchanged.
        getCallModule().dropCall(callIndex, reason);
    }

    @Override
    public void holdCall() throws RemoteException {
        // Takes no call index, unlike dropCall; the call module decides which call to hold, and
        // resumeCall below reverses it.
        getCallModule().holdCall();
    }

    @Override
    public void resumeCall() throws RemoteException {
        getCallModule().resumeCall();
    }

    @Override
    public void upgradeCall(CallMode callMode) throws RemoteException {
        getCallModule().upgradeCall(callMode);
    }

    @Override
    public void updateHomeless2HasRead() {
        getBusinessModule().updateHomeless2HasRead();
    }

    @Override
    public void sendPushNotificationToken(String tpns_token, long deviceId) throws RemoteException {
        // Hands the push token and device id to the business module unchanged.
        getBusinessModule().sendPushNotificationToken(tpns_token, deviceId);
    }

    @Override
    public String getIpAddress() {
        // Reads only the address out of the network module's current NetworkState; getNetworkState
        // further down returns that state whole.
        return getNetworkModule().getNetworkState().getIpAddr();
    }

    @Override
    public void sendPushTestMessage(String message) {
        // Uses the push module registered under PUSH_MODULE, the same tag that getPushHelperModule
        // reads for isPushConnected and reconnectPush.
        getPushModule().sendTestMessage(message);
    }

    @Override
    public void sendFeedback(String content) throws RemoteException {
        getBusinessModule().sendFeedback(content);
    }

    /**
     * Translates the AIDL LoginParams into the network layer's LoginParams field by field. The
     * identity becomes the account. The device display name and model come from this device's
     * Build.BRAND and Build.MODEL, not from params. The CPU name, core count and frequency are
     * copied across. The false passed to the module is the silent flag that loginSilently sets to
     * true.
     */
    @Override
    public void login(LoginParams params) throws RemoteException {
        com.jalrovik.net.bean.request.LoginParams p = new com.jalrovik.net.bean.request.LoginParams();
        p.setAccount(params.getIndentity());
        p.setPassword(params.getPassword());
        p.setDeviceSn(params.getDeviceSn());
        p.setDeviceType(params.getDeviceType());
        p.setDeviceDisplayName(Build.BRAND);
        p.setCpu(params.getCpuName());
        p.setCores(params.getCpuCoreCount());
        p.setFreq(params.getCpuFreq());
        p.setModel(Build.MODEL);
        getBusinessModule().login(p, false);
    }

    @Override
    public void loginOauth(OauthLoginParams params) throws RemoteException {
        // OAuth, WeChat and WeChat phone binding each pass their own parameter object through
        // without the field mapping that login does.
        getBusinessModule().oauthLogin(params);

    }

    @Override
    public void loginWechat(WechatLoginParams params) throws RemoteException {
        getBusinessModule().wechatLogin(params);

    }

    @Override
    public void bindWechatPhone(WechatBindPhoneParams params) throws RemoteException {
        getBusinessModule().wechatBindPhone(params);
    }

    @Override
    public void schemaTokenLogin(String url, OauthLoginParams params, boolean withMcuDetect, String loginType) throws RemoteException {
        // url, withMcuDetect and loginType are forwarded untouched; the token login is driven by
        // the module.
        getBusinessModule().schemaTokenLogin(url, params, withMcuDetect, loginType);
    }

    /**
     * Same mapping as login(LoginParams); only the silent flag passed to the module's login differs,
     * so the two bodies have to change together.
     */
    @Override
    public void loginSilently(LoginParams params) throws RemoteException {
        com.jalrovik.net.bean.request.LoginParams p = new com.jalrovik.net.bean.request.LoginParams();
        p.setAccount(params.getIndentity());
        p.setPassword(params.getPassword());
        p.setDeviceSn(params.getDeviceSn());
        p.setDeviceType(params.getDeviceType());
        p.setDeviceDisplayName(Build.BRAND);
        p.setCpu(params.getCpuName());
        p.setCores(params.getCpuCoreCount());
        p.setFreq(params.getCpuFreq());
        p.setModel(Build.MODEL);
        getBusinessModule().login(p, true);
    }

    @Override
    public void logout() throws RemoteException {
        // One of four separate logout entry points, alongside localLogout, anonymousLogout and
        // anonymousRemoteLogout. Each goes to its own module method, so which one a client calls
        // decides what the module clears.
        getBusinessModule().logout();
    }

    @Override
    public void hangUpResponse() throws RemoteException {
        getBusinessModule().hangUpResponse();
    }

    @Override
    public void noticeEndMeeting() throws RemoteException {
        getBusinessModule().noticeEndMeeting();
    }

    /**
     * Unlike login(LoginParams), the device display name is the account identity rather than
     * Build.BRAND. The useClientLogin flag is passed through from the caller.
     */
    @Override
    public void anonymousLogin(LoginParams params, boolean useClientLogin) throws RemoteException {
        com.jalrovik.net.bean.request.LoginParams p = new com.jalrovik.net.bean.request.LoginParams();
        p.setAccount(params.getIndentity());
        p.setPassword(params.getPassword());
        p.setDeviceSn(params.getDeviceSn());
        p.setDeviceType(params.getDeviceType());
        p.setDeviceDisplayName(params.getIndentity());
        p.setCpu(params.getCpuName());
        p.setCores(params.getCpuCoreCount());
        p.setFreq(params.getCpuFreq());
        p.setModel(Build.MODEL);
        // Unlike login and loginSilently, this goes to the module's anonymousLogin rather than
        // login, so it takes no silent flag.
        getBusinessModule().anonymousLogin(p, useClientLogin);

    }

    @Override
    public void updateUnitedMsgs2HasRead() throws RemoteException {
        getBusinessModule().updateUnitedMsgs2HasRead();
    }

    @Override
    public void bindDeviceByCode(String deviceCode, long deviceId, String deviceSn) throws RemoteException {
        getBusinessModule().bindDeviceByCode(deviceCode, deviceId, deviceSn);
    }

    @Override
    public void bindDevice(long deviceId, String deviceSn, String deviceType) throws RemoteException {
        getBusinessModule().bindDevice(deviceId, deviceSn, deviceType);
    }

    @Override
    public void agreeFriendInvitation(long userId) throws RemoteException {
        getBusinessModule().agreeFriendInvitation(userId);
    }

    @Override
    public void agreeFriendReq(String friendUserId, long[] nemoIds) throws RemoteException {
        // nemoIds travels as a primitive array and is passed without copying.
        getBusinessModule().agreeFriendReq(friendUserId, nemoIds);
    }

    @Override
    public void startRecording(int callIndex, String remoteUri, boolean isLocal) throws RemoteException {
        // isLocal is passed through to the call module unchanged.
        getCallModule().startRecording(callIndex, remoteUri, isLocal);
    }

    @Override
    public void stopRecording(int callIndex, String remoteUri) throws RemoteException {
        getCallModule().stopRecording(callIndex, remoteUri);
    }

    /**
     * Routed to the call module's addother; cancelAddOther below reverses it through
     * cancelAddother with the same list form.
     */
    @Override
    public void inviteParticipants(int callIndex, String phone, List<String> numbers) throws RemoteException {
        // Same ArrayList cast as in prepareCall.
        getCallModule().addother(callIndex, phone, (ArrayList<String>) numbers);
    }

    @Override
    public void cancelAddOther(int callIndex, List<String> numbers) throws RemoteException {
        // Same ArrayList cast as in prepareCall.
        getCallModule().cancelAddother(callIndex, (ArrayList<String>) numbers);
    }

    @Override
    public Map<String, Object> getCallStatistics() throws RemoteException {
        // Returns the call module's statistics as a Map; getStatistics further down returns the
        // NewStatisticsInfo form from a different call-module method.
        return getCallModule().getStatistics();
    }

    @Override
    public void muteVideo(int callIndex, boolean mute) throws RemoteException {
        // Per-call video mute in the call module, selected by callIndex.
        getCallModule().muteVideo(callIndex, mute);
    }

    /**
     * Mic mute goes to the audio module and takes no call index. muteAudio(callIndex, mute)
     * instead goes to the call module for one call. isMicMuted and switchMicMute read and toggle
     * the audio module's state.
     */
    @Override
    public void setMicMute(boolean enabled) throws RemoteException {
        getAudioModule().setMicMute(enabled);
    }

    @Override
    public void clickBuzzer(int callIndex, boolean isPlay, String remoteUri, String callEventType, String content) throws RemoteException {
        getCallModule().clickBuzzer(callIndex, isPlay, remoteUri, callEventType, content);
    }

    @Override
    public void setSpeakerMute(boolean enabled) throws RemoteException {
        // Speaker mute in the audio module, separate from the per-call muteSpeaker(callIndex,
        // mute) that goes to the call module.
        getAudioModule().setSpeakerMute(enabled);
    }

    @Override
    public boolean isCallOngoing() throws RemoteException {
        // The AIDL name isCallOngoing maps to the call module's isInCall.
        return getCallModule().isInCall();
    }

    @Override
    public void setSpeakerphoneOn(boolean enabled) throws RemoteException {
        // Speakerphone routing in the audio module; setHandsFree further down is a separate
        // audio-module switch.
        getAudioModule().setSpeakerphoneOn(enabled);
    }

    @Override
    public void remoteHangUp() throws RemoteException {
        getBusinessModule().remoteHangUp();
    }

    /**
     * Returns void, like the other get-prefixed request methods here such as getCallUrlInfo,
     * getTmpKey and getPraiseList. Nothing comes back through the call itself.
     */
    @Override
    public void getCopyLinkContent(String conferenceNumber, String expiredTime) throws RemoteException {
        getBusinessModule().getCopyLinkContent(conferenceNumber, expiredTime);
    }

    @Override
    public void updateUserKickedOutPrompt(String prompt) throws RemoteException {
        getBusinessModule().updateUserKickedOutPrompt(prompt);
    }

    @Override
    public void enableLipSync(boolean enabled) throws RemoteException {
        // Both flags, lip sync here and DBA below, are global call-module switches that take no
        // call index.
        getCallModule().enableLipSync(enabled);
    }

    @Override
    public void enableDBA(boolean enabled) throws RemoteException {
        getCallModule().enableDBA(enabled);
    }

    @Override
    public void setExtraAudioSessionEnabled(boolean enabled) throws RemoteException {
        // Pairs with openExtraAudioSession and closeExtraAudioSession further down; all three
        // reach the audio module.
        getAudioModule().setExtraAudioSessionEnabled(enabled);
    }

    @Override
    public List<UnitedMessage> getNewUnitedMsgs() throws RemoteException {
        return getBusinessModule().getNewUnitedMsgs();
    }

    @Override
    public boolean isMicMuted() throws RemoteException {
        return getAudioModule().isMicMuted();
    }

    @Override
    public boolean isSpeakerMuted() throws RemoteException {
        return getAudioModule().isSpeakerMuted();
    }

    @Override
    public boolean isAudioCapturing() throws RemoteException {
        return getAudioModule().isAudioCapturing();
    }

    @Override
    public boolean switchMicMute() throws RemoteException {
        // Returns whatever the audio module's toggle returns; no state is kept here between calls.
        return getAudioModule().switchMicMute();
    }

    @Override
    public void refreshAudio() throws RemoteException {
        getAudioModule().refresh();
    }

    @Override
    public boolean switchSpeakerMute() throws RemoteException {
        return getAudioModule().switchSpeakerMute();
    }

    @Override
    public List<UnitedMessage> getAllUnitedMsgs() throws RemoteException {
        return getBusinessModule().getAllUnitedMsgs();
    }

    @Override
    public void deleteAllNotifications() throws RemoteException {
        getBusinessModule().deleteAllNotifications();
    }

    @Override
    public void syncFriendInvitation() throws RemoteException {
        getBusinessModule().syncFriendInvitation();
    }

    @Override
    public List<UserDevice> getDevicesForDeviceList() throws RemoteException {
        // The list comes from the business module; countDevicesForDeviceList answers its size
        // through a separate module method rather than by sizing this list.
        return getBusinessModule().getDevicesForDeviceList();
    }

    /**
     * Looks the id up among the contacts first, and falls back to the logged-in user's profile
     * only when no contact matches. Example: asking for id 42 when there is no contact 42 and the
     * logged-in user's id is 42 returns the logged-in profile; if the logged-in user's id is 7,
     * the result is null.
     */
    @Override
    public UserProfile getUserProfile(long id) throws RemoteException {
        UserProfile contact = getBusinessModule().getContactById(id);
        // the contacts do not hold the logged-in user: the profile screen asks for itself by its own id
        UserProfile me = contact == null ? getMyProfile() : null;
        // A contact found by id is returned as is. me is fetched only when that lookup gave null,
        // and it is returned only when its id equals the requested id.
        return me != null && me.getId() == id ? me : contact;
    }

    @Override
    public UserDevice getUserDevice(long id) throws RemoteException {
        return getBusinessModule().getDeviceById(id);
    }

    @Override
    public AiUserInfoResponse getAiUserInfo(long userId) throws RemoteException {
        // The single-id AI lookup maps to the module's getFaceInfo, and the array form below maps
        // to getMultiFaceInfo.
        return getBusinessModule().getFaceInfo(userId);
    }

    @Override
    public List<AiUserInfoResponse> getAiUserInfos(long[] userIds) {
        return getBusinessModule().getMultiFaceInfo(userIds);
    }

    @Override
    public void unbindDevice(long deviceId) throws RemoteException {
        // The AIDL name unbindDevice maps to the module's unBindDevice.
        getBusinessModule().unBindDevice(deviceId);
    }

    @Override
    public void exitCircle(long deviceId) throws RemoteException {
        getBusinessModule().exitCircle(deviceId);
    }

    @Override
    public List<WrappedDevice> getWrappedDevices() throws RemoteException {
        return getBusinessModule().getWrappedDevices();
    }

    @Override
    public CallSession getCallSession() throws RemoteException {
        // Returns the call module's ongoing session object as the module reports it.
        return getCallModule().getOngoingSession();
    }

    @Override
    public long countDevicesForDeviceList() throws RemoteException {
        return getBusinessModule().countDevicesForDeviceList();
    }

    @Override
    public Config getConfig(long deviceId) throws RemoteException {
        // Reads the per-device config by device id; saveConfig below writes a whole Config back
        // through updateUserDeviceConfig.
        Config config = getBusinessModule().getUserDeviceConfigById(deviceId);
        return config;
    }

    @Override
    public void saveConfig(Config config) throws RemoteException {
        getBusinessModule().updateUserDeviceConfig(config);
    }

    @Override
    public VodStorageSpace getStorageSpace() throws RemoteException {
        return getBusinessModule().getMyStorageSpace();
    }

    @Override
    public UserConfig getUserConfig() throws RemoteException {
        return getBusinessModule().getUserConfig();
    }

    @Override
    public void syncUserConfig() throws RemoteException {
        // getUserConfig returns what the module already holds, while this method asks the module
        // to sync it.
        getBusinessModule().syncUserConfig();
    }

    @Override
    public void requestVideoStreams(List<VideoStreamRequest> requests) throws RemoteException {
        // Same ArrayList cast as in prepareCall.
        getCallModule().requestVideoStreams((ArrayList<VideoStreamRequest>) requests);
    }

    @Override
    public void clearNotifications() throws RemoteException {
        getBusinessModule().clearNotifications();
    }

    @Override
    public void uploadProfilePicture(byte[] datas) throws RemoteException {
        // The picture bytes go to the business module as one array; uploadAvatar does the same for
        // a device, through uploadNemoAvatar.
        getBusinessModule().uploadProfilePicture(datas);
    }

    @Override
    public void uploadAvatar(long deviceId, byte[] datas) throws RemoteException {
        getBusinessModule().uploadNemoAvatar(deviceId, datas);
    }

    @Override
    public void sendActivationCodeForResetPwd(String phoneNumber, String deviceSn, String channel) throws RemoteException {
        getBusinessModule().sendActivationCodeForResetPwd(phoneNumber, deviceSn, channel);
    }

    @Override
    public void changePasswordReset(String account, String verificationCode, String newPassword, String deviceSn) throws RemoteException {
        getBusinessModule().changePasswordReset(account, verificationCode, newPassword, deviceSn);
    }

    @Override
    public String getVodUri(long fileId, String cryptoKey) throws RemoteException {
        // fileId and cryptoKey are handed to the module, which builds the URI.
        return getBusinessModule().getVodUri(fileId, cryptoKey);
    }

    @Override
    public List<VodFile> getVodFiles() throws RemoteException {
        // Each file's http thumbnail is overwritten with a URL that UrlManager builds from the
        // file's thumbnail value and file id. This changes the same objects the module returned,
        // before the list goes back to the client.
        List<VodFile> vodFiles = getBusinessModule().getVodFiles();
        for (VodFile vodFile : vodFiles) {
            vodFile.setHttpThumbnail(getVodThumbnailUrl(vodFile));
        }
        return vodFiles;
    }

    /**
     * Same thumbnail rewrite as getVodFiles, for a single file.
     */
    @Override
    public VodFile getVodFileById(long fileId) throws RemoteException {
        VodFile vodFile = getBusinessModule().getVodFileByFileId(fileId);
        vodFile.setHttpThumbnail(getVodThumbnailUrl(vodFile));
        return vodFile;
    }

    @Override
    public void broadcastLocation() throws RemoteException {
        getBusinessModule().broadcastLocation();
    }

    @Override
    public List<NemoCircle> getManagedCircles() throws RemoteException {
        // Managed circles come from the module's getMyNemoCircles. getCircles reads
        // queryNemoCircle instead, and getJoinedCircles sorts that second list.
        return getBusinessModule().getMyNemoCircles();
    }

    @Override
    public boolean isHeadsetPlugged() throws RemoteException {
        // Headset state is read from the audio module on each call rather than cached here.
        return getAudioModule().isHeadsetPlugged();
    }

    @Override
    public void checkVerificationCode(String phone, String code) throws RemoteException {
        getBusinessModule().checkVerificationCode(phone, code);
    }

    @Override
    public void changePassword(String account, String oldPwd, String newPwd) throws RemoteException {
        getBusinessModule().changePassword(account, oldPwd, newPwd);
    }

    @Override
    public List<UserDevice> getDevices() throws RemoteException {
        return getBusinessModule().getMyDevices();
    }

    @Override
    public void removeFriend(long friendId) throws RemoteException {
        getBusinessModule().removeFriend(friendId);
    }

    @Override
    public List<KeyNemoEvent> getKeyEvents(long deviceId) throws RemoteException {
        List<KeyNemoEvent> keyEvents = getBusinessModule().getKeyNemoEvents(deviceId);

        return keyEvents;
    }

    @Override
    public boolean getPrivacyInDevice(long deviceId) throws RemoteException {
        return getBusinessModule().getPrivacyInDevice(deviceId);
    }

    @Override
    public void requestOptPrivacy(long nemoId, String memberType, long memberId, CommunityRules[] rules)
            throws RemoteException {
        // The rules array is passed through as is with the member type and id.
        getBusinessModule().requestOptPrivacy(nemoId, memberType, memberId, rules);
    }

    @Override
    public void updateFavoriteName(long fileId, String displayName) throws RemoteException {
        getBusinessModule().updateFavoriteName(fileId, displayName);
    }

    @Override
    public void updateShare2HasRead(long nemoId) {
        getBusinessModule().updateShare2HasRead(nemoId);
    }

    @Override
    public void requestFavorites(long nemoId, long fileId, String displayName, boolean openToCircle)
            throws RemoteException {
        // The AIDL name requestFavorites maps to the module's requestFavorities.
        getBusinessModule().requestFavorities(nemoId, fileId, displayName, openToCircle);
    }

    @Override
    public void inviteFriend(String identifier, long[] nemoIds, NemoPrivacy privacy)
            throws RemoteException {
        // inviteFriend takes a string identifier, while addFriend below takes a numeric user id
        // plus a message; both pass the same nemoIds and privacy along.
        getBusinessModule().inviteFriend(identifier, nemoIds, privacy);
    }

    @Override
    public void addFriend(long friendUserId, String message, long[] nemoIds,
            NemoPrivacy privacy) throws RemoteException {
        getBusinessModule().addFriend(friendUserId, message, nemoIds, privacy);
    }

    @Override
    public boolean hasNemo() throws RemoteException {
        return getBusinessModule().hasNemo();
    }

    @Override
    public void markEventPlayed(long eventId) throws RemoteException {
        getBusinessModule().markEventPlayed(eventId);
    }

    @Override
    public void muteAudio(int callIndex, boolean mute) throws RemoteException {
        // Per-call audio mute in the call module; the global mic mute is setMicMute in the audio
        // module.
        getCallModule().muteAudio(callIndex, mute);
    }

    @Override
    public void getCallUrlInfo(String number, String tag) throws RemoteException {
        getBusinessModule().getCallUrlInfo(number, tag);

    }

    @Override
    public void answerCall(boolean enableDebug, int callIndex, String uri,
            PeerType peerType, CallMode callMode, boolean replace)
            throws RemoteException {
        // replace and enableDebug are passed straight to the call module, which decides how the
        // answered call relates to any current one.
        getCallModule().answerCall(enableDebug, callIndex, uri, peerType, callMode, replace);
    }

    @Override
    public void getIncomingCallUrlInfo(String remoteUrl, String tag) throws RemoteException {
        // The AIDL name getIncomingCallUrlInfo maps to the module's incomingcallUrlInfo.
        getBusinessModule().incomingcallUrlInfo(remoteUrl, tag);
    }

    @Override
    public void muteSpeaker(int callIndex, boolean mute) throws RemoteException {
        // The AIDL name muteSpeaker maps to the call module's muteSpk, which is per call, unlike
        // the audio module's setSpeakerMute.
        getCallModule().muteSpk(callIndex, mute);
    }

    @Override
    public void reportPromotion(String type, String msgId) throws RemoteException {
        getBusinessModule().reportPromotion(type, msgId);
    }

    @Override
    public boolean checkCallNumber(String number) throws RemoteException {
        return false;
    }

    @Override
    public void addNemoByNumber(long requesterId, String message, String nemoNumber,
            String requestType, CommunityRules[] rules) throws RemoteException {
        // requestType and rules go to the module together with the requester and the nemo number.
        getBusinessModule().addNemoByNumber(requesterId, message, nemoNumber, requestType, rules);
    }

    @Override
    public void agreeAddNemoRequest(String requestType, String nemoNumber, long requesterId, CommunityRules[] rules) throws RemoteException {
        getBusinessModule().agreeAddNemoReq(requestType, nemoNumber, requesterId, rules);
    }

    @Override
    public void addOrBindNemoByCode(String code, long deviceId, String mobileSn, boolean isCheckVNemo) throws RemoteException {
        // isCheckVNemo is forwarded for the module to decide how the code is treated.
        getBusinessModule().addOrBindNemoByCode(code, deviceId, mobileSn, isCheckVNemo);
    }

    @Override
    public void checkConferencePwd(String number, String password, boolean isConference, String tag) {
        // tag is passed through for the module to use with the result.
        getBusinessModule().checkConferencePwd(number, password, isConference, tag);
    }

    @Override
    public void checkNemoPwd(String number, String password, String tag) {
        getBusinessModule().checkNemoPwd(number, password, tag);
    }

    @Override
    public void queryNemoByNumber(String number, boolean fromCall) throws RemoteException {
        getBusinessModule().queryNemoByNumber(number, fromCall);
    }

    @Override
    public void sendSocketFiveValidate(String ip, int port, String account, String pwd) {
        // The proxy address, port and credentials are passed through unvalidated.
        getBusinessModule().sendSocketFiveValidate(ip, port, account, pwd);
    }

    @Override
    public void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp) throws RemoteException {
        getBusinessModule().fetchServerConfig(true, needInitBmp);
    }

    @Override
    public void deleteNotification(String msgId) {
        getBusinessModule().deleteNotification(msgId);
    }

    @Override
    public int getUnreadCount() throws RemoteException {
        // 获取当前桌面角标
        int deskTopBadgeCount = getBusinessModule().getDeskTopBadgeCount();
        return deskTopBadgeCount;
    }

    @Override
    public void updateDeskTopBadge() throws RemoteException {
        // Refreshes the badge count that getUnreadCount reads.
        getBusinessModule().updateDeskTopBadge();
    }

    @Override
    public List<NemoCircle> getCircles() throws RemoteException {
        // The unsorted circle list; getJoinedCircles is the sorted view built from it.
        return getBusinessModule().queryNemoCircle();
    }

    @Override
    public long countCircles() throws RemoteException {
        // The count comes from its own module query, not from sizing getCircles.
        return getBusinessModule().countNemoCircle();
    }

    /**
     * Sorts the list from getCircles in place so that circles managed by the logged-in user come
     * first. Null and empty lists are returned untouched before the profile is read.
     * Collections.sort is stable, so the module's order holds within the managed and unmanaged
     * groups. Example: [A managed by another user, B managed by me, C managed by another user]
     * becomes [B, A, C].
     */
    @Override
    public List<NemoCircle> getJoinedCircles() throws RemoteException {
        List<NemoCircle> circles = getCircles();

        if (circles == null) {
            return null;
        }

        if(circles.size() == 0){
            return circles;
        }

        // Read once before sorting so the comparator does not call into the business module on
        // every comparison.
        final long currentUserId = getMyProfile().getId();

        // 当前用户管理的圈子排在前面
        Collections.sort(circles, new Comparator() {
            // A raw Comparator, so each element is cast to NemoCircle.
            public int compare(Object o1, Object o2) {
                return compareCircles((NemoCircle) o1, (NemoCircle) o2);
            }

            public int compareCircles(NemoCircle circle1, NemoCircle circle2) {
                int circle1Managed;
                int circle2Managed;

                circle1Managed = circle1.getManager().getId() == currentUserId ? 1 : 0;
                circle2Managed = circle2.getManager().getId()== currentUserId ? 1 : 0;

                // Each flag is 1 for a circle managed by the current user and 0 otherwise. The
                // difference is -1 when only circle1 is managed, which puts it first, and 0 when
                // both or neither are, which leaves the pair in place.
                return circle2Managed - circle1Managed;
            }
        });

        return circles;
    }

    @Override
    public void updateNemoCircle(long nemoId, String nemoCircleData) throws RemoteException {
        getBusinessModule().updateNemoCircle(nemoId, nemoCircleData);
    }
    @Override
    public void deleteRecordFile(long nemoId, long favoriteId, long fileId, long operatorId) throws RemoteException {
        // favoriteId, fileId and operatorId are all passed through; renameFavorite below takes the
        // same three ids plus the new name.
        getBusinessModule().deleteRecordFile(nemoId, favoriteId, fileId, operatorId);
    }

    @Override
    public void renameFavorite(long favoriteId, long fileId, long operatorId, String displayName) throws RemoteException {
        getBusinessModule().renameFavorite(favoriteId, fileId, operatorId, displayName);
    }

    @Override
    public void deleteHomelessVod(long fileId) throws RemoteException {
        getBusinessModule().deleteHomelessVod(fileId);
    }

    @Override
    public void deleteCMRVod(String cmrId, long favoriteId, long fileId) throws RemoteException {
        // CMR VODs are deleted by cmrId with favoriteId and fileId, apart from deleteHomelessVod,
        // which takes only a file id.
        getBusinessModule().deleteCMRVod(cmrId, favoriteId, fileId);
    }

    @Override
    public void deleteUploadFile(long id) throws RemoteException {
        getBusinessModule().deleteUploadFile(id);
    }

    @Override
    public void deleteAlbumFile(long nemoId, String recordId, long operatorId) throws RemoteException {
        getBusinessModule().deleteAlbumFile(nemoId, recordId, operatorId);
    }

    @Override
    public void addNemoCircleMember(long nemoId, long memberId, String type, CommunityRules[] rules) throws RemoteException {
        // Adding a member takes rules, while deleteNemoCircleMember below takes only the member id
        // and type.
        getBusinessModule().addNemoCircleMember(nemoId, memberId, type, rules);
    }

    @Override
    public void deleteNemoCircleMember(long nemoId, long memberId, String type) throws RemoteException {
        getBusinessModule().deleteNemoCircleMember(nemoId, memberId, type);
    }

    @Override
    public NemoCircle getCircle(long circleId) throws RemoteException {
        NemoCircle nemoCircle = getBusinessModule().queryNemoCircleById(circleId);
        return nemoCircle;
    }

    @Override
    public boolean checkDataLoaded(int type) throws RemoteException {
        // type selects which data set the module reports on; the values are defined by the module.
        return getBusinessModule().checkDataLoaded(type);
    }

    @Override
    public void requestLayoutInfo() throws RemoteException {
        getCallModule().requestLayoutInfo();
    }

    @Override
    public void setLayoutForceTarget(int index) throws RemoteException {
        // index is handed to the call module as the forced layout target.
        getCallModule().setLayoutForceTarget(index);
    }

    @Override
    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId) {
        return getBusinessModule().queryUnreadNemoNettoolAdvice(nemoId);
    }

    @Override
    public void setContentMode(boolean contentThumbNail) throws RemoteException {
        getCallModule().setContentMode(contentThumbNail);
    }

    @Override
    public void sendFeccCommand(int participantId, FECCCommand feccCommand, int angle) throws RemoteException {
        // The AIDL name sendFeccCommand maps to the call module's farEndHardwareControl, with the
        // participant, command and angle passed unchanged.
        getCallModule().farEndHardwareControl(participantId, feccCommand, angle);
    }

    @Override
    public NetworkState getNetworkState() throws RemoteException {
        // Returns the network module's whole NetworkState, the same state that getIpAddress reads
        // the address from.
        return getNetworkModule().getNetworkState();
    }

    @Override
    public boolean hasUnreadNettoolAdvice(long nemoId) throws RemoteException {
        return getBusinessModule().hasUnreadNemoNettoolAdvice(nemoId);
    }

    @Override
    public void updateNettoolAdvice2HasRead(long nemoId) {
        getBusinessModule().updateNemoNettoolAdvice2HasRead(nemoId);
    }

    @Override
    public void updateNewfeature() {
        getBusinessModule().updateNewfeature();
    }

    @Override
    public void genVodPublicUrl(long favoriteId, long vodFileId, long operatorId) throws RemoteException {
        // genVodPublicUrl and removeVodPublicUrl below form a pair keyed by favoriteId and
        // vodFileId.
        getBusinessModule().genVodPublicUrl(favoriteId, vodFileId, operatorId);
    }

    @Override
    public void updateNemoName(String nemoName, long nemoId) throws RemoteException {
        getBusinessModule().updateNemoName(nemoName, nemoId);

    }

    @Override
    public void takeCellScreenshot(String participantId) throws RemoteException {
        // The AIDL name takeCellScreenshot maps to the call module's takeVideoCellScreenShot.
        getCallModule().takeVideoCellScreenShot(participantId);
    }

    @Override
    public void removeVodPublicUrl(long favoriteId, long vodFileId) throws RemoteException {
        getBusinessModule().removeVodPublicUrl(favoriteId, vodFileId);
    }

    @Override
    public void syncFavoriteFiles(long nemoId) throws RemoteException {
        getBusinessModule().syncFavoriteFiles(nemoId);
    }

    @Override
    public boolean isMyDevice(long nemoId) throws RemoteException {
        return getBusinessModule().isMyDevice(nemoId);
    }

    @Override
    public boolean isPushConnected() throws RemoteException {
        // Reads the module registered under PUSH_MODULE through getPushHelperModule.
        return getPushHelperModule().isConnected();
    }

    @Override
    public Map<Long, String> queryNemoAvatarsByNemoId() throws RemoteException {
        // Two views of the device avatars: one map keyed by numeric id, and the next keyed by nemo
        // number.
        return getBusinessModule().queryNemoAvatarsByNemoId();
    }

    @Override
    public Map<String, String> queryNemoAvatarsByNemoNumber() throws RemoteException {
        return getBusinessModule().queryNemoAvatarsByNemoNumber();
    }

    @Override
    public boolean isAdminOrIsPrivacyOnlyOneNemo() throws RemoteException {
        return getBusinessModule().isAdminOrIsPrivacyOnlyOneNemo();
    }

    @Override
    public void saveDump() throws RemoteException {
        getCallModule().saveDump();
    }

    @Override
    public void requestCmrShareUrl(String cmrId, String cmrNumber) throws RemoteException {
        getBusinessModule().requestCmrShareUrl(cmrId, cmrNumber);
    }

    @Override
    public void reportCmrShare(String cmrId, String status) throws RemoteException {
        getBusinessModule().reportCmrShare(cmrId, status);
    }

    @Override
    public void updateNotificationToHasFinished(Notification notification) throws RemoteException {
        // The Notification object from the client is passed to the module as is.
        getBusinessModule().updateNotificationToHasFinished(notification);
    }
    @Override
    public boolean moveLoginInfo() {
        return getBusinessModule().moveLoginInfo();
    }
    @Override
    public void getTmpKey() {
        getBusinessModule().getTmpKey();
    }

    private String getVodThumbnailUrl(VodFile file) {
        // Builds the http thumbnail from the file's stored thumbnail value and its file id through
        // the UrlManager singleton. getVodFiles, getVodFileById and getLatestShareThumbnail all
        // use it.
        return UrlManager.getInstance().getThumbnailHttpUrl(file.getThumbnail(), file.getFileId());
    }

    private String getAlbumThumbnailUrl(AlbumItem albumItem) {
        // Album URLs need only the item's thumbnail value, with no id. getLatestShareThumbnail
        // uses this for the first item of the newest album.
        return UrlManager.getInstance().getAlbumHttpUrl(albumItem.getThumbnail());
    }

    private String getAlbumItemThumbnailUrl(AlbumItem albumItem) {
        return UrlManager.getInstance().getAlbumHttpUrl(albumItem.getThumbnail());
    }

    // 只有自己、圈子成员或圈子管理员才返回用户信息
    private UserProfile findCircleUser(NemoCircle circle, long userId) throws RemoteException {
        // The logged-in user always resolves, whatever circle is given. Anyone else, when a circle
        // is given, must match a member's user or the circle's manager, or the result is null;
        // members with no user object are skipped. With a null circle there is no membership check
        // and the id goes straight to getUserProfile. Example: manager 5 and members 8 and 9;
        // asking for 9 gives getUserProfile(9), asking for 3 gives null.
        if(userId == getMyProfile().getId()){
            return getMyProfile();
        }else if(circle != null){
            int i = 0;
            for(UserNemoCircle userNemoCircle : circle.getUsers()){
                UserProfile userProfile = userNemoCircle.getUser();
                if(userProfile != null && userProfile.getId() == userId){
                    i=1;
                    break;
                }
            }
            // The manager is checked even after a member has matched; this can only set the flag,
            // never clear it.
            if(circle.getManager().getId()==userId){
                i=1;
            }
            if(i ==0){
                return null;
            }
        }
        return getUserProfile(userId);
    }

    /**
     * Builds one device's share list from three local sources: upload records, VOD files and
     * albums. Each is turned into a ShareModel, and the result is sorted newest first. The
     * device's circle is fetched once and passed to findCircleUser to decide whose operator
     * details may be shown. The result is never null; an empty list comes back when all three
     * sources are null or empty.
     */
    @Override
    public List<ShareModel> getShares(long nemoId) throws RemoteException {
        NemoCircle circle = queryNemoCircleByDeviceId(nemoId);

        L.i("CircleAlbumFragment queryShares called.nemoCircle------");

        List<ShareModel> shareModels = new ArrayList<>();

        // In upload records the operator is always the logged-in user, and the record's id doubles
        // as the timestamp used in the final sort.
        List<UploadFile> uploadFiles = getBusinessModule().queryUploadFiles(nemoId);
        if (uploadFiles != null && uploadFiles.size() > 0) {
            for (UploadFile uploadFile : uploadFiles) {
                ShareModel shareModel = new ShareModel();
                shareModel.setSotrageType(ShareModel.SotrageType.UPLOADFILE);
                shareModel.setId(Long.toString(uploadFile.getId()));
                shareModel.setCount(uploadFile.getUploadFiles().size());

                // A status matching none of the three values, compared case-insensitively, leaves
                // setState uncalled, so the model keeps its default state.
                if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD.getStatus())) {
                    //上传中
                    shareModel.setState(0);
                } else if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_FAIL.getStatus())) {
                    //上传失败
                    shareModel.setState(1);
                } else if (uploadFile.getStatus().equalsIgnoreCase(UploadFile.Status.UPLOAD_SUCCED.getStatus())) {
                    //上传成功
                    shareModel.setState(2);
                }

                //他传的为自己的信息
                UserProfile userProfile = getMyProfile();
                // The operator fields stay unset when getMyProfile gives null.
                if(userProfile!=null) {
                    shareModel.setOperatorId(userProfile.getId());
                    shareModel.setOperatorName(userProfile.getDisplayName());
                    shareModel.setOperatorPicture(userProfile.getProfilePicture());
                }

                shareModel.setNemoId(uploadFile.getNemoId());
                // Storing the id as the timestamp makes upload records sort against VOD files and
                // albums by their id value.
                shareModel.setTimestamp(uploadFile.getId());
                // A null record id becomes the empty string through the helper's default.
                shareModel.setRecordid(ClipboardHelper.toStringOrDefault(uploadFile.getRecordid(), ""));
                shareModel.setUploadFiles(uploadFile.getUploadFiles());
                shareModels.add(shareModel);

            }
        }

        List<VodFile> vodFiles = getBusinessModule().getVodFilesByNemoId(nemoId);
        if (vodFiles != null && vodFiles.size() > 0) {
            for (VodFile vodFile : vodFiles) {
                ShareModel shareModel = new ShareModel();
                shareModel.setSotrageType(ShareModel.SotrageType.VODFILE);
                shareModel.setId(Long.toString(vodFile.getFavoriteId()));
                shareModel.setFileId(vodFile.getFileId());
                shareModel.setVodThumbnail(vodFile.getThumbnailUrl());
                shareModel.setVodCryptoKey(vodFile.getCryptoKey());
                shareModel.setDuration(vodFile.getDuration());
                shareModel.setType(vodFile.getType());
                shareModel.setState(vodFile.getState());
                shareModel.setOpenToCircle(vodFile.isOpenToCircle());
                shareModel.setDisplayName(vodFile.getDisplayName());
                shareModel.setShared(vodFile.isShared());

                // A VOD file is included only when it is open to the circle or its operator is the
                // logged-in user. Other files are left out of the result entirely, not just
                // stripped of operator details.
                if(vodFile.isOpenToCircle() || vodFile.getOperator() == getMyProfile().getId()){

                    // Type 2 files show the name and avatar of the nemo in the circle of
                    // vodFile.getDevice(), while the operator id is still the user from
                    // findCircleUser against this device's circle. Both lookups must succeed, or
                    // all three operator fields stay unset.
                    if(vodFile.getType()==2){
                        // 用户所属Nemo的信息
                        NemoCircle vodNemoCircle = queryNemoCircleByDeviceId(vodFile.getDevice());

                        UserProfile userProfile = findCircleUser(circle, vodFile.getOperator());
                        if(vodNemoCircle!=null && userProfile!=null) {
                            shareModel.setOperatorId(userProfile.getId());
                            shareModel.setOperatorName(vodNemoCircle.getNemo().getDisplayName());
                            shareModel.setOperatorPicture(vodNemoCircle.getNemo().getAvatar());
                        }
                    }else{
                        UserProfile userProfile = findCircleUser(circle, vodFile.getOperator());
                        if(userProfile!=null) {
                            shareModel.setOperatorId(userProfile.getId());
                            shareModel.setOperatorName(userProfile.getDisplayName());
                            shareModel.setOperatorPicture(userProfile.getProfilePicture());
                        }
                    }

                    // nemo id and timestamp come from the file itself, and are set only for files
                    // that passed the visibility check.
                    shareModel.setNemoId(vodFile.getDevice());
                    shareModel.setTimestamp(vodFile.getTimestamp());
                    shareModels.add(shareModel);
                }
            }
        }

        // Albums have no visibility check. Only their operator details depend on findCircleUser,
        // so an album whose operator is outside the circle still appears, without operator fields.
        List<Album> albums = getBusinessModule().queryAlbums(nemoId);


        if (albums != null && albums.size() > 0) {
            for (Album album : albums) {
                ShareModel shareModel = new ShareModel();
                shareModel.setSotrageType(ShareModel.SotrageType.ALBUM);
                shareModel.setId(album.getRecordid());
                shareModel.setCount((int) album.getCount());

                UserProfile userProfile = findCircleUser(circle, album.getOperator());
                if(userProfile!=null) {
                    shareModel.setOperatorId(userProfile.getId());
                    shareModel.setOperatorName(userProfile.getDisplayName());
                    shareModel.setOperatorPicture(userProfile.getProfilePicture());
                }

                shareModel.setNemoId(album.getNemoid());
                shareModel.setTimestamp(album.getTimestamp());

                ForeignCollection<AlbumItem> items = album.getItems();
                for (AlbumItem item : items) {
                    item.setThumbnail(item.getThumbnail());
                    item.setUrl(item.getUrl());
                }
                // The ORM foreign collection of items is handed to the model as the album holds
                // it.
                shareModel.setItems(items);
                shareModels.add(shareModel);
            }
        }
        // 按时间倒序
        Collections.sort(shareModels, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareShareModels((ShareModel) o1, (ShareModel) o2);
            }

            public int compareShareModels(ShareModel shareModel1, ShareModel shareModel2) {


                // Compares with < and > rather than subtracting, since a long difference narrowed
                // to int could flip sign. Ties return 0 and the stable sort keeps insertion order:
                // uploads, then VOD files, then albums. Example: timestamps 100, 300 and 200 sort
                // to 300, 200, 100.
                if (shareModel2.getTimestamp() > shareModel1.getTimestamp()) {
                    return 1;
                } else if (shareModel2.getTimestamp() < shareModel1.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });
        return shareModels;
    }

    @Override
    public List<VodFile> queryHomelessVod() throws RemoteException {
        return getBusinessModule().queryHomelessVod();
    }

    @Override
    public List<VodFile> queryCMRVods() throws RemoteException {
        return getBusinessModule().queryCMRVods();
    }

    @Override
    public void uploadImages(long nemoId, int[] imageIds) throws RemoteException {
        getBusinessModule().uploadImages(nemoId, imageIds);
    }

    @Override
    public NemoCircle queryNemoCircleByDeviceId(long nemoId) throws RemoteException {
        // Also used inside this class by getShares, both for the requested device's circle and for
        // each type 2 VOD file's device.
        return getBusinessModule().queryNemoCircleByDeviceId(nemoId);
    }

    @Override
    public void uploadOneImage(long nemoId, String file) throws RemoteException {
        getBusinessModule().uploadOneImage(nemoId, file);
    }

    @Override
    public void reUploadAlbumPicture(long uploadId) throws RemoteException {
        getBusinessModule().reUploadAlbumPicture(uploadId);
    }

    @Override
    public String getLatestShareThumbnail(long nemoId) {
        // Collects the newest VOD file, album and upload record for the device, at most one of
        // each, sorts them newest first and returns a thumbnail for the winner. Ties keep
        // insertion order, so a VOD file beats an album, which beats an upload. Example: a VOD
        // file at 500, an album at 700 and an upload with id 600 pick the album.
        List<Object> latestShares = new ArrayList<>();
        VodFile latestVodFile = getBusinessModule().getLatestVodFile(nemoId);
        if (latestVodFile != null) {
            latestShares.add(latestVodFile);
        }
        Album latestAlbum = getBusinessModule().getLatestAlbum(nemoId);
        if (latestAlbum != null) {
            latestShares.add(latestAlbum);
        }
        UploadFile latestUploadFile = getBusinessModule().getLatestUploadFile(nemoId);
        if (latestUploadFile != null) {
            latestShares.add(latestUploadFile);
        }
        // 按时间倒序
        Collections.sort(latestShares, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                long time1 = getTimestamp(o1);
                long time2 = getTimestamp(o2);
                if (time2 > time1) {
                    return 1;
                }
                if (time2 < time1) {
                    return -1;
                }
                return 0;
            }

            // Uploads again use their id as the time, as in getShares; null or unrecognised
            // objects count as 0 and sort last.
            public long getTimestamp(Object share) {
                if (share == null) {
                    return 0L;
                }
                if (share instanceof VodFile) {
                    return ((VodFile) share).getTimestamp();
                }
                if (share instanceof Album) {
                    return ((Album) share).getTimestamp();
                }
                if (share instanceof UploadFile) {
                    return ((UploadFile) share).getId();
                }
                return 0L;
            }
        });
        if (latestShares.size() > 0) {
            Object latest = latestShares.get(0);
            if (latest instanceof VodFile) {
                return getVodThumbnailUrl((VodFile) latest);
            }
            if (latest instanceof Album) {
                // An album with no items falls through to the empty string; older candidates are
                // not tried in its place.
                Iterator<AlbumItem> iterator = ((Album) latest).getItems().iterator();
                if (iterator.hasNext()) {
                    return getAlbumThumbnailUrl(iterator.next());
                }
            } else if (latest instanceof UploadFile) {
                // For an upload, the first stored file entry is returned as is, not a URL built
                // through UrlManager as it is for the other two kinds.
                return ((UploadFile) latest).getUploadFiles().get(0);
            }
        }
        // Reached when no candidate exists or the newest is an empty album; callers get the empty
        // string, never null.
        return "";
    }

    @Override
    public long countUnreadShare(long deviceId) {
        // Counted by the module per device; countUnreadHomeless, countUnreadFamilyAlbum and
        // countUnreadCMRVods below count other groups.
        return getBusinessModule().countUnreadShare(deviceId);
    }

    @Override
    public long countUnreadHomeless() {
        return getBusinessModule().countUnreadHomeless();
    }

    @Override
    public void updateCMRVod2HasRead() {
        getBusinessModule().updateCMRVod2HasRead();
    }

    @Override
    public Promotion getPromotion() throws RemoteException {
        // The AIDL getPromotion maps to the module's getLatestPromotion; updatePromotion2HasRead
        // marks it read.
        return getBusinessModule().getLatestPromotion();
    }

    @Override
    public void updatePromotion2HasRead() throws RemoteException {
        getBusinessModule().updatePromotion2HasRead();
    }

    @Override
    public void sendSaveNetModeProvision(boolean enabled) {
        getBusinessModule().sendSaveNetModeProvision(enabled);
    }

    @Override
    public KeyNemoEvent getKeyEvent(long id) throws RemoteException {
        KeyNemoEvent keyNemoEvent = getBusinessModule().queryKeyEventById(id);
        return keyNemoEvent;
    }

    @Override
    public LayerOperation getLayerOperation() throws RemoteException {
        return getBusinessModule().queryLayerOperation();
    }

    @Override
    public void updateLayerOperation2HasRead() throws RemoteException {
        getBusinessModule().updateLayerOperation2HasRead();
    }

    @Override
    public void reportUserAction(String page, String viewId, String viewDesc, String action) throws RemoteException {
        getBusinessModule().reportUserAction(page, viewId, viewDesc, action);
    }

    @Override
    public void reportShareEvent(String shareType, String shareUrl) throws RemoteException {
        getBusinessModule().reportShareEvent(shareType, shareUrl);
    }

    @Override
    public void reportOperationActivity(String biztype, String type, String msgId) throws RemoteException {
        getBusinessModule().reportOperationActivity(biztype, type, msgId);
    }

    @Override
    public void getPushAdvertUrl(String advertId) throws RemoteException {
        getBusinessModule().getPushAdvertUrl(advertId);
    }

    @Override
    public WelcomeOperation getWelcomeOperation() throws RemoteException {
        return getBusinessModule().queryWelcomeOperation();
    }

    @Override
    public void updateWelcomeOperation(WelcomeOperation welcomeOperation) throws RemoteException {
        // The client's WelcomeOperation object is handed back to the module to store.
        getBusinessModule().updateWelcomeOperation(welcomeOperation);
    }

    @Override
    public VodFile queryLatestHomelessVod() throws RemoteException {
        VodFile vodFile = getBusinessModule().queryLatestHomelessVod();
        return vodFile;
    }

    @Override
    public VodFile queryLatestCMRVod() throws RemoteException {//在线云会议录像
        VodFile latestCMRVod = getBusinessModule().queryLatestCMRVod();
        return latestCMRVod;
    }

    @Override
    public void clientHasNewVersion() throws RemoteException {
        getBusinessModule().clientHasNewVersion();
    }

    @Override
    public long countUnreadFamilyAlbum() throws RemoteException {
        return getBusinessModule().countUnreadFamilyAlbum();
    }

    @Override
    public long countUnreadCMRVods() throws RemoteException {
        return getBusinessModule().countUnreadCMRVods();
    }

    @Override
    public List<CallRecord> getCallRecords() throws RemoteException {
        // The AIDL name getCallRecords maps to the module's getCallRecord.
        return getBusinessModule().getCallRecord();
    }

    @Override
    public void saveCallRecord(CallRecord callRecord) throws RemoteException {
        getBusinessModule().saveCallRecord(callRecord);
    }

    @Override
    public void updateCallRecordHasRead() throws RemoteException {
        getBusinessModule().updateCallRecordHasRead();
    }

    @Override
    public void reportUpgradeEvent(String upgradeType) throws RemoteException {
        getBusinessModule().reportUpgradeEvent(upgradeType);
    }

    @Override
    public void reportVerificationCode(String biztype, String promotedway, String action, String phonenumber)
            throws RemoteException {
        getBusinessModule().reportVerificationCode(biztype, promotedway, action, phonenumber);

    }

    @Override
    public void reportAppStatus(String status) throws RemoteException {
        getBusinessModule().reportAppStatus(status);
    }

    @Override
    public CallRecord getCallRecordByRemoteUri(String remoteUri) throws RemoteException {
        // Two lookups for one call record, by remote URI here and by number below, each answered
        // by its own module method.
        return getBusinessModule().getCallRecordByRemoteUri(remoteUri);
    }

    @Override
    public CallRecord getCallRecordByNumber(String number) throws RemoteException {
        return getBusinessModule().getCallRecordByNumber(number);
    }

    @Override
    public void dealer(long dealerId) throws RemoteException {
        getBusinessModule().dealer(dealerId);
    }

    @Override
    public void updateMessageReadState(List<String> messageIds) throws RemoteException {
        getBusinessModule().updateMessageReadState(messageIds);
    }

    private SharingModule getSharingModule() {
        // Unlike the other module getters, callers of this one check for null before use:
        // stopWhiteboard, sendWhiteBoardMessage and enableWhiteBoard.
        return (SharingModule) this.modules.getModule(ModuleTag.SHARING_MODULE);
    }

    @Override
    public void anonymousRemoteLogout() throws RemoteException {
        // Separate from anonymousLogout and localLogout; each reaches a different module method.
        getBusinessModule().anonymousRemoteLogout();
    }

    @Override
    public void anonymousStartPush() throws RemoteException {
        getBusinessModule().anonymousStartPush();
    }

    @Override
    public void bindEmail(BindEmailParam bindEmailParam) throws RemoteException {
        getBusinessModule().bindEmail(bindEmailParam);
    }

    @Override
    public void updateBindEmailStatus(String email, boolean bound) throws RemoteException {
        // The email and bound flag are passed through for the module to record.
        getBusinessModule().updateBindEmailStatus(email, bound);
    }

    @Override
    public void sendDtmf(int callIndex, String peerUri, String dtmf) throws RemoteException {
        // DTMF digits go out on the call picked by callIndex, addressed to peerUri.
        getCallModule().sendDtmf(callIndex, peerUri,dtmf);
    }

    @Override
    public boolean hasEnterpriseContact() throws RemoteException {
        return getBusinessModule().hasEnterpriseContact();
    }

    @Override
    public void syncEnterpriseContact() throws RemoteException {
        getBusinessModule().syncEnterpriseContact();
    }

    @Override
    public CloudMeetingRoom getCloudMeetingRoom() throws RemoteException {
        return getBusinessModule().getCmr();
    }

    @Override
    public AllDepartments getDepartments(int level, int departmentId, boolean groups) throws RemoteException {
        // The AIDL name getDepartments maps to the module's queryDepartmentData, with level,
        // department id and the groups flag passed unchanged.
        return getBusinessModule().queryDepartmentData(level, departmentId, groups);
    }
    @Override
    public AllDepartments searchDepartmentData(String keyword) throws RemoteException {
        return getBusinessModule().searchDepartmentData(keyword);
    }

    @Override
    public List<DepartmentsMumber> getDepartmentMembers(String id, int pageSize, int offset) throws RemoteException {
        // Paged by pageSize and offset inside one department, given by id.
        return getBusinessModule().getDepartmentsMumberList(id, pageSize, offset);
    }

    @Override
    public List<DepartmentsMumber> getDeptMembersPage(int pageSize, int offset) throws RemoteException {
        // Same module method name as getDepartmentMembers, but the overload without a department
        // id.
        return getBusinessModule().getDepartmentsMumberList(pageSize, offset);
    }

    @Override
    public List<DepartmentsMumber> searchDepartmentMembers(String keyword, int pageSize, int offset) throws RemoteException {
        // Keyword search, paged like the two member lists above.
        return getBusinessModule().searchMembersByKeyword(keyword, pageSize, offset);
    }

    @Override
    public void updateContactData(int deptId) throws RemoteException {
        // The AIDL name updateContactData maps to the module's updataContactData.
        getBusinessModule().updataContactData(deptId);
    }

    @Override
    public void updateAllContactData() {
        getBusinessModule().updateAllContactData();
    }

    @Override
    public void changeManager(long nemoId, long userId) throws RemoteException {
        getBusinessModule().changeManager(nemoId, userId);
    }

    @Override
    public void queryUserCmr(long userId) throws RemoteException {
        getBusinessModule().queryUserCmr(userId);
    }

    @Override
    public void contentStart(int callIndex) throws RemoteException {
        getCallModule().contentStart(callIndex);
    }

    @Override
    public void startAnnotation(int callIndex) {
        getCallModule().startAnnotation(callIndex);
    }

    @Override
    public void stopAnnotation(int callIndex) {
        getCallModule().stopAnnotation(callIndex);
    }

    @Override
    public void dualStreamStart(int callIndex, int dualStreamMode, int dualStreamType, boolean enableAnnotation) throws RemoteException {
        // The mode and type integers and the annotation flag are passed through; stopDualStream
        // below reaches dualStreamStop with the same mode and type.
        getCallModule().dualStreamStart(callIndex, dualStreamMode, dualStreamType, enableAnnotation);
    }

    @Override
    public void stopDualStream(int callIndex, int dualStreamMode, int dualStreamType) throws RemoteException {
        getCallModule().dualStreamStop(callIndex, dualStreamMode, dualStreamType);
    }

    @Override
    public void sendCustomLayout(String json) throws RemoteException {
        getCallModule().sendCustomLayout(json);
    }

    @Override
    public void requestRoster(int offset, int num) throws RemoteException {
        // offset and num select the page of the roster the call module asks for.
        getCallModule().requestRoster(offset, num);
    }

    @Override
    public void subscribeRoster(List<String> participants, int status) throws RemoteException {
        // Same ArrayList cast as in prepareCall.
        getCallModule().subscribeRoster((ArrayList<String>)participants, status);
    }

    @Override
    public void setDualStreamSupport(boolean dualStreamSupport) throws RemoteException {
        getCallModule().setDualStreamSupport(dualStreamSupport);
    }

    @Override
    public void subscribeInoutReminder(boolean subscribe) throws RemoteException {
        getCallModule().subscribeInoutReminder(subscribe);
    }

    @Override
    public void contentStop(int callIndex) throws RemoteException {
        getCallModule().contentStop(callIndex);
    }

    @Override
    public void saveXiaoyuLiveState() throws RemoteException {
        getBusinessModule().saveXiaoyuLiveState();
    }

    @Override
    public void startWhiteboard(int callIndex) throws RemoteException {
        // Skips silently when no call module is registered. Unlike stopWhiteboard, the sharing
        // module is not touched on start.
        CallModule callModule = getCallModule();
        if(callModule != null) {
            callModule.startWhiteboard(callIndex);
        }
    }

    @Override
    public void stopWhiteboard(int callIndex) throws RemoteException {
        // Stops in two steps, call module first and sharing module second. Each step is skipped on
        // its own when its module is absent, so a missing call module does not keep the sharing
        // module from being told.
        CallModule callModule = getCallModule();
        if (callModule != null) {
            callModule.stopWhiteboard(callIndex);
        }

        SharingModule sharingModule = getSharingModule();
        if (sharingModule != null) {
            sharingModule.stopWhiteBoard();
        }
    }

    @Override
    public void sendWhiteBoardMessage(String value) throws RemoteException {
        // The value goes to the sharing module unparsed and is dropped without notice when no
        // sharing module is present.
        SharingModule sharingModule = getSharingModule();
        if (sharingModule != null) {
            sharingModule.sendWhiteBoardMessage(value);
        }
    }

    private AudioModule getAudioModule() {
        // Each getter casts whatever the container holds under its tag; a module of a different
        // type there throws ClassCastException at the call site.
        return (AudioModule)this.modules.getModule(ModuleTag.AUDIO_MODULE);
    }

    private NetworkModule getNetworkModule() {
        return (NetworkModule)this.modules.getModule(ModuleTag.NETWORK_MODULE);
    }

    private XyPushModule getPushModule() {
        return (XyPushModule)this.modules.getModule(ModuleTag.PUSH_MODULE);
    }

    /**
     * This reads the same PUSH_MODULE tag as getPushModule, where the service registers an
     * XyPushModule.
     */
    private XyPushModule getPushHelperModule() {
        // Reached through isPushConnected and reconnectPush, while sendPushTestMessage uses
        // getPushModule.
        return (XyPushModule)this.modules.getModule(ModuleTag.PUSH_MODULE);
    }

    private BusinessModule getBusinessModule() {
        // Nearly every method goes through this getter and calls the result directly, with no null
        // check.
        return (BusinessModule) modules.getModule(ModuleTag.BUSINESS_MODULE);
    }

    private CallModule getCallModule() {
        return (CallModule) modules.getModule(ModuleTag.CALL_MODULE);
    }

    /**
     * Public but not an override, so it is not part of the AIDL interface.
     * queryEnterpriseContactGroupItems forwards to it and returns the module's ArrayList as a raw
     * List.
     */
    public ArrayList<EnterpriseContact> queryContactGroupItems(String confId, String parentId) {
        return getBusinessModule().queryEnterpriseContactGroupItems(confId, parentId);
    }


    @Override
    public List<EnterpriseContact> getEnterpriseContacts() throws RemoteException {
        return getBusinessModule().queryEnterpriseContact();
    }

    /**
     * Filters the full enterprise contact list down to the entries that are not groups, keeping
     * their order. It never returns null; a null list from the module gives an empty list.
     * Example: [group G, person P, person Q] gives [P, Q].
     */
    @Override
    public List<EnterpriseContact> getEnterpriseContactsWithoutGroups() throws RemoteException {
        List<EnterpriseContact> nonGroupContacts = new ArrayList<>();
        List<EnterpriseContact> enterpriseContacts = getBusinessModule().queryEnterpriseContact();
        if (enterpriseContacts != null) {
            for (EnterpriseContact contact : enterpriseContacts) {
                if (!contact.isEnterpriseContactGroup()) {
                    nonGroupContacts.add(contact);
                }
            }
        }
        return nonGroupContacts;
    }

    @Override
    public List queryEnterpriseContactGroupItems(String confId , String parentId) throws RemoteException {
        return queryContactGroupItems(confId , parentId);
    }

    @Override
    public String queryGroupDisplayNameByConfNumber(String confNumber) {
        return getBusinessModule().queryGroupDisplayNameByConfNumber(confNumber);
    }

    @Override
    public void handup(String cmrNumber, String conferenceNo, String mpvc) {
        // handup, endSpeech and handdown each pass the same three identifiers, cmrNumber,
        // conferenceNo and mpvc, to their own module method.
        getBusinessModule().handup(cmrNumber, conferenceNo, mpvc);
    }

    @Override
    public void endSpeech(String cmrNumber, String conferenceNo, String mpvc) {
        getBusinessModule().endSpeech(cmrNumber, conferenceNo, mpvc);
    }

    @Override
    public void handdown(String cmrNumber, String conferenceNo, String mpvc) {
        getBusinessModule().handdown(cmrNumber, conferenceNo, mpvc);
    }

    /**
     * Only enabled reaches the sharing module; nothing is done without one.
     */
    @Override
    public void enableWhiteBoard(int callIndex, boolean enabled) throws RemoteException {
        SharingModule sharingModule = getSharingModule();
        if (sharingModule != null) {
            sharingModule.enableWhiteBoard(enabled);
        }
    }

    @Override
    public String getEnterpriseName() {
        String ss =  getBusinessModule().getEnterpriseName();
        return ss;
    }

    @Override
    public void checkRecordingPermission(String confNumber) {
        getBusinessModule().checkRecordingPermission(confNumber);
    }

    @Override
    public void checkRecordingStorage(String recordingUrl) {
        getBusinessModule().checkRecordingStorage(recordingUrl);
    }

    @Override
    public void queryLiveAudienceCount(String liveId) {
        getBusinessModule().queryLiveAudienceCount(liveId);
    }

    @Override
    public NewStatisticsInfo getStatistics() {
        // The NewStatisticsInfo form of the call statistics, from the call module's
        // getStatisticsInfo rather than the Map that getCallStatistics returns.
        return getCallModule().getStatisticsInfo();
    }

    @Override
    public String getSigVersion() {
        return getCallModule().getSigVersion();
    }

    @Override
    public void anonymousLogout() throws RemoteException {
        getBusinessModule().anonymousLogout();
    }

    @Override
    public void accountDelete(String verificationCode, long userProfileId, String phone) throws RemoteException {
        // The verification code, profile id and phone go to the module together; the check methods
        // below take part in the same account deletion steps.
        getBusinessModule().accountDelete(verificationCode, userProfileId, phone);
    }

    @Override
    public void accountDeleteUserCheck() throws RemoteException {
        getBusinessModule().accountDeleteUserCheck();
    }

    @Override
    public void accountDeletePermissionCheck() throws RemoteException {
        getBusinessModule().accountDeletePermissionCheck();
    }

    @Override
    public void accountDeletePasswordCheck(long userProfileId, String password) throws RemoteException {
        getBusinessModule().accountDeletePasswordCheck(userProfileId, password);
    }

    @Override
    public void adminIsCheck(String enterpriseId, boolean enabled) throws RemoteException {
        getBusinessModule().adminIsCheck(enterpriseId, enabled);
    }
    @Override
    public void getNC20DeviceInfo(String nc20NemoId) throws RemoteException {
        getBusinessModule().getNC20DeviceInfo(nc20NemoId);
    }

    @Override
    public void bindNC20DeviceToEnterprise(String nc20DeviceId, String enterpriseId) throws RemoteException {
        getBusinessModule().bindNC20DeviceToEnterprise(nc20DeviceId, enterpriseId);
    }

    @Override
    public void getEnterpriseAiConfig(String enterpriseId) {
        getBusinessModule().getEnterpriseAiConfig(enterpriseId);
    }

    @Override
    public void enterpriseInfo() throws RemoteException {
        getBusinessModule().enterpriseInfo();
    }

    @Override
    public void alterEnterpriseShortName(String shortName) throws RemoteException {
        getBusinessModule().alterEnterpriseShortName(shortName);
    }

    @Override
    public void logoutEnterprise(String enterpriseId) throws RemoteException {
        getBusinessModule().logoutEnterprise(enterpriseId);
    }

    @Override
    public void alterEnterpriseName(String enterpriseId, String name) throws RemoteException {
        getBusinessModule().alterEnterpriseName(enterpriseId, name);
    }

    @Override
    public void enterpriseFuzzyMatch(String keyword) throws RemoteException {
        getBusinessModule().enterpriseFuzzyMatching(keyword);
    }

    @Override
    public void applyJoinEnterprise(String enterpriseId, String realName, String joinEnterpriseWay) throws RemoteException {
        getBusinessModule().applyJoinEnterprise(enterpriseId, realName, joinEnterpriseWay);
    }

    @Override
    public void agreeOrRejectJoinEnterprise(String enterpriseId, String messageId, String agreeType) throws RemoteException {
        getBusinessModule().agreeOrRejectJoinEnterprise(enterpriseId, messageId, agreeType);
    }

    @Override
    public void superAdmin() throws RemoteException {
        getBusinessModule().superAdmin();
    }

    @Override
    public void quiteEnterprise(String enterpriseId) throws RemoteException {
        getBusinessModule().quiteEnterprise(enterpriseId);
    }

    @Override
    public void removeUserFromEnterprise(List<String> userIds) throws RemoteException {
        // The list of user ids is passed without copying.
        getBusinessModule().removeUserFromEnterprise(userIds);
    }

    @Override
    public void isShowTicketsDialog(long userId, boolean showTrainingVoucher) throws RemoteException {
        getBusinessModule().isShowTicketsDialog(userId, showTrainingVoucher);
    }

    @Override
    public void ticketsEnter(long userId) throws RemoteException {
        getBusinessModule().ticketsEnter(userId);
    }

    @Override
    public void enterIsVisibleApi(long userId) throws RemoteException {
        getBusinessModule().enterIsVisibleApi(userId);
    }

    @Override
    public void isPresetAdmin(long userId) throws RemoteException {
        getBusinessModule().isPresetAdmin(userId);
    }


    @Override
    public void getEnterpriseMeetingRoomInfo(String enterpriseId, boolean isGetSession, int pageIndex, int pageSize, String startTime,
                                             String endTime, String platform) throws RemoteException {
        // Paging, time range and platform are passed through unchanged; the module builds the
        // request.
        getBusinessModule().getEnterpriseMeetingRoomInfo(enterpriseId, isGetSession, pageIndex, pageSize, startTime,
                endTime, platform);
    }

    @Override
    public void scheduleMeeting(String token, long userId, ScheduleMeetingParams data) throws RemoteException {
        // The token and user id travel beside the ScheduleMeetingParams rather than inside it.
        getBusinessModule().scheduleMeeting(token, userId, data);
    }

    @Override
    public void getRecentSchedulerMeeting(String enterpriseId, String userId) throws RemoteException {
        getBusinessModule().getRecentSchedulerMeeting(enterpriseId, userId);
    }

    @Override
    public void enterpriseMerge() throws RemoteException {
        getBusinessModule().enterpriseMerge();
    }

    @Override
    public void meetingCharge(String enterpriseId) throws RemoteException {
        getBusinessModule().meetingCharge(enterpriseId);
    }

    @Override
    public void enterpriseCharge(String enterpriseId) throws RemoteException {
        getBusinessModule().enterpriseCharge(enterpriseId);
    }

    @Override
    public void enterpriseConfig(String rtcId) throws RemoteException {
        getBusinessModule().enterpriseConfig(rtcId);
    }

    @Override
    public void nationalActiveGift(long userId, String activityType) throws RemoteException {
        getBusinessModule().nationalActiveGift(userId, activityType);
    }

    @Override
    public void sacnLoginApi(String token, String platform) throws RemoteException {
        getBusinessModule().sacnLoginApi(token, platform);
    }

    @Override
    public void confirmOrCancelLogin(boolean grant, String token) throws RemoteException {
        getBusinessModule().confirmOrCancelLogin(grant, token);
    }

    @Override
    public void identifyCodeLogin(CodeLoginParams params) throws RemoteException {
        // identifyCodeLogin and anonymousPhoneVerify take the same CodeLoginParams type but reach
        // different module methods.
        getBusinessModule().identifyCodeLogin(params);
    }

    @Override
    public void anonymousPhoneVerify(CodeLoginParams params) throws RemoteException {
        getBusinessModule().anonymousPhoneVerify(params);
    }

    @Override
    public void registerAndLogin(RegistLoginParams params) throws RemoteException {
        // The AIDL name registerAndLogin maps to the module's registLogin.
        getBusinessModule().registLogin(params);
    }

    @Override
    public void reconnectPush() throws RemoteException {
        // Uses the module under PUSH_MODULE through getPushHelperModule, the same one
        // isPushConnected reads.
        getPushHelperModule().reconnectPush();
    }

    @Override
    public void isEnterprisePay(String enterpriseId) throws RemoteException {
        getBusinessModule().isEnterprisePay(enterpriseId);
    }

    @Override
    public boolean isMyCMRNumber(String cmrNumber) throws RemoteException {
        return getBusinessModule().isMyCMRNumber(cmrNumber);
    }

    @Override
    public void meetingControlIMSwitch(String meetingId, long userId) throws RemoteException {
        getBusinessModule().meetingControlIMSwitch(meetingId, userId);
    }

    @Override
    public void contentShareToApStart(String content) throws RemoteException {
        // The content string is passed through as is; contentShareToApUpdateParam below sends
        // later updates the same way, and contentShareToApStop ends the share.
        getCallModule().contentShareToApStart(content);
    }

    @Override
    public void contentShareToApStop() throws RemoteException {
        getCallModule().contentShareToApStop();
    }

    @Override
    public void scanningSignIn(ScanningSignParams params) throws RemoteException {
        getBusinessModule().scanningSign(params);
    }

    @Override
    public void sendUserActionAcceptIncomingCall() throws RemoteException {
        // The AIDL name sendUserActionAcceptIncomingCall maps to the module's
        // sendUserActionAcceptIncommingcall.
        getBusinessModule().sendUserActionAcceptIncommingcall();
    }

    @Override
    public void contentShareToApUpdateParam(String content) throws RemoteException {
        getCallModule().contentShareToApUpdateParam(content);
    }

    @Override
    public void callViewAppBackground() throws RemoteException {
        // The AIDL name callViewAppBackground maps to the call module's callViewAppBackGround.
        getCallModule().callViewAppBackGround();
    }

    @Override
    public void localLogout() throws RemoteException {
        // The local logout path, separate from logout, anonymousLogout and anonymousRemoteLogout.
        getBusinessModule().localLogOut();
    }

    @Override
    public void createEnterprise(EnterpriseParams enterprisePeams) throws RemoteException {
        getBusinessModule().createEnterprise(enterprisePeams);
    }

    @Override
    public List<DepartmentsMumber> queryMembersByGroupId(String groupGuId) throws RemoteException {
        return getBusinessModule().queryMembersByGroupId(groupGuId);
    }

    @Override
    public List<DepartmentsMumber> queryMembersByMemberId(String memberId) throws RemoteException {
        return getBusinessModule().queryMembersByMemberId(memberId);
    }

    @Override
    public AllDepartments getAllDepartments() throws RemoteException {
        // The AIDL name getAllDepartments maps to the module's queryContactDpNameBYDepartMentId.
        return getBusinessModule().queryContactDpNameBYDepartMentId();
    }

    @Override
    public void getPraiseList(long userId, int pageNum, int count) throws RemoteException {
        getBusinessModule().getPraiseList(userId, pageNum, count);
    }

    @Override
    public void getConferenceRankList(long userId, boolean isFrist) throws RemoteException {
        // isFrist is passed through as spelled.
        getBusinessModule().getConferenceRankList(userId, isFrist);
    }

    @Override
    public void praiseUpload(long praisedUserId, long praiserUserId) throws RemoteException {
        getBusinessModule().praiseUpload(praisedUserId, praiserUserId);
    }

    @Override
    public void getLatestPraise(long userId) throws RemoteException {
        getBusinessModule().getLatestPraise(userId);
    }

    @Override
    public void getWeekSummary(long userId) throws RemoteException {
        getBusinessModule().getWeekSummary(userId);
    }

    @Override
    public void messageFeedBack(long userId, String planItemId, int status) throws RemoteException {
        getBusinessModule().messageFeedBack(userId, planItemId, status);
    }

    @Override
    public void inProtectEnterpriseList(String enterpriseId) throws RemoteException {
        getBusinessModule().inProtectEnterpriseList(enterpriseId);
    }

    @Override
    public void thirdPartyPlay(String fileUid) throws RemoteException {
        getBusinessModule().thirdPartyPlay(fileUid);
    }

    @Override
    public void saveOrUpdateVodFile(VodFile vodFile) throws RemoteException {
        // The client's VodFile is handed to the module, which saves it or updates the stored one.
        getBusinessModule().saveOrUpdateVodFile(vodFile);
    }


    @Override
    public void enableLocalFD(boolean enable) throws RemoteException {
        getCallModule().enableLocalFD(enable);
    }

    @Override
    public void requestOperateRecord(int callIndex, String uri, String operation) throws RemoteException {
        // operation is passed through as a string for the call module to interpret.
        getCallModule().requestOperateRecord(callIndex, uri, operation);
    }

    @Override
    public void getNemoDeviceFolderData() throws RemoteException {
        getBusinessModule().getNemoDeviceFolderData();
    }

    @Override
    public void deleteShareCenterFolder(String shareItemId) throws RemoteException {
        getBusinessModule().deleteShareCenterFolder(shareItemId);
    }

    @Override
    public void updateShareCenterVideoName(String shareItemId, ShareFolderContactParams shareFolderContacParams) throws RemoteException {
        // The share item id and the contact params object both go to the module unchanged.
        getBusinessModule().updateShareCenterVideoName(shareItemId, shareFolderContacParams);
    }

    @Override
    public void epidemicGive(String number, long userId, String enterpriseId) throws RemoteException {
        getBusinessModule().epidemicGive(number, userId, enterpriseId);
    }

    @Override
    public void getMeetingCount(String number) throws RemoteException {
        getBusinessModule().getMeetingCount(number);
    }

    @Override
    public void getVodsCMRVideoList(long userId, int startIndex, int limit) throws RemoteException {
        getBusinessModule().getVodsCMRVideoList(userId, startIndex, limit);
    }

    @Override
    public void overMeeting(String meetingId, String callUri, String conferenceNo, String mpvc) throws RemoteException {
        getBusinessModule().overMeeting(meetingId, callUri, conferenceNo, mpvc);
    }

    @Override
    public void aggregationClienApi(long userId, String enterpriseId, String configType) throws RemoteException {
        getBusinessModule().aggregationClienApi( userId,  enterpriseId,  configType);
    }

    @Override
    public void imHasControlPwd(String meetingNumber) throws RemoteException {
        getBusinessModule().imHasControlPwd(meetingNumber);
    }

    @Override
    public void checkMeeingPwd(String meetingNumber, String pwd) throws RemoteException {
        getBusinessModule().checkMeeingPwd(meetingNumber, pwd);
    }

    @Override
    public void getChatPermission(String meetingId, String conferenceNo, String mpvc) throws RemoteException {
        getBusinessModule().getChatPermission( meetingId,  conferenceNo,  mpvc);
    }

    @Override
    public void sendInformation(int callIndex, List<String> participants, Information information) throws RemoteException {
        // Unlike the methods that cast their list to ArrayList, participants is passed as a plain
        // List, so any List type works here, including in-process.
        getCallModule().sendInformation(callIndex, participants, information);
    }

    @Override
    public void openExtraAudioSession(int groupId, boolean openDefault) throws RemoteException {
        // groupId and openDefault go to the audio module; closeExtraAudioSession below takes no
        // arguments.
        getAudioModule().openExtraAudioSession(groupId, openDefault);
    }

    @Override
    public void setHandsFree(boolean enabled) throws RemoteException {
        // Hands-free in the audio module, separate from setSpeakerphoneOn.
        getAudioModule().setHandsFree(enabled);
    }

    @Override
    public void queryEnterpriseConfig(String account) throws RemoteException {
        getBusinessModule().queryEnterpriseConfig(account);
    }

    @Override
    public void getShareFolderInfo() throws RemoteException {
        getBusinessModule().getShareFolderInfo();
    }

    @Override
    public void shareFolderIsVisible() throws RemoteException {
        getBusinessModule().shareFolderIsVisible();
    }

    @Override
    public void closeExtraAudioSession() throws RemoteException {
        getAudioModule().closeExtraAudioSession();
    }

    @Override
    public void getNewsMessage(long userId, String msgId) throws RemoteException {
        getBusinessModule().getNewsMessage(userId, msgId);
    }

    @Override
    public void entrance(String alias) throws RemoteException {
        getBusinessModule().entrance(alias);
    }

    @Override
    public void shareFolderContacts(ShareFolderContactParams shareFolderContacParams) throws RemoteException {
        // The AIDL name shareFolderContacts maps to the module's shareFolderToShare.
        getBusinessModule().shareFolderToShare(shareFolderContacParams);
    }

    @Override
    public void shareFolderVideoUrl(long favoriteId) throws RemoteException {
        getBusinessModule().shareFolderVideoUrl(favoriteId);
    }

    @Override
    public void getFolderCount(String nemoIds) throws RemoteException {
        getBusinessModule().getFolderCount(nemoIds);
    }

    @Override
    public void isBusinessOwnership(String enterpriseId) throws RemoteException {
        getBusinessModule().isBusinessOwnership( enterpriseId);
    }

    @Override
    public void getOperationGuideVideo(int startIndex, int limit) throws RemoteException {
        getBusinessModule().getOperationGuideVideo(startIndex, limit);
    }

    @Override
    public void guideAndExtensionVideoCount(int manualVersion, int distributorVersion) throws RemoteException {
        getBusinessModule().guideAndExtensionVideoCount(manualVersion, distributorVersion);
    }

    @Override
    public void extensionVideo(int startIndex, int limit) throws RemoteException {
        getBusinessModule().extensionVideo(startIndex, limit);
    }

    @Override
    public void shareFolderVideo(String name, String sort, String sortOrder, int startIndex, int limit, String url) throws RemoteException {
        // The name, sort field, sort order, paging and url are passed through unchanged.
        getBusinessModule().shareFolderVideo(name, sort, sortOrder, startIndex, limit, url);
    }

    @Override
    public void inviteIpcToMeeting(String conferenceNo, String enterpriseId, List<IpcFormListData> ipcList) throws RemoteException {
        // The IPC list is handed to the module as it arrived.
        getBusinessModule().inviteIpcToMeeting(conferenceNo, enterpriseId, ipcList);
    }

    /**
     * The call screen is up for this call. The call module keeps no state for the screen, so this
     * is only logged.
     */
    @Override
    public void setCallViewReady(int callIndex, boolean ready) throws RemoteException {
        L.i("RemoteServiceImpl", "setCallViewReady, callIndex:" + callIndex + ", ready:" + ready);
    }

    /**
     * The echo canceller setting the audio module reads when a call's audio starts.
     */
    @Override
    public void setAutoEchoCancel(boolean enabled) throws RemoteException {
        // Builds a new DebugPreferences on the application context for each call instead of going
        // through a module, so it does not depend on which modules are registered.
        new DebugPreferences(MobileApplication.getAppContext()).setAecEnabled(enabled);
    }
}
