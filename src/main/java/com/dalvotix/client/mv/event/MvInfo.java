/*
 * Public, mutable holder that pairs a numeric type with a title and a URL.
 */
package com.dalvotix.client.mv.event;

public class MvInfo {
    public String url;
    public String title;
    public int type;

    public MvInfo(int type, String title, String url) {
        this.type = type;
        this.url = url;
        this.title = title;
    }
}
