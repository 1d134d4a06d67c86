/*
 * Mutable per-item state pairing an MVEntity with its list position and a selection flag. The
 * no-argument constructor leaves position 0, selection false and the entity null, while the int
 * constructor sets only the position.
 */
package com.dalvotix.client.mv.model;

import com.dalvotix.client.mv.entity.MVEntity;

/**
 * Mv 状态
 *
 */

public class MvState {
    private boolean selected;
    private MVEntity mvEntity;
    private int position;

    public MvState() {
    }

    public MvState(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MVEntity getMvEntity() {
        return mvEntity;
    }

    public void setMvEntity(MVEntity mvEntity) {
        this.mvEntity = mvEntity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
