/*
 * Mutable holder for one int progress value; it is zero until set and stored unchecked.
 */
package com.dalvotix.client.myhome.state;

public class ProgressState {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
