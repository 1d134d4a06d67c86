package com.dalvotix.client.farm.model;

import java.io.Serializable;

/**
 * A recommended song whose exposure is reported by id, read with Gson.
 */
public class RecommendSong implements Serializable {
    private long id;

    public long getId() {
        return id;
    }
}
