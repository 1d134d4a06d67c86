package com.dalvotix.client.live_audio.entity;

/**
 * One condition of an application rule list (musician or naughty-center), read with Gson: its text and value, 0 when not met.
 */
public class RuleEntity {
    private String text;
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
