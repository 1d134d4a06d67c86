/*
 * Serializable name and type pair for a rank popup row; RankPopupAdapter compares type with its
 * selected value.
 */
package com.dalvotix.client.rank;

import java.io.Serializable;

public class RankPopupItem implements Serializable{

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
