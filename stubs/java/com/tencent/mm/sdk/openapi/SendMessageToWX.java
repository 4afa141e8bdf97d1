// Stand-in for the old WeChat SDK com.tencent.mm.sdk (libammsdk, not served): a thin adapter over the served WeChat open SDK com.tencent.mm.opensdk.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    /** Carries an old-API message; WeChat receives it as the open SDK's request. */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        public static final int WXSceneTimeline = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;

        public WXMediaMessage message;
        public int scene;

        private com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req toOpenSdk() {
            com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
            req.transaction = transaction;
            req.openId = openId;
            req.message = message == null ? null : message.toOpenSdk();
            req.scene = scene;
            return req;
        }

        @Override
        public int getType() {
            return toOpenSdk().getType();
        }

        @Override
        public boolean checkArgs() {
            return message != null && toOpenSdk().checkArgs();
        }

        @Override
        public void toBundle(Bundle bundle) {
            toOpenSdk().toBundle(bundle);
        }
    }
}
