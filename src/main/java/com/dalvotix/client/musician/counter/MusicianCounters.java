package com.dalvotix.client.musician.counter;

public class MusicianCounters {
    private int third;
    private int second;
    private int first;

    /**
     * Accessor names and field names are crossed. getThird/setThird use field first, and
     * getFirst/setFirst use field third. Each getter still returns what its matching setter
     * stored.
     */
    public int getThird() {
        return this.first;
    }

    public void setThird(int third) {
        this.first = third;
    }

    public int getFirst() {
        return this.third;
    }

    public void setFirst(int first) {
        this.third = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
