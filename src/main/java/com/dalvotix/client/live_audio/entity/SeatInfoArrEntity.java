/*
 * Wraps a single ArrayList of SeatInfoEntity. The getter returns that list itself, so edits made
 * through it change this object.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.ArrayList;

public class SeatInfoArrEntity {
    private ArrayList<SeatInfoEntity> list;

    public ArrayList<SeatInfoEntity> getList() {
        return list;
    }

    public void setList(ArrayList<SeatInfoEntity> list) {
        this.list = list;
    }
}
