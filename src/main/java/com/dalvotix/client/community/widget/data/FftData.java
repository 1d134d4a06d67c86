/*
 * Holds one frame of raw FFT bytes; the constructor keeps the given array itself.
 */
package com.dalvotix.client.community.widget.data;

public class FftData {

    public byte[] data;

    public FftData(byte[] data) {
        this.data = data;
    }
}
