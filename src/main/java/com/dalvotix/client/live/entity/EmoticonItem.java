package com.dalvotix.client.live.entity;

/**
 * One cell of a comment input's emoticon grid: id is the drawable name ("fanxing_m_delete" for
 * the delete key), label the text inserted for it.
 */
public class EmoticonItem {
    public String id;
    public String label;

    public EmoticonItem(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
