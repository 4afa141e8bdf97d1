// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final Map<String, String> extra = new HashMap<>();
    private String topic;
    private String alias;
    private String userAccount;
    /** Shown in the notification bar (else a pass-through message). */
    private boolean notified;

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
