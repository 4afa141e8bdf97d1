// Stand-in for the Xiaomi MiPush SDK (vendor repository only, not on Maven Central): no Xiaomi push service here.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
