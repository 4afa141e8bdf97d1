package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ThreadedHandler;
import android.utils.UploadLogUtil;

import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.model.MeetingRoomInfo;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.IpcResponse;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.NationalResponse;
import com.valvirex.android.net.bean.OverMeetingResponse;
import com.valvirex.android.net.bean.RandomConfResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rx.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.NetworkState;
import com.google.gson.Gson;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.HttpException;

import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;

/**
 * Class represent inner communication between module
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

    private Context mContext;
    private ModuleContainer mContainer;
    private DatabaseAccessor mDBA;
    private ThreadedHandler mBusinessThread;
    private LocalConfigPreference localConfigPreference;

    private void handlerQueryConfig(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        // Only a 200 produces a reply; any other status is dropped without notifying the activity.
        if (msg.arg1 == 200) {
            respMsg.what = 5169;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    /**
     * Cleared by saveContactDataToDB while a contact import is in progress.
     */
    private boolean isCanInsert = true;
    private void handleAggreagationClient(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        respMsg.what = 5168;

        // The 5168 reply is always sent, but it carries the account status only on a 200 with a
        // non-null response and status; otherwise obj stays null.
        if (msg.arg1 == 200) {
            UIConfigModel response = (UIConfigModel) msg.obj;
            UIConfigModel.AccountStatus accountStatus;
            if (response != null) {
                accountStatus = response.getAccountStatus();
                if (accountStatus != null) {
                    respMsg.obj = accountStatus;
                }

                Map<String, String> uicustomization = response.getUicustomization();
                if (uicustomization != null) {
                    Set<String> keys = uicustomization.keySet();
                    // The key + "" concatenation turns a null key into the string "null" instead
                    // of failing.
                    for (String key:keys) {
                        // Null values are stored as "" so every key sent by the server is present
                        // after the update.
                        UiConfigPreferences.getInstance().putString3(key+"", uicustomization.get(key)==null ? "":uicustomization.get(key));
                    }
                }

                Map<String, String> enterpriseConfig = response.getEnterpriseConfig();
                if (enterpriseConfig != null) {
                    Set<String> keys = enterpriseConfig.keySet();
                    for (String key:keys) {
                        UiConfigPreferences.getInstance().putString3(key+"", enterpriseConfig.get(key)==null ? "":enterpriseConfig.get(key));
                    }
                }

                UIConfigModel.EOPCustomizedConfig eopCustomizedConfig = response.getEOPCustomizedConfig();
                if (eopCustomizedConfig != null) {
                    UiConfigPreferences.getInstance().putString3("showOperateGuide", String.valueOf(eopCustomizedConfig.isShowOperateGuide()));
                    UiConfigPreferences.getInstance().putString3("showService188", String.valueOf(eopCustomizedConfig.isShowService188()));
                    UiConfigPreferences.getInstance().putString3("showNotificationBellIcon", String.valueOf(eopCustomizedConfig.isShowNotificationBellIcon()));
                    UiConfigPreferences.getInstance().putString3("showShareScreenshotInMeeting", String.valueOf(eopCustomizedConfig.isShowShareScreenshotInMeeting()));
                    List<String> hideInviteTypeConfig = eopCustomizedConfig.getHideInviteTypeConfig();
                    // Old hide flags are cleared before the new list is written, so a type dropped
                    // from the server list stops being hidden. A null list therefore leaves
                    // nothing hidden.
                    UiConfigPreferences.getInstance().clearInviteTypeConfig();
                    if (hideInviteTypeConfig != null) {
                        UiConfigPreferences.getInstance().putString3("hideInviteTypeConfig", new Gson().toJson(eopCustomizedConfig.getHideInviteTypeConfig()));
                        for (int i = 0; i < hideInviteTypeConfig.size(); i++) {
                            // Each hidden type also gets its own key, so a single type can be
                            // checked without parsing the JSON. For example, the list ["a","b"]
                            // writes hideInviteTypeConfig_a=true and hideInviteTypeConfig_b=true.
                            UiConfigPreferences.getInstance().putString3("hideInviteTypeConfig"+ "_" + hideInviteTypeConfig.get(i), "true");
                        }
                    }
                }
                AppConfigPreference appConfigPreference = AppConfigPreference.getInstance();
                long userId = UrlManager.getUserId();
                // The per-key values above are written before this call, and the cached flag is
                // set after the entrance entries below, so moving this call changes which writes
                // happen before and after it.
                UiConfigPreferences.getInstance().reset();
                appConfigPreference.setUpgrade(userId, false);
                UIConfigModel.EntranceListBean entranceListBean = response.getEntranceList();
                if (entranceListBean != null) {
                    List<UIConfigModel.EntranceListBean.EntranceBean> entrance = entranceListBean.getEntrance();
                    // Only exact, case-sensitive flag matches are stored; entries with empty or
                    // unknown flags are skipped. A repeated flag overwrites the earlier entry.
                    if (entrance != null && entrance.size() > 0) {
                        for (UIConfigModel.EntranceListBean.EntranceBean entranceBean: entrance) {
                            if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("distributor")) {
                                UiConfigPreferences.getInstance().setDistributorEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("voucher")) {
                                UiConfigPreferences.getInstance().setVoucherEntrance(UrlManager.getUserId(), entranceBean);
                            } else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("training")) {
                                UiConfigPreferences.getInstance().setTrainingEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("manufacturer")) {
                                UiConfigPreferences.getInstance().setManufacturerEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("praise")) {
                                UiConfigPreferences.getInstance().setPraiseEntrance(UrlManager.getUserId(), entranceBean);
                            }else if (!TextUtils.isEmpty(entranceBean.getFlag()) && entranceBean.getFlag().equals("course")) {
                                UiConfigPreferences.getInstance().setMineTrainingEntrance(UrlManager.getUserId(), entranceBean);
                            }
                        }
                    }
                }
                // The cache is marked only after a non-null 200 response has been written in full.
                UiConfigPreferences.getInstance().setUiConfigCached(true);
            }
        }
        sendMessage2Activity(respMsg);


    }

    private void handleOverMeeting(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5164;
            respMsg.obj = (OverMeetingResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5165;
            // On failure, msg.obj must be non-null because toString is called on it. JSON-like
            // payloads are round-tripped through JSON into an OverMeetingResponse; anything else
            // is passed on as it is.
            if (StringUtils.isJsonLike(msg.obj.toString())) {
                respMsg.obj = JsonHelper.fromJson(JsonHelper.toJson(msg.obj), OverMeetingResponse.class);
            } else {
                respMsg.obj = msg.obj;
            }
            sendMessage2Activity(respMsg);
        }

    }


    private void handleMeetingHasPwd(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5173;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5174;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }


    private void handleCheckMeeingPwd(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5176;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5177;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }


    private void handleGetMeetingChatPermission(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5179;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5180;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleMeetingControlIm(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5182;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            // Success and failure share what 5182, so receivers must tell them apart by arg1.
            respMsg.what = 5182;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleInviteIpc(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        if (msg.arg1 == 200) {
            respMsg.what = 5205;
            respMsg.obj = (IpcResponse) msg.obj;
        } else {
            respMsg.what = 5206;
            respMsg.obj = msg.obj;
        }
        sendMessage2Activity(respMsg);
    }

    private void handleConfirmOrCancelLogin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        // Success is signalled by arg1 equal to 5099 itself, not by 200 as in the other handlers.
        if (msg.arg1 == 5099) {
            respMsg.what = 5099;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5100;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleScanLogin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;
        // Success is signalled by arg1 equal to 5096, not by 200.
        if (msg.arg1 == 5096) {
            respMsg.what = 5096;
            respMsg.obj = (RestResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5097;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleNationalActive(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5093;
            respMsg.obj = (NationalResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5094;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5094;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }
    private void handlePriceTickets(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5076;
            respMsg.obj = (TicketsBean) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5077;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5077;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleSuperAdmin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5071;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5072;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5072;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handlePresentAdmin(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5088;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5089;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5089;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleMeetingCharge(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5064;
            respMsg.obj = (MeetingChargeResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5065;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5065;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleScheduledMeetings(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5059;
            respMsg.obj = (RandomConfResponse) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            respMsg.what = 5060;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5060;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleGetEnterpriseMeetingInfo(Message msg) {
        Message respMsg = Message.obtain();
        respMsg.arg1 = msg.arg1;

        if (msg.arg1 == 200) {
            respMsg.what = 5056;
            respMsg.obj = (MeetingRoomInfo) msg.obj;
            sendMessage2Activity(respMsg);
        } else if (msg.arg1 == 204) {
            // A 204 is reported with the success what but without a typed body; obj may be null.
            // Only other codes use 5057.
            respMsg.what = 5056;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        } else {
            respMsg.what = 5057;
            respMsg.obj = msg.obj;
            sendMessage2Activity(respMsg);
        }
    }

    private void handleGetNC20DeviceInfo(Message msg) {
		Message respMsg = Message.obtain();
		respMsg.arg1 = msg.arg1;
		
		if (msg.arg1 == 200) {
	         respMsg.what = 5042;
	         respMsg.obj = (NC20Response) msg.obj;
	         
	         sendMessage2Activity(respMsg);
	     }else if (msg.arg1 == 204) {
             // 204 is treated as success here, with an untyped obj, while other non-200 codes map
             // to 5041.
             respMsg.what = 5042;
             respMsg.obj = msg.obj;
             
             sendMessage2Activity(respMsg);
         } else {
	    	 respMsg.what = 5041;
	         respMsg.obj = msg.obj;
	         sendMessage2Activity(respMsg);
	     }
	}
	
	private void handleBindNC20DeviceEnterprise(Message msg) {
		 Message respMsg = Message.obtain();
		 respMsg.arg1 = msg.arg1;
	     if (msg.arg1 == 200) {
	         respMsg.what = 5044;
	         respMsg.obj = (NC20Response) msg.obj;
	         
	         sendMessage2Activity(respMsg);
	     }else if (msg.arg1 == 204) {
             // Same 204 handling as the device-info lookup: 5044 with an untyped obj, and 5045
             // otherwise.
             respMsg.what = 5044;
             respMsg.obj = msg.obj;
             
             sendMessage2Activity(respMsg);
         } else {
	    	 respMsg.what = 5045;
	         respMsg.obj = msg.obj;
	         sendMessage2Activity(respMsg);
	     }		
	}

    private void sendUserActionAcceptIncommingcall(){
    	L.i("BMP", "sendUserActionAcceptIncommingcall");
    	Message msg = Message.obtain();
    	msg.what = 5034;
    	sendMessage2Activity(msg);	
    }
    
    private void noticeNewsMessage(Message msg){
    	Message respMsg = Message.obtain();
    	respMsg.what = 5036;
    	// arg1 and obj are passed through unchanged under what 5036.
    	respMsg. arg1 = msg.arg1;
    	respMsg. obj = msg.obj;
		sendMessage2Activity(respMsg);
    }
    
    private void noticeEndMeeting(){
    	L.i("BMP", "noticeEndMeeting");
    	Message msg = Message.obtain();
    	msg.what = 5031;
    	sendMessage2Activity(msg);
    }


    public void getServerConfig(boolean force, boolean isShowCheckVersionState) {
        // The fetch result is delivered to mBusinessThread.
        AccountManager.getInstance().fetchServerConfig(force, isShowCheckVersionState, mBusinessThread);
    }

    public void getServerConfig(boolean force, boolean isShowCheckVersionState, boolean break_tunnel_gt) {
        AccountManager.getInstance().fetchServerConfig(force,isShowCheckVersionState, break_tunnel_gt, mBusinessThread);
    }

    private void handlegetCopyLinkContent(Message msg){
        // The caller must put "vcnumber" and "expiredTime" in the message data.
        String conferencecode = (String) msg.getData().get("vcnumber");
        String expiredTime = msg.getData().getString("expiredTime");
        MeetingManager.getInstance().getCopyLinkContent(conferencecode,expiredTime);
    }

    private void handleCustomizationData(Message msg) {
        if (msg.arg1 == 200) {
            Gson gson = new Gson();
            Map<String, Object> map = new HashMap();
            // Gson reads untyped JSON numbers as Double, so {"size":1} is stored as the string
            // "1.0". Null values are stored as "".
            map = gson.fromJson(JsonHelper.toJson(msg.obj), map.getClass());
            if (map != null) {
                Set<String> keys = map.keySet();
                for (String key:keys) {
                    UiConfigPreferences.getInstance().putString3(key+"", map.get(key)==null ? "":map.get(key).toString());

                }
                UiConfigPreferences.getInstance().setUiConfigCached(true);
            }
            // 5018 is sent only after a 200 response, even when the parsed map is null; other
            // status codes send nothing.
            sendMessage(5018, null);

        }
    }
    private void handleCreateEnterpriseResponse(Message msg){
        Message respMsg = Message.obtain();
        respMsg.what = 5035;
        respMsg.arg1 = msg.arg1;
        respMsg.obj = msg.obj;
        sendMessage2Activity(respMsg);

    }

    private void saveContactDataToDB(final int enterPriseId, final String filePath) {
        L.i("BMP", "savaContactDataToDB called");
        // Stays false while the upload and database insert run. It goes back to true on exception,
        // on HTTP error, and at the end of onNext.
        isCanInsert = false;
        // The id is read once, before the async work, so the insert state below is recorded for
        // the user who started the upload. The login user must be non-null here.
        final long logonUserId = mDBA.getLoginUser().getId();
        RestManager.getInstance().uploadFileWithPath(enterPriseId, filePath, ContactFileManager.getInstance().getContactDir())
                .c(Schedulers.b())
                .u(new SaveContactFunction(this, mDBA, logonUserId))
                .a(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Integer>("getEnterpriseContactAllData") {

                    @Override
                    public void onException(Throwable e) {
                        L.i("BMP", "savaContactDataToDB 插入失败。。。");
                        isCanInsert = true;
                        ContactStatePreferences.getInstance().setInsertData(logonUserId, false);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String message, boolean cancel) {
                        super.onHttpError(httpException, message, cancel);
                        isCanInsert = true;
                        ContactStatePreferences.getInstance().setInsertData(logonUserId, false);

                    }

                    @Override
                    public void onNext(Integer code, boolean fromCache) {
                        super.onNext(code, fromCache);
                        L.i("BMP", "code:" + code);
                        // Result codes: 0 means inserted, so 5013 is sent and the insert state is
                        // marked; 1 sends 5184; 1011 is re-posted as 5019 through sendMessage.
                        // Every other code is only logged.
                        if (code == 0) {
                            Message respMsg = Message.obtain(null, 5013);
                            sendMessage2Activity(respMsg);
                            // If the login user is gone by now, the method returns here, so the
                            // isCanInsert reset and the 5054 message below are not reached for
                            // this code.
                            if (mDBA.getLoginUser() == null) {
                                return;
                            }
                            ContactStatePreferences.getInstance().setInsertData(logonUserId, true);

                        } else if (code == 1) {
                            Message respMsg = Message.obtain(null, 5184);
                            sendMessage2Activity(respMsg);

                        } else if (code == 1011){
                            sendMessage(5019, null);

                        }else if (code == 1013){
                            L.i("BMP", "not handle code 1013");
                        }else{
                            L.i("BMP", "not handle code 1013");
                        }
                        // 5054 is sent for every code that reaches this point, after the
                        // code-specific message.
                        isCanInsert = true;
                        Message respMsg = Message.obtain(null, 5054);
                        sendMessage2Activity(respMsg);
                    }




                });
    }

    private void handleWebSocketMsg(Message msg) {
        String wsMsg = (String) msg.obj;
        L.i("BMP", "web msg = " + wsMsg);
        // Matching is a substring test on the raw text, so any message containing the token marks
        // the stored profile as validated. The stored login response and its profile must be
        // non-null.
        if (wsMsg !=null && wsMsg.contains("VALIDATE_ENVNT_MAIL_SUCCESS")){
            LoginResponse response = getDbAccessor().getLoginResponse();
            response.getUserProfile().setValidate(true);
            getDbAccessor().saveLoginResponse(response, false);
        }

    }

    /**
     * 网络变化处理
     * @param msg
     */
    private void handleNetworkChange(Message msg) {
        NetworkState networkState = (NetworkState)msg.obj;
        boolean needLogin = mDBA.checkNeedLogin();
        // Nothing happens while the network is inactive or a login is still required.
        if (networkState.isActive() && !needLogin) {
            if (networkState.getType() == NetworkState.NetworkType.MOBILE) {
                // Save-net mode follows the user preference only on mobile data; on every other
                // network type it is forced off. It is set before sendProvision so the provision
                // carries the current value.
                setSaveNetMode2Provision(localConfigPreference.isSaveNetMode());
            } else {
                setSaveNetMode2Provision(false);
            }

            sendProvision();
            // The debug log is sent only over WIFI, and only when
            // UploadLogUtil.isUploadfromNconsole is true.
            if (networkState.getType() == NetworkState.NetworkType.WIFI && UploadLogUtil.isUploadfromNconsole()) {
                replyDebugLog(UploadLogUtil.UploadType.UploadTypeLog);
            }
        }
    }

    private void updateBadge() {
        // The manufacturer check ignores case; on Xiaomi devices the badge count is not pushed.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            // The count comes from the database on each call.
            updateBadge(mDBA.getDeskTopBadgeCount());
        }
    }

    private void updateBadge(int badgeCount) {
        DeskTopNotifyUtil.updateBadgeCount(mContext, badgeCount);
    }

    private void onAudioDisabled(Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleTmpKey(final Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleAddCircleMember(Message msg) {
        sendMessage2Activity(msg);
    }

    private void handleAlbumUploading(Message msg) {
        if (msg.arg1 == 200) {
            NemoCircleOptRestData nemoCircleOptRestData = (NemoCircleOptRestData) msg.obj;
            if (nemoCircleOptRestData != null) {
                // Only "user" members update the local circle link; the member type must be
                // non-null. The incoming message is forwarded to the activity whatever the status.
                if (nemoCircleOptRestData.getMemberType().equalsIgnoreCase("user")) {
                    UserProfile userProfile = mDBA.getContactById(nemoCircleOptRestData.getMemberId());
                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(userProfile);
                    //反查所属Circle
                    List<NemoCircle> circles = mDBA.queryNemoCircleByDeviceId(nemoCircleOptRestData.getNemoId());
                    for (NemoCircle nemoCircle : circles) {
                        // The first circle whose device id matches is linked; if none matches, the
                        // circle is left unset.
                        if (nemoCircle.getNemo().getId() == nemoCircleOptRestData.getNemoId()) {
                            userNemoCircle.setCircle(nemoCircle);
                            break;
                        }
                    }
                    // 反查rules
                    for (CommunityRules rules : nemoCircleOptRestData.getRules()) {
                        // If several privacy rules are present, the last one wins.
                        if (rules.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rules.getAuthValue());
                        }
                    }
                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

        }
        sendMessage2Activity(msg);
    }


    private void handleCDRResult(Message msg) {
        // The message is copied before routing, so the call module gets its own instance rather
        // than the one this dispatch is handling.
        Message cdrMsg = Message.obtain(msg);

        mContainer.routeMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.CALL_MODULE, cdrMsg);

    }

}
