// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private final List<String> commandArguments = new ArrayList<>();
    private long resultCode;

    public MiPushCommandMessage(String command, long resultCode, String... arguments) {
        this.command = command;
        this.resultCode = resultCode;
        commandArguments.addAll(Arrays.asList(arguments));
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
