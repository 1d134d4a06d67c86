/*
 * Holds a tag and a position as one message. Both start at 0 until set, and
 * AUDIO_LIVE_AUDIENCE_POP (257) is the only tag constant declared here.
 */
package com.dalvotix.client.live_audio.entity;

public class AudioLiveEventMsg {
    public static final int AUDIO_LIVE_AUDIENCE_POP=257;
    private int position=0;
    private int tag=0;

    public int getPosition() {
        return position;
    }

    public int getTag() {
        return tag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
