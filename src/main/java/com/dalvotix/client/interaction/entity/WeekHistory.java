package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * One past week of the hall-of-fame week rank, read with Gson: its issue number (i) and its first
 * (f) and last (t) day.
 */
public class WeekHistory implements Serializable {
    private String i;
    private String f;
    private String t;

    public String getI() {
        return i;
    }

    public String getF() {
        return f;
    }

    public String getT() {
        return t;
    }

    @Override
    public String toString() {
        return String.format("第%s期(%s-%s)", i, f, t);
    }
}
