/*
 * Mutable holder for two int values, each read and written on its own through a getter and setter;
 * both start at zero.
 */
package com.dalvotix.client.myhome.message.values;

public class IntPair {

    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
