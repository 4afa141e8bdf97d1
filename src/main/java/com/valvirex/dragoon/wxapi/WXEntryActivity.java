/*
 * Receives WeChat OpenSDK callbacks: onCreate and onNewIntent pass each intent to api, which calls
 * onReq for requests from WeChat and onResp for results of calls this app made. A show-message
 * request opens SplashActivity with the message's extra data as its URI. A login authorization
 * response forwards the returned code to a login screen, chosen by the response's state string or
 * else by the stored login source. Every response then reports its outcome to BitmapLoader and the
 * activity finishes.
 */
package com.valvirex.dragoon.wxapi;

import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.activity.login.VerificationLoginActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.share.util.BitmapLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

/**
 * 作用：接收微信请求和返回结果
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private String tag = "wXEntryActivity";
    private IWXAPI api;
    private DatabaseAccessor databaseAccessor;


    public WXEntryActivity() {
        databaseAccessor = new DatabaseAccessor();

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.webchat_share_empty);

        // The false argument turns off the SDK's signature check; handleIntent dispatches
        // synchronously to onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        L.i(tag, "onReq req.getType=" + req.getType());
        // Request types other than show-message are logged and dropped without finishing the
        // activity.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        L.i(tag, "onReq req.getType=" + resp.getType());
        boolean shareSuccess = false;
        // Only ERR_OK counts as success; denied, cancelled and unlisted codes all leave
        // shareSuccess false.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                shareSuccess = false;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                shareSuccess = false;
                break;
            case BaseResp.ErrCode.ERR_OK:
                shareSuccess = true;
                break;
            default:
                break;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast relies on the type check above; SendAuth.Resp carries the authorization
            // code and the state string sent with the request.
            SendAuth.Resp resp1 = (SendAuth.Resp) resp;
            String code = resp1.code;
            String state = resp1.state;
            Intent intent = null;
            // The state picks the screen: "wechat_jalrovik_login_sms" opens
            // VerificationLoginActivity and "wechat_jalrovik_login" opens LoginActivity. For
            // example, a null state with stored loginFrom "accountPwdLogin" falls through to
            // LoginActivity.
            if (StringUtils.isNotEmpty(state) && state.equals("wechat_jalrovik_login_sms")) {
                intent = new Intent(this, VerificationLoginActivity.class);
            } else if (StringUtils.isNotEmpty(state) && state.equals("wechat_jalrovik_login")) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                // Fallback when state is empty or unrecognised. If loginFrom matches neither
                // value, intent stays null and the code is not passed on.
                String loginFrom = UserConfigPreferences.getInstance().getLoginFrom();
                if ("accountPwdLogin".equals(loginFrom)) {
                    intent = new Intent(this, LoginActivity.class);
                } else if ("verificationCodeLogin".equals(loginFrom)) {
                    intent = new Intent(this, VerificationLoginActivity.class);
                }
            }
            if (intent != null) {
                // The target screen reads the code under the "code" extra; the log notes only that
                // a code arrived, not its value.
                intent.putExtra("code", code);
                L.i("auth --- code received");
                startActivity(intent);
            }
        }
        // Auth responses also reach onShareResult, using the same errCode-based flag.
        BitmapLoader.getInstance().onShareResult(shareSuccess);
        finish();
    }


    /**
     * 从微信获取消息后，转到指定页面
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        if (null == showReq) {
            // 错误情况, 提示用为知道的错误
            L.i(tag, "goToShowMsg showReq is Null");
            // The toast is shown and the method returns without finish, so the activity stays open
            // on its empty layout.
            ToastHelper.showToast(this, getString(R.string.unknown_error), Toast.LENGTH_LONG);
            return;
        }
        WXMediaMessage wxMsg = showReq.message;
        if (null == wxMsg) {
            // 错误情况, 提示用为知道的错误
            L.i(tag, "goToShowMsg wxMsg is Null");
            ToastHelper.showToast(this, getString(R.string.unknown_error), Toast.LENGTH_LONG);
            return;
        }

        // Empty messageExt becomes "", so Uri.parse is never handed null.
        String messageExt = StringUtils.isEmpty(wxMsg.messageExt) ? "" : wxMsg.messageExt;
        L.i(tag, "goToShowMsg wxMsg=" + wxMsg + ",uri=" + messageExt);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setData(Uri.parse(messageExt));
        startActivity(intent);
        finish();
    }
}
