package com.dalvotix.client.myhome.visitor.model;

/**
 * Pairs a number with a text that starts out empty, not null.
 */
public class CountedText {
    public int count;
    public String text="";
}
