// Stand-in for the old WeChat SDK com.tencent.mm.sdk (libammsdk, not served): a thin adapter over the served WeChat open SDK com.tencent.mm.opensdk.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
