/*
 * Stores a sort type, defaulting to 0, and a rank, each set only through setters.
 */
package com.dalvotix.client.myhome.visitor.event;

public class VisitorSortState {

    private int sortType = 0;
    private int rank;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
