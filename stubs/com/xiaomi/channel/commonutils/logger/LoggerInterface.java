// Stand-in for the Xiaomi push SDK (not served; push service): only the members this project calls.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
