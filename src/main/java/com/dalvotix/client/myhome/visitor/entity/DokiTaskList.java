/*
 * Holds one group's header fields and its tasks as a plain bean with getters and setters and no
 * logic.
 */
package com.dalvotix.client.myhome.visitor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of fan-support (doki) tasks: its title text, icon, rule, page size and tasks.
 */
public class DokiTaskList implements Serializable {
    private String text;
    private String icon;
    private String rule;
    private int pageSize;
    /**
     * Null until set; getData returns this same list, not a copy, so changes made through it show
     * up in the group.
     */
    private ArrayList<DokiTaskInfo> data;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public ArrayList<DokiTaskInfo> getData() {
        return data;
    }

    public void setData(ArrayList<DokiTaskInfo> data) {
        this.data = data;
    }
}
