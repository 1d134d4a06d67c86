package com.zaltatro.common.filemanager.downloadengine.entity;

import android.text.TextUtils;

/**
 * An HTTP proxy (carrier WAP gateway or system proxy) for the download engine.
 */
public class ProxyConfig {

    private final String host;
    private final int port;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isDirect() {
        return TextUtils.isEmpty(host) || port <= 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
