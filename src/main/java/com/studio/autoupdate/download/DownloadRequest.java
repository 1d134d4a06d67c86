/*
 * Carries the fields of one download request as a plain bean: key, sequence, url, folder, file
 * name and size. Every field starts as null or 0. The getters and setters do no checks, so null or
 * empty values pass through unchanged.
 */
package com.studio.autoupdate.download;

/**
 * 提交给 DownloadManager 的一个下载请求
 */
public class DownloadRequest {
    private String key;
    private int sequence;
    private String url;
    private String dir;
    private String name;
    private long size;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }
}
