// Stand-in for the WeCom (WeWork) share SDK com.tencent.wework.api (not on any registry): WeCom is never installed here.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean sendMessage(WWBaseMessage message);
}
