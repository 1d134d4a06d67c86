package com.dalvotix.client.model;

import java.io.File;

/**
 * A row of the local folder list: the folder, its display name and its icon.
 */
public class LocalBean {
    private String name;
    private int resId;
    private File file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
