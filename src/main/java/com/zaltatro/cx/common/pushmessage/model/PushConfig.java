/*
 * Serializable holder for one push item's settings: id, enabled flag, title, content, url, image
 * url and action. The id is fixed by the constructor, because its setter is private; the other
 * fields can be changed afterwards through their setters.
 */
package com.zaltatro.cx.common.pushmessage.model;

import java.io.Serializable;

public class PushConfig implements Serializable {

    private String title;
    private String content;
    private String url;
    private int id;
    private boolean enabled;
    private String imageUrl;
    private String action;

    /**
     * Content, url, imageUrl and action start out null until their setters are called.
     */
    public PushConfig(int id, boolean enabled, String title) {
        this.setId(id);
        this.setEnabled(enabled);
        this.setTitle(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
