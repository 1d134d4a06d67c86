/*
 * Stores download progress per key, so that a download can resume later.
 */
package com.studio.autoupdate.core;

/**
 * 下载记录的持久化：保存进度，供断点续传时查询
 */
public interface DownloadOperator {
    /** 记录的已下载字节数，没有记录时为 -1 */
    long queryDownloaded(String key);

    void update(String key, String url, String filePath, long downloaded, long total);

    void delete(String key);
}
