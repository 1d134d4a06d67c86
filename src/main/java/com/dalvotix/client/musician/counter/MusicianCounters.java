/*
 * Mutable holder of three int counters with plain getters and setters. Values start at zero and
 * are neither validated nor derived here, so any int, including negatives, is stored as given.
 */
package com.dalvotix.client.musician.counter;

public class MusicianCounters {
    private int first;
    private int second;
    private int third;

    public int getThird() {
        return this.third;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public int getFirst() {
        return this.first;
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
