package com.dalvotix.client.play.entity;

/**
 * Expanded/collapsed state kept as a view tag: status 1 means expanded, anything else collapsed.
 */
public class StateBean {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
