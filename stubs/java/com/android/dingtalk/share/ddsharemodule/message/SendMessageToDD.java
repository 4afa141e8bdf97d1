// Stand-in for the DingTalk share SDK com.android.dingtalk.share.ddsharemodule (ddsharesdk, not served): DingTalk is never installed here.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {
    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;
    }
}
