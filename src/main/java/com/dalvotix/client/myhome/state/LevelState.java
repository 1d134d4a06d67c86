/*
 * Mutable holder for one int level; it starts at zero and accepts any value.
 */
package com.dalvotix.client.myhome.state;

public class LevelState {
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
