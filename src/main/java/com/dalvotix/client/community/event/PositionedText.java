/*
 * Pairs a position fixed at construction with text that is assigned later.
 */
package com.dalvotix.client.community.event;

public class PositionedText {

    public int position;
    public String text;

    public PositionedText(int position) {
        this.position = position;
    }
}
