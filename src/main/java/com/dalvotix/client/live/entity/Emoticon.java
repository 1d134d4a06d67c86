package com.dalvotix.client.live.entity;

/**
 * One cell of an emoticon grid: the drawable name it is drawn from and the code written into the
 * text for it ("fanxing_m_delete" names the delete key).
 */
public class Emoticon {
    public String name;
    public String code;

    public Emoticon(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
