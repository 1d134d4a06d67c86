package com.dalvotix.client.farm.model;

import java.io.Serializable;

/**
 * An MV category of the MV list's sort bar, read with Gson: its name (kind) and its number.
 */
public class MVTypes implements Serializable {
    private String kind;
    private int number;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
