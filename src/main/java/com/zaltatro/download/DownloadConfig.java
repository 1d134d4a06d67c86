/*
 * Abstract per-task settings that DownloadErrorCode reads: network type, headers, range support,
 * network availability, cmwap, block size and refresh interval. Being a NetworkMonitor, the same
 * object is also handed to HttpConfig.
 */
package com.zaltatro.download;

import java.util.Hashtable;

/**
 * 单个下载任务的配置：网络类型、块大小、线程数、是否断点续传、刷新间隔、请求头等
 */
public abstract class DownloadConfig implements NetworkMonitor {

    public abstract NetworkType getNetType();

    /** 每次读取的字节数 */
    public abstract int getBlockSize();

    public abstract int getTaskNum();

    /** true 时经 10.0.0.172 代理连接 */
    public abstract boolean isCmwap();

    /** 两次进度回调之间的最短间隔（毫秒） */
    public abstract long getRefreshInterval();

    /** 是否断点续传 */
    public abstract boolean isRange();

    public abstract boolean isBlock();

    public abstract int getBufferBlockNum();

    public abstract boolean isNetworkAvalid();

    /** 每个请求附带的头，null 表示没有 */
    public Hashtable<String, String> getRequestHeaders() {
        // When this returns null, DownloadErrorCode skips setHeaders, so whatever headers
        // HttpConfig already holds are kept.
        return null;
    }
}
