/*
 * Holds a code, a size and a label, set together by the three-argument constructor; only code and
 * label can be read back.
 */
package com.dalvotix.client.album.entity;

public class AlbumSummary {
    private int code;
    private int size;
    private String label;

    public AlbumSummary() {

    }

    public AlbumSummary(int code, int size, String label) {
        this.code = code;
        this.size = size;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
