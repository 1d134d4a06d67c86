/*
 * Holds an album's name, count and rank; the three-argument constructor takes rank before count,
 * and rank has no getter.
 */
package com.dalvotix.client.album.b;

public class AlbumBrief {
    private String name;
    private int count;
    private int rank;

    public AlbumBrief() {
    }

    public AlbumBrief(String name, int rank, int count) {
        this.name = name;
        this.count = count;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
