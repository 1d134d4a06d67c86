/*
 * Holds a song count, sort order and label set through the three-argument constructor; sort order
 * is stored but has no getter.
 */
package com.dalvotix.client.album.b;

public class AlbumExtra {
    private int songCount;
    private int sortOrder;
    private String label;

    public AlbumExtra() {
    }

    public AlbumExtra(int songCount, int sortOrder, String label) {
        this.songCount = songCount;
        this.sortOrder = sortOrder;
        this.label = label;
    }

    public int getSongCount() {
        return songCount;
    }

    public String getLabel() {
        return label;
    }
}
