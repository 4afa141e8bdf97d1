/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent hand each incoming intent to api,
 * which calls back onReq for requests sent from WeChat and onResp for results of calls this app
 * made. A show-message request opens SplashActivity with the message's extra data as the intent
 * URI. Every response reports its outcome to BitmapLoader and closes this screen. api is only
 * created in onCreate, which Android runs before any onNewIntent on the same instance.
 */
package com.valvirex.dragoon.dev.wxapi;

import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.share.util.BitmapLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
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

    private String tag = WXEntryActivity.class.getSimpleName();
    private IWXAPI api;
    private DatabaseAccessor databaseAccessor;

    public WXEntryActivity() {
        databaseAccessor = new DatabaseAccessor();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.webchat_share_empty);
        // The false argument turns off the SDK's signature check; handleIntent then parses the
        // launching intent and calls onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        L.i(tag, "onReq req.getType=" + req.getType());
        // Only show-message requests are acted on; any other type is logged and ignored, and the
        // activity is not finished in that case.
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
        // Only ERR_OK sets true; denied, cancelled and every unlisted error code leave it false,
        // so ERR_USER_CANCEL reports a failed share.
        boolean shareSuccess = false;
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
        // Called for every response type, not just shares, and finish then closes the empty
        // layout.
        BitmapLoader.getInstance().onShareResult(shareSuccess);
        finish();
    }

    /**
     * 从微信获取消息后，转到指定页面
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        // On a null request or message a toast is shown and the method returns without finish, so
        // the activity stays open.
        if (null == showReq) {
            // 错误情况, 提示用为知道的错误
            L.i(tag, "goToShowMsg showReq is Null");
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

        // A messageExt that StringUtils.isEmpty treats as empty is replaced by "", so Uri.parse
        // never receives null.
        String messageExt = StringUtils.isEmpty(wxMsg.messageExt) ? "" : wxMsg.messageExt;
        L.i(tag, "goToShowMsg wxMsg=" + wxMsg + ",uri=" + messageExt);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setData(Uri.parse(messageExt));
        // finish after startActivity so that pressing back from SplashActivity does not return to
        // this empty screen.
        startActivity(intent);
        finish();
    }
}
