/*
 * All six values are set once in the constructor and only read through getters afterwards. The
 * urls array is stored and returned as passed, without a copy.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * A file to download: its key, target path, source URLs, hash, extension and size.
 */
public class DownloadEntity {

    private final String key;
    private final String filePath;
    private final String[] urls;
    private final String fileHash;
    private final String extName;
    private final long fileSize;

    /**
     * fileSize comes third, before urls, which differs from the getters' order; DownloadTask
     * passes its arguments in this order.
     */
    public DownloadEntity(String key, String filePath, long fileSize, String[] urls, String fileHash,
                          String extName) {
        this.key = key;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.urls = urls;
        this.fileHash = fileHash;
        this.extName = extName;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getExtName() {
        return extName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
