package com.dalvotix.client.doki.entity;

import java.util.List;

/**
 * The reward of a first doki share, read with Gson: award is the notes won, noaward the values shown on the other cards.
 */
public class DokiShareRewardEntity {
    private int award;
    private List<Integer> noaward;

    public int getAward() {
        return award;
    }

    public List<Integer> getNoaward() {
        return noaward;
    }
}
