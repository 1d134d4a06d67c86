/*
 * Mutable holder for three int values, each with its own getter and setter; it can be built empty
 * or filled at once.
 */
package com.dalvotix.client.myhome.message.values;

public class IntTriple {
    private int first;
    private int second;
    private int third;

    /**
     * Leaves all three values at zero until their setters are called.
     */
    public IntTriple() {
    }

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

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

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
