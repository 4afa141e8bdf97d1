// Stand-in for the Huawei HMS push agent (shipped as source by Huawei, not served by any registry): no HMS here.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** HMS Core is not installed: the connection fails with this code. */
    public static final int AGENT_CODE_NOT_INSTALLED = -1005;

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(AGENT_CODE_NOT_INSTALLED);
        }
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(AGENT_CODE_NOT_INSTALLED);
            }
        }
    }
}
