/*
 * A plain holder filled through setters. No constructor sets a field, so until set the size is 0,
 * isFile is false, and name and path are null.
 */
package com.zaltatro.framework.upload.provider;

/**
 * 选择上传文件时列表中的一项：文件或目录。目录的 size 为其子项数（返回上级项为 -1）。
 */
public class UploadFileItem {
    private String name;
    private String path;
    private long size;
    /**
     * Resource id of the list icon; 0 until set.
     */
    private int iconRes;
    private boolean isFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }
}
