/*
 * The implementer supplies an operator code and a local ServerIp list, and receives response
 * strings and proxy-change notices.
 */
package com.zaltatro.framework.http.utils;

import com.zaltatro.framework.http.entity.ServerIp;

import java.util.List;

public interface ServerIpCallBack {
    int getOperators();

    List<ServerIp> getLocalServerIp();

    void updateServerIp(String response);

    void reportProxyChange();
}
