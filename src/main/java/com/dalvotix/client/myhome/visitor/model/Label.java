package com.dalvotix.client.myhome.visitor.model;

/**
 * Wraps one public, mutable text string that the constructor sets.
 */
public class Label {
    public String text;

    public Label(String text) {
        this.text = text;
    }
}
