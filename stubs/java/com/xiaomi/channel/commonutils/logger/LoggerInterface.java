/* Plain stand-in for the MiPush service (see com.xiaomi.mipush.sdk.MiPushClient): the logger type. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
