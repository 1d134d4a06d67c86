package com.dalvotix.client.vlog.eidtvideo;

import java.io.Serializable;

/**
 * One video filter of KGMSFilter.json, read by Gson: its name and preview image, the folder name
 * of its effect under "filters/" (identity, empty for no filter) and its strength.
 */
public class VideoFilter implements Serializable {
    private String name;
    private String img;
    private String identity;
    private float strength;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getIdentity() {
        return identity;
    }

    public float getStrength() {
        return strength;
    }
}
