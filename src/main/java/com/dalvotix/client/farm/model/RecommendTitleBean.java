package com.dalvotix.client.farm.model;

import java.io.Serializable;
import java.util.List;

/**
 * One titled section of the home recommendations, read with Gson: its type (1 is the radio
 * songs) and the recommended songs it holds.
 */
public class RecommendTitleBean implements Serializable {
    private int type;
    private List<RecommendBean> list;

    public int getType() {
        return type;
    }

    public List<RecommendBean> getList() {
        return list;
    }
}
