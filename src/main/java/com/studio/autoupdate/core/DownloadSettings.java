/*
 * Holds the connect and read timeouts for downloads: 15 and 20 seconds.
 */
package com.studio.autoupdate.core;

/**
 * 下载连接参数（毫秒）
 */
public class DownloadSettings {
    private int connectTimeout = 15000;
    private int readTimeout = 20000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
