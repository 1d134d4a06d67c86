package com.dalvotix.client.live.active;

/**
 * The signed-in user as the activity live room knows them: their id, level, and whether they may
 * speak (speak state 0) or are muted.
 */
public class RoomUser {
    private int id;
    private int level;
    private int speakState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSpeakState() {
        return speakState;
    }

    public void setSpeakState(int speakState) {
        this.speakState = speakState;
    }
}
