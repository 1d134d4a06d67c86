/*
 * Collects one download task's settings through setters; of these, only the cache type can be read
 * back, through getMode. Nothing is checked when a value is set, so each field keeps its Java
 * default (0 or null) until its setter is called.
 */
package com.zaltatro.download.config;

/**
 * 一个下载任务的参数：文件路径、名称、大小、缓存类型、缓冲区大小、线程数、重试次数和记录 key
 */
public class DownloadConfigBuilder {
    private int cacheType;
    private String filePath;
    private String fileName;
    private long fileSize;
    private int bufferSize;
    private int blockSize;
    private int threadCount;
    private int retryCount;
    private String key;

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * 下载模式，即缓存类型（1 为边下边播）
     */
    public int getMode() {
        // Returns the value last given to setCacheType, or 0 if it was never called.
        return cacheType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }


    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }


    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    public void setKey(String key) {
        this.key = key;
    }

}
