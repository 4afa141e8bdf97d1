// Stand-in for the DingTalk share SDK com.android.dingtalk.share.ddsharemodule (ddsharesdk, not served): DingTalk is never installed here.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();

    boolean sendReq(BaseReq req);
}
