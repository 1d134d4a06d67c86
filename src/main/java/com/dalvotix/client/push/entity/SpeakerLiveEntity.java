package com.dalvotix.client.push.entity;

import java.io.Serializable;

/**
 * A big-horn (speaker) announcement about a live room, parsed by Gson from the "data" object of
 * a pushed horn (actionId 101, 102 or 105). content is HTML text shown in BigHornView, for
 * duration seconds (BigHornView uses 2 s when it is 0 or less).
 */
public class SpeakerLiveEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private int duration;

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }
}
