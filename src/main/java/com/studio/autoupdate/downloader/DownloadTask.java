/*
 * Holds one download job's key, source URL, save path, file name, size and state as plain mutable
 * fields, each with a getter and setter; nothing is checked or derived, so a new task has null
 * strings, size 0 and state 0 until its setters are called.
 */
package com.studio.autoupdate.downloader;

/**
 * 交给 DownloadManager 的一个下载任务：key、地址、保存路径、文件名、大小和状态
 */
public class DownloadTask {
    private int state;
    private String fileName;
    private String filePath;
    private long fileSize;
    private String key;
    private String url;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Stores whatever is given, negative values included.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
