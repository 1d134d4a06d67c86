/*
 * Holds the identity and progress of one download; only classes in this package can change its
 * byte counts.
 */
package com.studio.autoupdate.core;

/**
 * 一个下载任务的状态：key、地址、保存路径、已下载和总大小
 */
public class DownloadTask {
    private final String key;
    private final String url;
    private final String filePath;
    /**
     * Volatile, so another thread polling progress sees the latest values written by the download
     * thread.
     */
    private volatile long downloaded;
    private volatile long total;
    private int sequence;

    public DownloadTask(String key, String url, String filePath, long total) {
        this.key = key;
        this.url = url;
        this.filePath = filePath;
        this.total = total;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /**
     * Package-private, so only the downloading code in this package updates progress.
     */
    void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getTotal() {
        return total;
    }

    void setTotal(long total) {
        this.total = total;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
