/*
 * Wraps one text string, set by the constructor and publicly writable.
 */
package com.dalvotix.client.myhome.visitor.event;

public class NamedText {

    public String text;

    public NamedText(String text) {
        this.text = text;
    }
}
