/*
 * Holds one post image: its path (read from the url key by Gson), a size string, and cached width
 * and height. getW and getH fill w and h lazily from size while they are still 0.
 */
package com.dalvotix.client.community.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostImage implements Serializable {

    @SerializedName("url")
    protected String path;
    protected String size;
    protected int w;
    protected int h;
    protected String gif;

    public String getPath() {
        return path;
    }

    public String getGif() {
        return gif;
    }

    /**
     * For size 640x480, w becomes 640 and is kept. A size of two characters or fewer, or a
     * non-numeric part, leaves w at 0, so parsing is tried again on the next call.
     */
    public int getW() {
        if (w == 0) {
            if (TextUtils.isEmpty(size) || size.length() <= 2) {
                return w;
            }
            String[] arr = size.split("x");
            if (arr.length <= 0) {
                return w;
            }
            try {
                w = Integer.parseInt(arr[0]);
            } catch (Exception ex) {
            }
        }
        return w;
    }

    /**
     * Reads the part after the x. A size with no x throws on arr[1]; the exception is caught and h
     * stays at 0.
     */
    public int getH() {
        if (h == 0) {
            if (TextUtils.isEmpty(size) || size.length() <= 2) {
                return h;
            }
            String[] arr = size.split("x");
            if (arr.length <= 0) {
                return h;
            }
            try {
                h = Integer.parseInt(arr[1]);
            } catch (Exception ex) {
            }
        }
        return h;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }
}
