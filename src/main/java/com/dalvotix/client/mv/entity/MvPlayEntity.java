package com.dalvotix.client.mv.entity;

import java.io.Serializable;

/**
 * One quality of an MV's play addresses (mv/play), parsed with Gson: its title (the quality
 * name), url, backup url and file size in bytes.
 */
public class MvPlayEntity implements Serializable {

    private String title;
    private String url;
    private String backup_url;
    private String size;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackup_url() {
        return backup_url;
    }

    public void setBackup_url(String backup_url) {
        this.backup_url = backup_url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
