package com.zaltatro.android.player;

/**
 * An equalizer setting for a player: band levels as percentages of the top level, two entries a
 * band (a player averages each pair).
 */
public class Equalizer {

    public int[] mData;

    public Equalizer(int[] data) {
        this.mData = data;
    }
}
