/*
 * All four values are set together in the constructor and can only be read afterwards, since there
 * are getters but no setters. toString prints all four for logging.
 */
package com.zaltatro.common.filemanager.downloadengine;

/**
 * A download's state change (see DownloadState), its error code and its progress in bytes.
 */
public class DownloadStateInfo {

    private int state;
    private int errorCode;
    private long downloadedSize;
    private long totalSize;

    /**
     * state takes a DownloadState code, e.g. 5 when the download succeeded or 6 when it failed.
     */
    public DownloadStateInfo(int state, int errorCode, long downloadedSize, long totalSize) {
        this.state = state;
        this.errorCode = errorCode;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "DownloadStateInfo{state=" + state + ", errorCode=" + errorCode + ", downloaded="
                + downloadedSize + ", total=" + totalSize + "}";
    }
}
