/*
 * Holds the state of one download: the key, URL and target path are fixed at construction, while
 * status, byte counts and error code are volatile, so values written by download callbacks on one
 * thread are seen by readers on other threads.
 */
package com.zaltatro.svedit.backgroundmusic.download.entity;

/**
 * One download of the file manager. Status: 1 completed, 2 waiting, 3 error, 4 failed or
 * cancelled, 5 downloading.
 */
public class DownloadItem {
    private final String key;
    private final String url;
    private final String filePath;
    private volatile int status;
    private volatile long downloadedSize;
    private volatile long totalSize;
    private volatile int errorCode;

    public DownloadItem(String key, String url, String filePath) {
        this.key = key;
        this.url = url;
        this.filePath = filePath;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The two sizes are written one after the other, not as one step, so a reader between the
     * writes can see the new downloadedSize with the old totalSize.
     */
    public void setSizes(long downloadedSize, long totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
