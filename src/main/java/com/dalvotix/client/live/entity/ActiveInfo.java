package com.dalvotix.client.live.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The detail of a live event shown on its detail tab: the title and the detail lines.
 */
public class ActiveInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<String> details;

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getDetails() {
        return details;
    }
}
