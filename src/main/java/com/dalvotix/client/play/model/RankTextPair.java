package com.dalvotix.client.play.model;

/**
 * Holds an int rank with its display label, both public and mutable.
 */
public class RankTextPair {
    public int rank;
    public String label;

    public RankTextPair(int rank, String label) {
        this.rank = rank;
        this.label = label;
    }
}
