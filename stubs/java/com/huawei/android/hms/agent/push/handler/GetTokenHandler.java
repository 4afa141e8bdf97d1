// Stand-in for the Huawei HMS push agent (shipped as source by Huawei, not served by any registry): no HMS here.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
