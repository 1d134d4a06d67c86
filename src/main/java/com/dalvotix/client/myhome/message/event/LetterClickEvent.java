/*
 * Carries a list position, an id and an action code for a letter click, as a plain mutable object
 * with getters and setters.
 */
package com.dalvotix.client.myhome.message.event;

public class LetterClickEvent {
    private int position;
    private int id;
    private int action;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
