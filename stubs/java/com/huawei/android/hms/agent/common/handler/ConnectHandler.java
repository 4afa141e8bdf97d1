// Stand-in for the Huawei HMS push agent (shipped as source by Huawei, not served by any registry): no HMS here.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
