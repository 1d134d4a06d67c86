/*
 * Holds a downloaded and a total byte count, both fixed in the constructor. A fraction done
 * computed from them needs a guard for a total of zero.
 */
package com.zaltatro.common.filemanager.downloadengine;

/**
 * A download's progress in bytes.
 */
public class DownloadStatusInfo {

    private long downloadedSize;
    private long totalSize;

    public DownloadStatusInfo(long downloadedSize, long totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "DownloadStatusInfo{downloaded=" + downloadedSize + ", total=" + totalSize + "}";
    }
}
