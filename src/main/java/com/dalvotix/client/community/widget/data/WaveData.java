/*
 * Holds one frame of raw waveform bytes; the constructor keeps the given array itself.
 */
package com.dalvotix.client.community.widget.data;

public class WaveData {

    public byte[] data;

    public WaveData(byte[] data) {
        this.data = data;
    }
}
