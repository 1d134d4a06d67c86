/*
 * Holds one menu entry's id, title, description, image resource, enabled and visibility flags and
 * an optional typed tag, and acts as its own click listener, forwarding clicks to the
 * OnItemClickListener given at construction. Equality and hashing use only the id.
 */
package com.dalvotix.client.dialog.entity;

import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 菜单Item实体
 */
public class MenuItem<T> implements View.OnClickListener{
    private String              title;
    private String description;
    private int                      id;
    private int                      imageId;
    /**
     * New items start disabled and hidden (View.GONE) until setEnabled and setVisibility change
     * them.
     */
    private boolean                  enabled    = false;
    private OnItemClickListener      listener;
    private T                        tag;
    private int                      visibility = View.GONE;

    public MenuItem(@ContentId int id, String title, int imageId, OnItemClickListener listener) {
        this.title = title;
        this.id = id;
        this.imageId = imageId;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this so the title and image can be set in one chain, e.g.
     * item.setTitle(t).setImageId(r).
     */
    public MenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getImageId() {
        return imageId;
    }

    public MenuItem setImageId(int imageId) {
        this.imageId = imageId;
        return this;
    }

    /**
     * Passes the clicked view and this item to the listener; with no listener the click does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, this);
        }
    }

    public T getTag() {
        return tag;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Two items with the same id are equal even if their title, image or tag differ, so contains
     * or indexOf on a list match by id; a subclass instance never equals a plain MenuItem because
     * the classes must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MenuItem that = (MenuItem) o;

        return id == that.id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public  interface OnItemClickListener{
        /**
         * 点击一个Item的时候
         *
         * @param view 被点击的视图
         * @param item 目标Item实体
         */
        void onItemClick(View view , MenuItem item);
    }

    @Override
    public String toString() {
        return "MenuItem{" + "mTextString='" + title + '\'' + ", id=" + id + ", mImageId=" + imageId + ", enabled="
            + enabled + ", mListener=" + listener + ", tag=" + tag + '}';
    }

    /**
     * Hashes the id alone, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Source retention only: the marker on the constructor's id parameter is dropped at compile
     * time and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentId {
    }

}
