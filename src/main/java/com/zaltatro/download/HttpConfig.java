package com.zaltatro.download;

import java.util.Hashtable;

/**
 * HTTP下载相关配置
 */
final class HttpConfig {
    private static HttpConfig instance;
    private int retryCount;
    private int bufferSize;//缓冲区大小
    private boolean resumeEnabled;//是否支持断点续传
    private boolean wifiOnly;//仅WIFI模式
    private NetworkType networkType;
    private boolean debugEnabled;
    private long lastUpdateTime;
    private int maxConnections;
    private NetworkMonitor networkMonitor;
    private Hashtable<String, String> headers;
    private boolean keepAlive;

    /**
     * Lazy, synchronized singleton. Every field keeps its Java default (0, false, null) until set.
     */
    public static synchronized HttpConfig getInstance() {
        if (instance == null) {
            instance = new HttpConfig();
        }
        return instance;
    }

    /**
     * 重试次数
     *
     * @return
     */
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @return the bufferSize
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * @param bufferSize the bufferSize to set
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * 是否支持断点续传
     *
     * @return the resumeEnabled
     */
    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    /**
     * @param resumeEnabled true 支持断点续传
     */
    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    /**
     * 仅WIFI模式
     *
     * @return the wifiOnly
     */
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * @param wifiOnly the wifiOnly to set
     */
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /**
     * @return the network
     */
    public NetworkType getNetworkType() {
        // A null value is not WIFI, so HttpFetcher then uses the longer 20 s timeouts.
        return networkType;
    }

    /**
     * @param networkType the network to set
     */
    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * @return the debugEnabled
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * @param debugEnabled the debugEnabled to set
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * @param lastUpdateTime the lastUpdateTime to set
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * @return the lastUpdateTime
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 最大并发数
     */
    public int getMaxConnections() {
        return maxConnections;
    }

    /**
     * @param maxConnections the maxConnections to set
     */
    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    /**
     * 当前网络状态
     *
     * @return
     */
    public boolean isNetworkAvailable() {
        // With no monitor set, the network counts as available, so nothing is blocked before a
        // monitor is registered.
        if (networkMonitor != null) {

            return networkMonitor.isNetworkAvalid();

        } else {

            return true;

        }
    }

    public void setNetworkMonitor(NetworkMonitor monitor) {

        this.networkMonitor = monitor;

    }

    public Hashtable<String, String> getHeaders() {

        return headers;
    }

    /**
     * The table is stored as given, not copied. HttpFetcher applies every entry to each new
     * connection. Hashtable rejects null keys and values.
     */
    public void setHeaders(Hashtable<String, String> headers) {

        this.headers = headers;
    }
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
