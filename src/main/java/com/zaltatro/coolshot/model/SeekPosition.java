/*
 * Immutable pair of an index and a timestamp that describes a seek target.
 */
package com.zaltatro.coolshot.model;

public class SeekPosition {
    public final int index;
    public final long timestamp;

    public SeekPosition(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }
}
