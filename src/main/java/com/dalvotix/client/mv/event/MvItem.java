/*
 * Mutable bean that ties an MVEntity to a list position and a selected flag.
 */
package com.dalvotix.client.mv.event;

import com.dalvotix.client.mv.entity.MVEntity;

public class MvItem {

    private int position;
    private MVEntity entity;
    private boolean selected;

    public MvItem() {}

    /**
     * The entity stays null and selected stays false until their setters run.
     */
    public MvItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MVEntity getEntity() {
        return entity;
    }

    public void setEntity(MVEntity entity) {
        this.entity = entity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
